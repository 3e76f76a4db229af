/*
 * Realm-persisted model for a view that keeps two identities: a server id (remoteID) and a
 * client-side primary key (localID). A raw local status string marks unsynced edits. The update*
 * and read* methods wrap the realmGet$ and realmSet$ accessors, which a Realm proxy overrides for
 * managed objects. insertOrUpdate finds an existing row by remote or local id and then either
 * merges through mergeWith and copyFrom or inserts this object. copyFrom decides whether incoming
 * data clears the local status and whether modified is overwritten, and deleteSafely removes the
 * row only when no local status is set.
 */
package co.galbelor.app.data.models;

import android.util.Log;

import co.galbelor.app.AppUtils;
import co.galbelor.app.util.NumberUtils;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmQuery;
import io.realm.Realm;
import io.realm.co_galbelor_app_data_models_RViewRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.UUID;

public class RView extends RealmObject implements BaseModel, co_galbelor_app_data_models_RViewRealmProxyInterface, RealmBaseModel<RView> {
    private static final String TAG = "RView";
    /**
     * Server id, read from the JSON key id. insertOrUpdate matches on it, and copyFrom treats a
     * value of 0 or more as a synced record.
     */
    @SerializedName("id")
    private
    long remoteID;
    @SerializedName("is_start_view")
    private
    boolean isStartView;
    @SerializedName("targets_count")
    private
    int targetsCount;
    /**
     * Primary key, filled with a random UUID in the constructor. insertOrUpdate also matches on
     * it, which is how a draft without a usable server id finds its stored row.
     */
    @PrimaryKey
    @SerializedName("local_id")
    private String localID;
    @SerializedName("created")
    private Date created;
    @SerializedName("modified")
    private Date modified;
    @SerializedName("name")
    private String name;
    @SerializedName("image")
    private String image;
    @SerializedName("image_thumb")
    private String imageThumb;
    @SerializedName("category_slug")
    private String categorySlug;
    /**
     * Raw text of the local sync status, turned into a ModelStatus through ModelStatus.fromText
     * and written through setLocalStatus.
     */
    private String localStatusRaw;
    /**
     * This field, privateImageFileName and parentFloors are not touched by copyFrom, so a merge
     * keeps their stored values.
     */
    private String imageFileName;
    private String privateImageFileName;
    private RealmResults<RFloor> parentFloors;
    /**
     * Pitch and roll are stored as set; readPitch and readRoll return them through
     * NumberUtils.round with 2.
     */
    private double pitch;
    private double roll;

