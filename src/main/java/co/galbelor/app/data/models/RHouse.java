/*
 * A house record stored in Realm and filled from JSON through the Gson names, owning lists of
 * floors and photos and marking unsynced edits with a non-null local status. insertOrUpdate finds
 * the stored row, first by remote id (skipping LOCAL_CREATED rows) or else by local id, and either
 * copies the whole graph in or calls mergeFrom. mergeFrom reconciles the child lists first and
 * copies the scalar fields last, through copyFrom. deleteSafely deletes children before the house
 * and keeps anything that still has local changes. The count getters add locally changed children
 * to the counts the server reported.
 */
package co.galbelor.app.data.models;

import android.util.Log;

import co.galbelor.app.AppUtils;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.UUID;

public class RHouse extends RealmObject implements BaseModel, RealmBaseModel<RHouse> {
    private static final String TAG = "RHouse";

    @SerializedName("created") private Date created;
    @SerializedName("id") private long remoteID;
    /**
     * Null when the house matches the server; otherwise it holds a ModelStatus raw string, and the
     * floor and photo queries in mergeFrom filter on this field by name.
     */
    private String localStatusRaw;
    @SerializedName("name") private String name;
    @SerializedName("status") private String statusRaw;
    private String refErrorRaw;
    @SerializedName("floors") private RealmList<RFloor> floors;
    /**
     * Server-reported floor count; getTotalFloorsCount adds locally changed floors on top of it.
     */
    @SerializedName("floors_count") private int floorsCount;
    @SerializedName("viewer_url") private String viewerUrl;
    @SerializedName("views_count") private int viewsCount;
    @SerializedName("photos_count") private int photosCount;
    @SerializedName("lat") private Double latitude;
    @SerializedName("lon") private Double longitude;
    @SerializedName("modified") private Date modified;
    @PrimaryKey
    @SerializedName("local_id") private String localID;
    @SerializedName("photos") private RealmList<RPhoto> photos;
    @SerializedName("ref") private String ref;
    @SerializedName("start_view_image_thumb") private String startViewImageThumb;
    @SerializedName("address") private String address;
    @SerializedName("start_view_id") private long startViewId;

    /**
     * Gson runs this no-arg constructor when it parses JSON, so a local_id present in the JSON
     * replaces the random UUID generated here.
     */
    public RHouse() {
        setPhotosCount(-1); //inizializzazione dummy da sovrascrivere
        setLocalID(UUID.randomUUID().toString());
    }

    @Override
    public boolean hasLocalChanges() {
        if (getLocalStatus() != null)
            return true;

        if (getFloors() != null)
            for (RFloor f : getFloors()) {
                if (f.hasLocalChanges())
                    return true;
            }

        if (getPhotos() != null)
            for (RPhoto p : getPhotos()) {
                if (p.hasLocalChanges())
                    return true;
            }

        return false;
    }

    @Override
    public ModelStatus getLocalStatus() {
        return ModelStatus.fromText(getLocalStatusRaw());
    }

    @Override
    public void copyFrom(RHouse house) {
        setRemoteId(house.getRemoteID());
        setName(house.getName());
        setStatusRaw(house.getStatusRaw());
        setViewerUrl(house.getViewerUrl());
        setRef(house.getRef());
        // The totals taken from the incoming house already include its own locally changed
        // children.
        setFloorsCount(house.getTotalFloorsCount());
        setViewsCount(house.getTotalViewsCount());
        setPhotosCount(house.getTotalPhotosCount());
        setStartViewImageThumb(house.getStartViewImageThumb());
        setAddress(house.getAddress());
        // A non-negative remote id counts as confirmed by the server, so the local status is
        // cleared; a house whose id deleteSafely set to -1 keeps its status.
        if (house.getRemoteID() >= 0) {
            setLocalStatus(null);
        }
        setCreated(house.getCreated());
        // Checked after the status may have been cleared, so the server date is still refused
        // while any floor or photo has local changes.
        if (!hasLocalChanges()) {
            setModified(house.getModified());
        }
        setStartViewId(house.getStartViewId());
    }

