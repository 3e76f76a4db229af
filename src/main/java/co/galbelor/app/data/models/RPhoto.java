/*
 * A photo record stored in Realm and filled from JSON through the Gson names, with a non-null
 * local status marking unsynced edits. insertOrUpdate finds the stored row the same way houses do,
 * by remote id unless the row is LOCAL_CREATED, or else by local id. Merging only copies the
 * scalar fields. parentHouses is a back-link that Realm derives from the photos lists of houses,
 * and the photo query in RHouse.mergeFrom filters on it. deleteSafely removes the photo only when
 * it has no local status.
 */
package co.galbelor.app.data.models;

import android.util.Log;

import co.galbelor.app.AppUtils;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.UUID;

public class RPhoto extends RealmObject implements BaseModel, RealmBaseModel<RPhoto> {
    private static final String TAG = "RPhoto";

    /**
     * Field-name constants used in the Realm query in insertOrUpdate.
     */
    private static final String REMOTE_ID = "remoteID";
    @SerializedName("id") private long remoteID;

    @SerializedName("category_slug") private String categorySlug;

    @SerializedName("created") private Date created;

    @SerializedName("modified") private Date modified;

    private static final String LOCAL_ID = "localID";
    @PrimaryKey
    @SerializedName("local_id") private String localID;

    @SerializedName("image") private String image;

    @SerializedName("image_file_name") private String imageFileName;

    @SerializedName("image_thumb") private String imageThumb;

    private static final String LOCAL_STATUS_RAW = "localStatusRaw";
    private String localStatusRaw;

    @SerializedName("status") private String statusRaw;

    @SerializedName("hq_image") private String hqImage;

    @SerializedName("bracket_file_names") private RealmList<String> bracketFileNames;

    @SerializedName("bracket_preview_file_names") private RealmList<String> bracketPreviewFileNames;

    @SerializedName("hq_image_thumb") private String hqImageThumb;

    /**
     * Realm fills this set of houses whose photos list contains this photo; it is declared final
     * and null as Realm requires for linking fields.
     */
    @LinkingObjects("photos")
    private final RealmResults<RHouse> parentHouses = null;

    /**
     * Gson runs this constructor, so a local_id in the JSON replaces the random UUID.
     */
    public RPhoto() {
        setLocalID(UUID.randomUUID().toString());
    }

    @Override
    public boolean hasLocalChanges() {
        return getLocalStatus() != null;
    }

    @Override
    public ModelStatus getLocalStatus() {
        return ModelStatus.fromText(getLocalStatusRaw());
    }

    @Override
    public void copyFrom(RPhoto photo) {
        setRemoteId(photo.getRemoteID());
        setCategorySlug(photo.getCategorySlug());
        setCreated(photo.getCreated());
        // A photo with a local status keeps its own modified date, unless the incoming id clears
        // that status below.
        if (!hasLocalChanges() || photo.getRemoteID() >= 0) {
            setModified(photo.getModified());
        }
        setImage(photo.getImage());
        setImageThumb(photo.getImageThumb());
        setHqImage(photo.getHqImage());
        setHqImageThumb(photo.getHqImageThumb());
        // A non-negative incoming remote id counts as confirmed by the server and clears the local
        // status; -1 keeps it.
        if (photo.getRemoteID() >= 0) {
            setLocalStatus(null);
        }
    }

    public void mergeFrom(Realm realm, RPhoto data) {
        copyFrom(data);
    }

    @Override
    public void insertOrUpdate(Realm realm) {
        Log.d(TAG, "photo insertOrUpdate remoteID: "+getRemoteID());
        RealmQuery<RPhoto> query = realm.where(RPhoto.class);

        query.beginGroup()
                .notEqualTo(LOCAL_STATUS_RAW, ModelStatus.LOCAL_CREATED.getRawString())
                .equalTo(REMOTE_ID, getRemoteID())
                .endGroup()
                .or()
                .equalTo(LOCAL_ID, getLocalId());


        RPhoto h = query.findFirst();
        if (h != null) {
            h.mergeFrom(realm, this);
        } else {
            Log.d(TAG, "photo insertOrUpdate in realm remoteID: "+getRemoteID());
            realm.copyToRealm(this);
        }
    }

    @Override
    public synchronized boolean deleteSafely(Realm realm) {
        AppUtils.logCrashlyticsMessage(TAG, "RPhoto calling safe delete method");
        if (!hasLocalChanges()) {
            delete();
            return true;
        } else {
            if (getLocalStatus() == null) {
                AppUtils.logCrashlyticsMessage(TAG, "RPhoto model has no local status but is local draft, set to LOCAL_CREATED");
                setLocalStatus(ModelStatus.LOCAL_CREATED);
                setRemoteId(-1);
            }
            return false;
        }
    }

    @Override
    public void delete() {
        AppUtils.logCrashlyticsMessage(TAG, "calling delete method");
        this.deleteFromRealm();
    }

    // region Read accessors

    public long getRemoteID() {
        return remoteID;
    }

    public String getCategorySlug() {
        return categorySlug;
    }

    public Date getCreated() {
        return created;
    }

    @Override
    public String getLocalId() {
        return localID;
    }

    public String getImage() {
        return image;
    }

    public String getImageFileName() { return imageFileName; }

    public String getImageThumb() {
        return imageThumb;
    }

    public String getLocalStatusRaw() {
        return localStatusRaw;
    }

    public Date getModified() {
        return modified;
    }

    public String getHqImage() {
        return hqImage;
    }

    public RealmList<String> getBracketFileNames() { return bracketFileNames; }

    public RealmList<String> getBracketPreviewFileNames() { return bracketPreviewFileNames; }

    public String getHqImageThumb() {
        return hqImageThumb;
    }

    public RealmResults<RHouse> getParentHouses() {
        return parentHouses;
    }

    // endregion

    // region Write accessors

    @Override
    public void setRemoteId(long i) {
        remoteID = i;
    }

    public void setCategorySlug(String s) {
        categorySlug = s;
    }

    public void setCreated(Date d) {
        created = d;
    }

    public void setLocalID(String s) {
        localID = s;
    }

    public void setImage(String s) {
        image = s;
    }

    public void setImageFileName(String s) { imageFileName = s; }

    public void setImageThumb(String s) {
        imageThumb = s;
    }

    public void setModified(Date d) {
        modified = d;
    }

    public void setHqImage(String s) {
        hqImage = s;
    }

    public void setBracketFileNames(RealmList<String> i) { bracketFileNames = i; }

    public void setBracketPreviewFileNames(RealmList<String> i) { bracketPreviewFileNames = i; }

    public void setHqImageThumb(String s) {
        hqImageThumb = s;
    }

    @Override
    public void setLocalStatus(ModelStatus l) {
        if (l == null) {
            setLocalStatusRaw(null);
        } else {
            setLocalStatusRaw(l.getRawString());
        }
    }

    public void setLocalStatusRaw(String s) {
        localStatusRaw = s;
    }

    // endregion
}
