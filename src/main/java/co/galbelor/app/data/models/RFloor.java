/*
 * Realm model for a floor that holds a list of views and tracks local edits through
 * localStatusRaw. It is identified locally by localID, its primary key, and remotely by remoteID.
 * insertOrUpdate finds a stored floor by remote ID or local ID and merges into it with mergeWith,
 * or inserts when there is no match. mergeWith adds or updates incoming views, removes old
 * unchanged views missing from the incoming set, then copies scalar fields through copyFrom.
 * hasLocalChanges also looks into the views, and it decides both deletion and whether modified is
 * overwritten.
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
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.co_galbelor_app_data_models_RFloorRealmProxyInterface;

import java.util.Date;
import java.util.UUID;

public class RFloor
        extends RealmObject
        implements BaseModel,
                   RealmBaseModel<RFloor>,
                   co_galbelor_app_data_models_RFloorRealmProxyInterface {

  private static final String TAG = "RFloor";

  @SerializedName("id")
  private long remoteID;
  private String localStatusRaw;
  @PrimaryKey
  @SerializedName("local_id")
  private String localID;
  @SerializedName("name")
  private String name;
  @SerializedName("views")
  private RealmList<RView> views;
  /**
   * The constructor leaves this null; only setParentHouses sets it.
   */
  private RealmResults<RHouse> parentHouses;
  @SerializedName("created")
  private Date created;
  @SerializedName("modified")
  private Date modified;

  /**
   * Each new instance starts with a random UUID as its localID.
   */
  public RFloor() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
    this.setParentHouses(null);
    this.setLocalId(UUID.randomUUID().toString());
  }

  @Override
  public boolean hasLocalChanges() {
    // A non-null status counts as a local change even when no view has one.
    if (getLocalStatus() != null) {
      return true;
    }

    if (realmGet$views() != null) {
      for (RView view : (RealmList<RView>) realmGet$views()) {
        if (view.hasLocalChanges()) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Merges an incoming floor into this stored one; it changes the view list and deletes rows, so
   * it must run inside a write transaction on realm.
   */
  public void mergeWith(Realm realm, RFloor floor) {
    long[] viewsRemoteIds = null;
    RealmList<RView> newFloorsIds = floor.readViews();
    if (newFloorsIds != null) {
      // The remote IDs of all incoming views are collected so the cleanup query below can exclude
      // them.
      viewsRemoteIds = new long[floor.readViews().size()];
      for (int i = 0; i < floor.readViews().size(); i++) {
        RView currentView = floor.readViews().get(i);
        viewsRemoteIds[i] = currentView.readRemoteID();


        // A view counts as present when this floor already has one with the same remote ID.
        // Example: stored views 5 and 7, incoming 7 and 9: 7 goes through its own insertOrUpdate
        // and 9 is appended.
        boolean foundView = false;
        for (RView view : readViews()) {
          if (view.readRemoteID() == currentView.readRemoteID()) {
            foundView = true;
          }

          if (foundView) {
            break;
          }
        }

        if (foundView) {
          currentView.insertOrUpdate(realm);
        } else {
          readViews().add(currentView);
        }
      }
    }

    // Matches views linked to a floor with this floor's remote ID, minus every incoming remote ID;
    // with no incoming list, all such views match. In the example, view 5 is found here.
    RealmQuery viewQuery = realm.where(RView.class);
    viewQuery.equalTo("parentFloors.remoteID", readRemoteId());

    // delete all old
    if (viewsRemoteIds != null) {
      for (long remoteId : viewsRemoteIds) {
        viewQuery.notEqualTo("remoteID", remoteId);
      }
    }

    RealmResults<RView> oldViews = viewQuery.findAll();

    for (RView view : oldViews) {
      // Views with local edits stay linked, so those edits are kept.
      if (!view.hasLocalChanges()) {
        readViews().remove(view);
        view.deleteSafely(realm);
      }
    }

    // Scalar fields are copied last, after the view list is settled, so the hasLocalChanges check
    // in copyFrom sees the merged views.
    copyFrom(floor);
  }

  @Override
  public ModelStatus getLocalStatus() {
    return ModelStatus.fromText(readLocalStatusRaw());
  }

  /**
   * Safely deletes the views of the floor,
   * then deletes the floor itself only when
   * it has no local changes.
   *
   * @return true when the floor had no local changes and was deleted.
   *         false when the floor has local changes.
   */
  @Override
  public synchronized boolean deleteSafely(Realm transaction) {
    AppUtils.logCrashlyticsMessage(TAG, "RFloor calling safe delete method");

    if (readViews() != null) {
      AppUtils.logCrashlyticsMessage(TAG, "RFloor iterate getViews");
      // Iterates over a snapshot, because deleting views can change the live list during the loop.
      for (RView view : readViews().createSnapshot()) {
        view.deleteSafely(transaction);
      }
    }

    if (!this.hasLocalChanges()) {
      this.delete();
      return true;
    }

    // A null status here means the remaining changes come from the views, so the floor is marked
    // LOCAL_CREATED with remote ID -1; insertOrUpdate then reaches it only by localID.
    if (getLocalStatus() == null) {
      AppUtils.logCrashlyticsMessage(TAG, "RFloor model has no local status"
          + " but is local draft, set to LOCAL_CREATED");
      this.setLocalStatus(ModelStatus.LOCAL_CREATED);
      this.setRemoteId(-1L);
    }

    return false;
  }

  @Override
  public void delete() {
    AppUtils.logCrashlyticsMessage(TAG, "calling delete method");

    this.deleteFromRealm();
  }

  public Date readCreated() {
    return this.realmGet$created();
  }

  public String readLocalStatusRaw() {
    return this.realmGet$localStatusRaw();
  }

  @Override
  public void setRemoteId(long remoteId) {
    this.writeRemoteId(remoteId);
  }

  public Date readModified() {
    return this.realmGet$modified();
  }

  @Override
  public void setLocalStatus(ModelStatus modelStatus) {
    // Null clears the status, which copyFrom does once the source has a remote ID.
    if (modelStatus == null) {
      this.writeLocalStatus(null);
      return;
    }
    this.writeLocalStatus(modelStatus.getRawString());
  }

  public String readName() {
    return this.realmGet$name();
  }

  @Override
  public String getLocalId() {
    return this.realmGet$localID();
  }

  public RealmResults<RHouse> readParentHouses() {
    return this.getParentHouses();
  }

  public long readRemoteId() {
    return this.realmGet$remoteID();
  }

  public RealmList<RView> readViews() {
    return this.realmGet$views();
  }

  public void writeCreated(Date created) {
    this.setCreated(created);
  }

  public void writeLocalStatus(String localStatus) {
    this.setLocalStatusRaw(localStatus);
  }

  public void writeLocalId(String localId) {
    this.setLocalId(localId);
  }

  public void writeName(String name) {
    this.setName(name);
  }

  public void writeModified(Date modified) {
    this.setModified(modified);
  }

  /**
   * Copies remote ID, name and created from source; views and localID are left untouched. Example:
   * a source remote ID of 42 clears the local status, while -1 keeps it.
   */
  @Override
  public void copyFrom(RFloor source) {
    this.setRemoteId(source.readRemoteId());
    this.writeName(source.readName());

    if (source.readRemoteId() >= 0) {
      // model has been uploaded so status can be cleared
      this.setLocalStatus(null);
    }

    this.writeCreated(source.readCreated());

    // modified is taken from source only when neither the floor nor its views hold local edits, so
    // a local modification time is not overwritten.
    if (!this.hasLocalChanges()) {
      this.writeModified(source.readModified());
    }
  }

  @Override
  public void insertOrUpdate(Realm realm) {
    Log.d(TAG, "floor insertOrUpdate remoteID: " + this.readRemoteId());

    // Matches a stored floor that has the same remote ID and is not LOCAL_CREATED, or any floor
    // with the same localID, so a LOCAL_CREATED floor is reached only through its localID.
    RealmQuery draftQuery = realm.where(RFloor.class);
    draftQuery.beginGroup();
    draftQuery.notEqualTo("localStatusRaw", ModelStatus.LOCAL_CREATED.getRawString());
    draftQuery.equalTo("remoteID", readRemoteId());
    draftQuery.endGroup();
    draftQuery.or();
    draftQuery.equalTo("localID", this.getLocalId());

    RFloor draft = (RFloor) draftQuery.findFirst();

    // On a match, the stored row absorbs this object through mergeWith, and this instance is not
    // written itself.
    if (draft != null) {
      draft.mergeWith(realm, this);
    } else {
      Log.d(TAG, "floor insertOrUpdate in realm remoteID: " + this.readRemoteId());

      // With no match by remote or local ID, the floor is written as a new row.
      realm.insertOrUpdate(this);
    }
  }

  @Override
  public RealmList realmGet$views() {
    return views;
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

  public RealmResults getParentHouses() {
    return parentHouses;
  }

  public void setCreated(Date created) {
    this.created = created;
  }

  public void setLocalId(String localId) {
    this.localID = localId;
  }

  public void setLocalStatusRaw(String localStatusRaw) {
    this.localStatusRaw = localStatusRaw;
  }

  public void setModified(Date modified) {
    this.modified = modified;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setParentHouses(RealmResults parentHouses) {
    this.parentHouses = parentHouses;
  }

  public void writeRemoteId(long remoteId) {
    this.remoteID = remoteId;
  }
}