    /**
     * Reconciles this stored house with incoming data and must run inside a Realm write
     * transaction, because it adds, upserts and deletes objects.
     */
    public void mergeFrom(Realm realm, RHouse data) {
        Log.d(TAG, "update casa: "+data.getName());
        if (data.getFloors() != null) {
            // Collects every incoming floor remote id; the deletion query below excludes these
            // ids.
            long[] id = new long[data.getFloors().size()];
            for (int i=0; i<data.getFloors().size(); i++){
                RFloor d = data.getFloors().get(i);
                Log.d(TAG, "piano: "+d.readName());
                id[i] = d.readRemoteId();
                boolean found_item = false;
                // Linear search of the stored floors for a floor with the same remote id.
                for (RFloor d1 : getFloors()) {
                    if (d1.readRemoteId() == d.readRemoteId())
                        found_item = true;
                    if (found_item)
                        break;
                }
                if (found_item){
                    Log.d(TAG, "piano contenuto in lista");
                    // A floor that is already present goes through its own insertOrUpdate, which
                    // finds and updates the stored row; a new floor is appended to this house's
                    // list.
                    d.insertOrUpdate(realm);
                }else{
                    Log.d(TAG, "piano NON contenuto in lista");
                    this.getFloors().add(d);
                }
            }

            // Selects stored floors linked to this house whose status is null or empty and whose
            // remote id is not among the incoming ids. For example, with stored ids 5, 7 and 9 and
            // incoming ids 5 and 7, only floor 9 is a candidate. With an empty incoming list, no
            // exclusion is added, so every unchanged floor of the house is a candidate.
            RealmQuery<RFloor> query = realm.where(RFloor.class);
            // getRemoteID is still the stored house's id here, because copyFrom runs only at the
            // end.
            query.equalTo("parentHouses.remoteID", getRemoteID());
            query.beginGroup()
                    .isNull("localStatusRaw")
                    .or()
                    .isEmpty("localStatusRaw")
                    .endGroup();
            for (int i = 0; i < id.length; i++) {
                query.notEqualTo("remoteID", id[i]);
            }
            for (RFloor item : query.findAll()) {
                Log.d(TAG, "piano da valutare per l'eliminazione: "+item.readName());
                // Checked again because a floor with an empty status can still report local
                // changes through its own check.
                if (!item.hasLocalChanges()) {
                    Log.d(TAG, "procedo con l'eliminazione: "+item.readName());
                    // The floor is removed from this house's list before its object is deleted.
                    this.getFloors().remove(item);
                    item.deleteSafely(realm);
                }
            }
        }



        // Photos follow the same steps as floors: upsert or append each incoming photo, then
        // delete stored photos of this house that are unchanged and absent from the data.
        if (data.getPhotos() != null) {
            long[] id = new long[data.getPhotos().size()];
            for (int i=0; i<data.getPhotos().size(); i++){
                RPhoto d = data.getPhotos().get(i);
                id[i] = d.getRemoteID();
                boolean found_item = false;
                for (RPhoto d1 : getPhotos()) {
                    if (d1.getRemoteID() == d.getRemoteID())
                        found_item = true;
                    if (found_item)
                        break;
                }
                if (found_item){
                    Log.d(TAG, "foto contenuta in lista");
                    d.insertOrUpdate(realm);
                }else{
                    Log.d(TAG, "foto NON contenuta in lista");
                    this.getPhotos().add(d);
                }
            }

            RealmQuery<RPhoto> query = realm.where(RPhoto.class);
            query.equalTo("parentHouses.remoteID", getRemoteID());
            query.beginGroup()
                    .isNull("localStatusRaw")
                    .or()
                    .isEmpty("localStatusRaw")
                    .endGroup();
            for (int i = 0; i < id.length; i++) {
                query.notEqualTo("remoteID", id[i]);
            }
            for (RPhoto item : query.findAll()) {
                if (!item.hasLocalChanges()) {
                    this.getPhotos().remove(item);
                    item.deleteSafely(realm);
                }
            }
        }

        Log.d(TAG, "aggiorno dati casa");

        // Scalar fields are copied last, so the queries above still use the stored remote id.
        copyFrom(data);
    }

    @Override
    public void insertOrUpdate(Realm realm) {
        Log.d(TAG, "house insertOrUpdate remoteID: "+getRemoteID());
        RealmQuery<RHouse> query = realm.where(RHouse.class);

        // LOCAL_CREATED rows are not matched by remote id, so an unsynced draft is found only
        // through its local id and is never merged into another house that shares its remote id.
        query.beginGroup()
                .notEqualTo("localStatusRaw", ModelStatus.LOCAL_CREATED.getRawString())
                .equalTo("remoteID", getRemoteID())
                .endGroup()
                .or()
                .equalTo("localID", getLocalId());


        RHouse h = query.findFirst();

        if (h != null) {
            h.mergeFrom(realm, this);
        } else {
            Log.d(TAG, "house insertOrUpdate in realm remoteID: "+getRemoteID());
            realm.copyToRealm(this);
        }
    }

