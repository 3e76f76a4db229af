package co.galbelor.app.data.models;

import android.util.Log;

import co.galbelor.app.AppUtils;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.internal.RealmObjectProxy;
import io.realm.w0;

import java.util.Date;
import java.util.UUID;

/**
 * Floor holding views. It counts as changed locally when it or any of its views has a local
 * status.
 */
public class RFloor
        extends RealmObject
        implements BaseModel,
                   RealmBaseModel<RFloor>,
                   w0 {

  private static final String TAG = "RFloor";

  @SerializedName("id")
  private long remoteID;
  private String localStatusRaw;
  @SerializedName("local_id")
  private String localID;
  @SerializedName("name")
  private String name;
  @SerializedName("views")
  private RealmList<RView> views;
  private RealmResults<RHouse> parentHouses;
  @SerializedName("created")
  private Date created;
  @SerializedName("modified")
  private Date modified;

  /**
   * Each new instance gets a fresh random local ID and no parent houses.
   */
  public RFloor() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).L();
    }
    this.setParentHouses(null);
    this.setLocalId(UUID.randomUUID().toString());
  }

  /**
   * A null view list counts as no view changes.
   */
  @Override
  public boolean hasLocalChanges() {
    if (getLocalStatus() != null) {
      return true;
    }

    if (M() != null) {
      for (RView view : (RealmList<RView>) M()) {
        if (view.hasLocalChanges()) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Incoming views whose remote ID already exists are written again, and unknown ones are
   * appended. Stored views matched by the query below are then dropped unless they hold local
   * changes. The last step copies the incoming scalar fields.
   */
  public void mergeWith(Realm realm, RFloor floor) {
    // Stays null when the incoming floor has no view list, and then no remote ID conditions are
    // added.
    long[] viewsRemoteIds = null;
    RealmList<RView> newFloorsIds = floor.readViews();
    if (newFloorsIds != null) {
      viewsRemoteIds = new long[floor.readViews().size()];
      for (int i = 0; i < floor.readViews().size(); i++) {
        RView currentView = floor.readViews().get(i);
        viewsRemoteIds[i] = currentView.readRemoteID();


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

    RealmQuery viewQuery = realm.u0(RView.class);
    viewQuery.j("parentFloors.remoteID", readRemoteId());

    // delete all old
    if (viewsRemoteIds != null) {
      for (long remoteId : viewsRemoteIds) {
        viewQuery.A("remoteID", remoteId);
      }
    }

    // Views with local changes survive this pass and keep their place in the list.
    RealmResults<RView> oldViews = viewQuery.o();

    for (RView view : oldViews) {
      if (!view.hasLocalChanges()) {
        readViews().remove(view);
        view.deleteSafely(realm);
      }
    }

    copyFrom(floor);
  }

  @Override
  public ModelStatus getLocalStatus() {
    // An unknown or missing raw code gives null, which counts as no own local change.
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
      // Each view decides on its own whether it is deleted.
      for (RView view : readViews().k()) {
        view.deleteSafely(transaction);
      }
    }

    if (!this.hasLocalChanges()) {
      this.delete();
      return true;
    }

    // Reaching here with no own status means the changes come from views. The floor is kept as a
    // local draft, and the -1 remote ID stops copyFrom from clearing that status.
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

    this.Y();
  }

  public Date readCreated() {
    return this.c();
  }

  public String readLocalStatusRaw() {
    return this.a();
  }

  @Override
  public void setRemoteId(long remoteId) {
    this.writeRemoteId(remoteId);
  }

  public Date readModified() {
    return this.d();
  }

  @Override
  public void setLocalStatus(ModelStatus modelStatus) {
    if (modelStatus == null) {
      this.writeLocalStatus(null);
      return;
    }
    this.writeLocalStatus(modelStatus.getRawString());
  }

  public String readName() {
    return this.f();
  }

  @Override
  public String getLocalId() {
    return this.e();
  }

  public RealmResults<RHouse> readParentHouses() {
    return this.getParentHouses();
  }

  public long readRemoteId() {
    return this.b();
  }

  public RealmList<RView> readViews() {
    return this.M();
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
   * Order matters: the status may be cleared first, and only then is hasLocalChanges checked to
   * decide whether the source's modified date replaces the local one.
   */
  @Override
  public void copyFrom(RFloor source) {
    this.setRemoteId(source.readRemoteId());
    this.writeName(source.readName());

    // For example, a remote ID of -1 keeps the local status, while 0 or more clears it.
    if (source.readRemoteId() >= 0) {
      // model has been uploaded so status can be cleared
      this.setLocalStatus(null);
    }

    this.writeCreated(source.readCreated());

    if (!this.hasLocalChanges()) {
      this.writeModified(source.readModified());
    }
  }

  /**
   * When a stored floor matches the query, the data is merged into it instead of overwriting it,
   * so views with local changes are kept.
   */
  @Override
  public void insertOrUpdate(Realm realm) {
    Log.d(TAG, "floor insertOrUpdate remoteID: " + this.readRemoteId());

    RealmQuery draftQuery = realm.u0(RFloor.class);
    draftQuery.a();
    draftQuery.B("localStatusRaw", ModelStatus.LOCAL_CREATED.getRawString());
    draftQuery.j("remoteID", readRemoteId());
    draftQuery.h();
    draftQuery.D();
    draftQuery.k("localID", this.getLocalId());

    RFloor draft = (RFloor) draftQuery.q();

    if (draft != null) {
      draft.mergeWith(realm, this);
    } else {
      Log.d(TAG, "floor insertOrUpdate in realm remoteID: " + this.readRemoteId());

      realm.s0(this);
    }
  }

  /**
   * Accessors like these back the read and write wrappers, so a managed Realm proxy can override
   * them.
   */
  @Override
  public RealmList M() {
    return views;
  }

  @Override
  public String a() {
    return localStatusRaw;
  }

  @Override
  public long b() {
    return remoteID;
  }

  @Override
  public Date c() {
    return created;
  }

  @Override
  public Date d() {
    return modified;
  }

  @Override
  public String e() {
    return localID;
  }

  @Override
  public String f() {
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