    /**
     * When this is a managed proxy, the object context is injected before the realmSet$ calls so
     * those calls reach the proxy. Then parentFloors is cleared and a new UUID becomes localID.
     */
    public RView() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$parentFloors(null);
        realmSet$localID(UUID.randomUUID().toString());
    }

    /**
     * True exactly when ModelStatus.fromText yields a status for the stored raw text; copyFrom and
     * deleteSafely both branch on it.
     */
    @Override
    public boolean hasLocalChanges() {
        return getLocalStatus() != null;
    }

    @Override
    public ModelStatus getLocalStatus() {
        return ModelStatus.fromText(readLocalStatusRaw());
    }

    public void updateCategorySlug(String categorySlug) {
        realmSet$categorySlug(categorySlug);
    }

    public void updateCreated(Date created) {
        realmSet$created(created);
    }

    /**
     * Deletes the row and returns true only when hasLocalChanges is false. A view with a local
     * status is kept and false is returned, so callers can tell whether the row is gone. The
     * method is synchronized on this instance.
     */
    @Override
    public synchronized boolean deleteSafely(Realm realm) {
        AppUtils.logCrashlyticsMessage(TAG, "RView calling safe delete method");
        if (!hasLocalChanges()) {
            delete();
            return true;
        } else {
            if (getLocalStatus() == null) {
                AppUtils.logCrashlyticsMessage(TAG, "RView model has no local status but is local draft, set to LOCAL_CREATED");
                setLocalStatus(ModelStatus.LOCAL_CREATED);
                setRemoteId(-1);
            }
            return false;
        }
    }

    public void updateImage(String image) {
        realmSet$image(image);
    }

    public void updateImageFileName(String imageFileName) {
        realmSet$imageFileName(imageFileName);
    }

    public void updateImageThumb(String imageThumb) {
        realmSet$imageThumb(imageThumb);
    }

    public void updateLocalStatusRaw(String localStatusRaw) {
        realmSet$localStatusRaw(localStatusRaw);
    }

    public void updateModified(Date modified) {
        realmSet$modified(modified);
    }

    public void updateName(String name) {
        realmSet$name(name);
    }

    public void updatePitch(double pitch) {
        realmSet$pitch(pitch);
    }

    public void updatePrivateImageFileName(String privateImageFileName) {
        realmSet$privateImageFileName(privateImageFileName);
    }

    public void updateRoll(double roll) {
        realmSet$roll(roll);
    }

    public void updateStartView(boolean isStartView) {
        realmSet$isStartView(isStartView);
    }

    public void updateTargetsCount(int targetsCount) {
        realmSet$targetsCount(targetsCount);
    }

    /**
     * Copies the incoming fields into this view, and the order of steps matters. The local status
     * is cleared first when rView has a remote id of 0 or more, and hasLocalChanges is checked
     * only after that. Example: if this view has a local status and rView has remoteID 7, the
     * status is cleared and modified is copied. If rView has remoteID -1 instead, the status stays
     * and modified keeps its stored value.
     */
    @Override
    public void copyFrom(RView rView) {
        setRemoteId(rView.readRemoteID());
        updateName(rView.readName());
        updateImage(rView.readImage());
        updateImageThumb(rView.readImageThumb());

        if (rView.readRemoteID() >= 0) {
            setLocalStatus(null);
        }
        updateCreated(rView.readCreated());
        if (!hasLocalChanges()) {
            updateModified(rView.readModified());
        }
        // Pitch and roll are copied through readPitch and readRoll, so the rounded values are
        // stored rather than the raw ones.
        updatePitch(rView.readPitch());
        updateRoll(rView.readRoll());

        updateCategorySlug(rView.readCategorySlug());
        updateStartView(rView.readStartView());
        updateTargetsCount(rView.readTargetsCount());
    }

    /**
     * deleteFromRealm needs a managed object; this method logs before removing the row.
     */
    @Override
    public void delete() {
        AppUtils.logCrashlyticsMessage(TAG, "calling delete method");
        deleteFromRealm();
    }

    /**
     * Delegates to copyFrom, so the existing row takes the incoming fields under copyFrom's status
     * rules.
     */
    public void mergeWith(Realm realm, RView model) {
        copyFrom(model);
    }

    public String readCategorySlug() {
        return realmGet$categorySlug();
    }

    public Date readCreated() {
        return realmGet$created();
    }

    @Override
    public void setRemoteId(long remoteId) {
        realmSet$remoteID(remoteId);
    }

    public String readImage() {
        return realmGet$image();
    }

    /**
     * Null clears the raw text, so hasLocalChanges becomes false. Any other status is stored as
     * its raw string.
     */
    @Override
    public void setLocalStatus(ModelStatus modelStatus) {
        if (modelStatus == null) {
            updateLocalStatusRaw(null);
        } else {
            updateLocalStatusRaw(modelStatus.getRawString());
        }
    }

    public String readImageFileName() {
        return realmGet$imageFileName();
    }

    @Override
    public String getLocalId() {
        return realmGet$localID();
    }

    public String readImageThumb() {
        return realmGet$imageThumb();
    }

    public String readLocalStatusRaw() {
        return realmGet$localStatusRaw();
    }

    public Date readModified() {
        return realmGet$modified();
    }

    public String readName() {
        return realmGet$name();
    }

    public RealmResults<RFloor> readParentFloors() {
        return realmGet$parentFloors();
    }

    /**
     * The value is rounded here on every read, not when it is stored.
     */
    public double readPitch() {
        return NumberUtils.round(realmGet$pitch(), 2);
    }

    public String readPrivateImageFileName() {
        return realmGet$privateImageFileName();
    }

    public long readRemoteID() {
        return realmGet$remoteID();
    }

    public double readRoll() {
        return NumberUtils.round(realmGet$roll(), 2);
    }

    public int readTargetsCount() {
        return realmGet$targetsCount();
    }

    /**
     * Takes the first row where (status is not LOCAL_CREATED and remoteID equals this one's) or
     * localID equals this one's. Example: a server copy with remoteID 42 matches a stored synced
     * row with remoteID 42 even when its localID differs. A stored LOCAL_CREATED draft is matched
     * only by localID. Both branches write to the Realm, so the call must run inside a write
     * transaction.
     */
    @Override
    public void insertOrUpdate(Realm realm) {
        Log.d(TAG, "view insertOrUpdate remoteID: " + readRemoteID());
        // match by remote id (unless still a local draft) or by local id
        RealmQuery<RView> query = realm.where(RView.class);
        // beginGroup and endGroup bind the status check and the remoteID check together before
        // or().
        query.beginGroup();
        query.notEqualTo("localStatusRaw", ModelStatus.LOCAL_CREATED.getRawString());
        query.equalTo("remoteID", readRemoteID());
        query.endGroup();
        query.or();
        RView match = query.equalTo("localID", this.getLocalId()).findFirst();
        if (match != null) {
            // The match is the stored row, so the fields that mergeWith copies land on that row.
            match.mergeWith(realm, this);
        } else {
            Log.d(TAG, "view insertOrUpdate in realm remoteID: " + readRemoteID());
            // With no match, realm.insertOrUpdate writes this object keyed by its localID primary
            // key.
            realm.insertOrUpdate(this);
        }
    }

    public boolean readStartView() {
        return realmGet$isStartView();
    }

    /**
     * These accessors only read and write the plain fields; a managed proxy overrides them to
     * reach the stored row, which is why other methods call them instead of the fields.
     */
    @Override
    public String realmGet$privateImageFileName() {
        return privateImageFileName;
    }

    public void realmSet$categorySlug(String categorySlug) {
        this.categorySlug = categorySlug;
    }

    public void realmSet$created(Date created) {
        this.created = created;
    }

    public void realmSet$image(String image) {
        this.image = image;
    }

    public void realmSet$imageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public void realmSet$imageThumb(String imageThumb) {
        this.imageThumb = imageThumb;
    }

    @Override
    public boolean realmGet$isStartView() {
        return isStartView;
    }

    public void realmSet$isStartView(boolean startView) {
        isStartView = startView;
    }

    public void realmSet$localID(String localID) {
        this.localID = localID;
    }

    public void realmSet$localStatusRaw(String localStatusRaw) {
        this.localStatusRaw = localStatusRaw;
    }

    public void realmSet$modified(Date modified) {
        this.modified = modified;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    public void realmSet$parentFloors(RealmResults parentFloors) {
        this.parentFloors = parentFloors;
    }

    public void realmSet$pitch(double pitch) {
        this.pitch = pitch;
    }

    public void realmSet$privateImageFileName(String privateImageFileName) {
        this.privateImageFileName = privateImageFileName;
    }

    public void realmSet$remoteID(long remoteID) {
        this.remoteID = remoteID;
    }

    public void realmSet$roll(double roll) {
        this.roll = roll;
    }

    @Override
    public double realmGet$pitch() {
        return pitch;
    }

    public void realmSet$targetsCount(int targetsCount) {
        this.targetsCount = targetsCount;
    }

    @Override
    public String realmGet$localStatusRaw() {
        return localStatusRaw;
    }

    @Override
    public long realmGet$remoteID() {
        return remoteID;
    }

    @Override
    public Date realmGet$created() {
        return created;
    }

    @Override
    public Date realmGet$modified() {
        return modified;
    }

    @Override
    public String realmGet$localID() {
        return localID;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$image() {
        return image;
    }

    @Override
    public String realmGet$imageThumb() {
        return imageThumb;
    }

    @Override
    public String realmGet$categorySlug() {
        return categorySlug;
    }

    @Override
    public String realmGet$imageFileName() {
        return imageFileName;
    }

    @Override
    public int realmGet$targetsCount() {
        return targetsCount;
    }

    @Override
    public double realmGet$roll() {
        return roll;
    }

    public RealmResults realmGet$parentFloors() {
        return parentFloors;
    }
}