    @Override
    public synchronized boolean deleteSafely(Realm realm) {
        AppUtils.logCrashlyticsMessage(TAG, "RHouse calling safe delete method");
        if (getFloors() != null) {
            AppUtils.logCrashlyticsMessage(TAG, "RHouse iterate getFloors");
            for (RFloor f : getFloors().createSnapshot()) {
                f.deleteSafely(realm);
            }
        }

        if (getPhotos() != null) {
            AppUtils.logCrashlyticsMessage(TAG, "RHouse iterate getPhotos");
            for (RPhoto f : getPhotos().createSnapshot()) {
                f.deleteSafely(realm);
            }
        }

        if (!hasLocalChanges()) {
            delete();
            return true;
        } else {
            // Local changes without a status of its own mean that a child survived. The house
            // becomes a local draft with remote id -1 and zero counts, so its totals then cover
            // only its local children.
            if (getLocalStatus() == null) {
                AppUtils.logCrashlyticsMessage(TAG, "RHouse model has no local status but is local draft, set to LOCAL_CREATED");
                setLocalStatus(ModelStatus.LOCAL_CREATED);
                setRemoteId(-1);
                setFloorsCount(0);
                setViewsCount(0);
                setPhotosCount(0);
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

    @Override
    public void setRemoteId(long remoteId) {
        remoteID = remoteId;
    }

    public Date getCreated() {
        return created;
    }

    @Override
    public String getLocalId() {
        return localID;
    }

    public String getLocalStatusRaw() {
        return localStatusRaw;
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


    public String getName() {
        return name;
    }

    public String getStatusRaw() {
        return statusRaw;
    }

    public HouseStatus getHouseStatus() {
        return HouseStatus.fromText(getStatusRaw());
    }

    public void setHouseStatus(HouseStatus s) {
        setStatusRaw(s.toString());
    }

    public String getRefErrorRaw() {
        return refErrorRaw;
    }

    public void setRefError(RefError e) {
        if (e == null) {
            setRefErrorRaw(null);
        } else {
            setRefErrorRaw(e.getRawString());
        }
    }

    public void setRefErrorRaw(String s) {
        this.refErrorRaw = s;
    }

    public RealmList<RFloor> getFloors() {
        return floors;
    }

    /**
     * Example: with floorsCount 3 and one locally changed floor, the total is 4.
     */
    public int getTotalFloorsCount() {
        int i = floorsCount;
        if (getFloors() != null)
            for (RFloor f : getFloors()) {
                if (f.hasLocalChanges())
                    i++;
            }
        return i;
    }

    public String getViewerUrl() {
        return viewerUrl;
    }

    /**
     * Adds only views that have local changes and sit inside floors that also have local changes;
     * views in unchanged floors are not added.
     */
    public int getTotalViewsCount() {
        int i = viewsCount;
        if (getFloors() != null)
            for (RFloor f : getFloors()) {
                if (f.readViews() != null && f.hasLocalChanges())
                    for (RView v: f.readViews()) {
                        if (v.hasLocalChanges())
                            i++;
                    }
            }

        return i;
    }

    public RealmList<RPhoto> getPhotos() {
        return photos;
    }

    /**
     * photosCount is -1 when no server count has been set, as in the constructor. The first
     * locally changed photo turns -1 into 1, so -1 with two changed photos gives 2, while -1 with
     * no changed photos stays -1.
     */
    public int getTotalPhotosCount() {
        int i = photosCount;
        if (getPhotos() != null)
            for (RPhoto p : getPhotos()) {
                if (p.hasLocalChanges()) {
                    if (i == -1) {
                        i = 0;
                        i++;
                    } else
                        i++;
                }
            }
        return i;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Date getModified() {
        return modified;
    }

    public String getRef() {
        return ref;
    }

    public String getStartViewImageThumb() {
        return startViewImageThumb;
    }

    public String getAddress() {
        return address;
    }

    public long getStartViewId() {
        return startViewId;
    }

    // endregion

    // region Write accessors

    public void setCreated(Date d) {
        created = d;
    }

    public void setName(String s) {
        name = s;
    }

    public void setStatusRaw(String s) {
        statusRaw = s;
    }

    public void setViewerUrl(String s) {
        viewerUrl = s;
    }

    public void setFloors(RealmList<RFloor> l) {
        floors = l;
    }

    public void setFloorsCount(int i) {
        floorsCount = i;
    }

    public void setViewsCount(int i) {
        viewsCount = i;
    }

    public void setPhotosCount(int i) {
        photosCount = i;
    }

    public void setLatitude(Double d) {
        latitude = d;
    }

    public void setLongitude(Double d) {
        longitude = d;
    }

    public void setModified(Date d) {
        modified = d;
    }

    public void setLocalID(String s) {
        localID = s;
    }

    public void setRef(String s) {
        ref = s;
    }

    public void setStartViewImageThumb(String s) {
        startViewImageThumb = s;
    }

    public void setAddress(String s) {
        address = s;
    }

    public void setStartViewId(long i) {
        startViewId = i;
    }

    // endregion
}
