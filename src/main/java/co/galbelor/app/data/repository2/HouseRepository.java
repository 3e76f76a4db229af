package co.galbelor.app.data.repository2;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import co.galbelor.app.AppUtils;
import co.galbelor.app.R;
import co.galbelor.app.data.repository.LocalModelSource;
import co.galbelor.app.data.repository.RealmHouseRepository;
import co.galbelor.app.data.repository.RemoteHouseDataSource;
import co.galbelor.app.data.models.HouseStatus;
import co.galbelor.app.data.models.ModelStatus;
import co.galbelor.app.data.models.RCategory;
import co.galbelor.app.data.models.RFloor;
import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.data.models.RPhoto;
import co.galbelor.app.data.models.RView;
import co.galbelor.app.data.models.response.RZipResponse;
import co.galbelor.app.oldnetwork.RealisticoNetworkException;
import co.galbelor.app.util.AnalyticsEvent;
import co.galbelor.app.util.scheduler.SchedulerProvider;

import g.a.r.b.d_2;
import g.a.r.b.f_2;
import g.a.r.b.h_2;
import g.a.r.b.l;
import g.a.r.b.m;
import g.a.r.b.o;

import io.realm.OrderedRealmCollection;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.HttpException;

/**
 * Besides delegating to the remote and local sources, this keeps per-instance state for the
 * creation flows: currentHouse, currentView, tempPhoto and selectedHouseId. Flows sharing one
 * instance overwrite each other's state.
 */
public class HouseRepository {
    public static final String TAG = "z3";

    private final Context context;
    private final RemoteHouseDataSource remoteSource;
    private final RealmHouseRepository localSource;
    private final LocalModelSource cache;
    private final SchedulerProvider schedulers;

    private RHouse currentHouse;
    private String selectedHouseId;
    private RView currentView;
    private RPhoto tempPhoto;

    public HouseRepository(
            Context context,
            RemoteHouseDataSource remote,
            RealmHouseRepository local,
            LocalModelSource cache,
            SchedulerProvider schedulers
    ) {
        this.context = context;
        this.remoteSource = remote;
        this.localSource = local;
        this.cache = cache;
        this.schedulers = schedulers;
    }

    private void emitCurrentHouse(m emitter) {
        if (currentHouse != null) {
            emitter.onNext(currentHouse);
        } else {
            emitter.onError(new RuntimeException("ERROR"));
        }

        emitter.onComplete();
    }

    private o currentHouseObservable() {
        return l
                .k(this::emitCurrentHouse)
                .h0(g.a.r.a.b.b.b());
    }

    public String getSelectedHouseId() {
        return selectedHouseId;
    }

    /**
     * selectedHouseId is read when this method runs, so it reflects the last createView or
     * createViewWithLocation before that point.
     */
    private l<String> emitSelectedHouseId() {
        return l.V(selectedHouseId);
    }

    private l<RFloor> findFloorStream(String selectedHouseId) {
        return findFloor(selectedHouseId);
    }

    private l<List<RHouse>> fetchHousesPage(int pageNumber, String filter) {
        // Tablets ask for 10 houses per page and phones for 20.
        boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
        HashMap<String, Object> params = new HashMap<>();
        // The sort order is sent unchanged on every page. Changing it between pages would move
        // houses across page boundaries.
        params.put("o", "-modified,id");
        params.put("p", pageNumber);
        params.put("l", isTablet ? 10 : 20);
        params.put("levels", 2);
        // TextUtils.isEmpty is true for both null and "", so either one leaves out the "f" key
        // entirely.
        if (!TextUtils.isEmpty(filter)) {
            params.put("f", filter);
        }
        return this.remoteSource.getHouses(params)
                .X(g.a.r.a.b.b.b())
                .H((realisticoHouseList) -> processHousesPage(pageNumber, realisticoHouseList))
                // emit the houses of each page one by one
                .N(houses -> houses)
                .H(localSource::publishHouse)
                .o0()
                .x()
                .e(this.<List<RHouse>>logListResult("NETWORK"));
    }

    private l<List<RHouse>> processHousesPage(
            int pageNumber,
            List<RHouse> realisticoHouseList
    ) {
        if (pageNumber == 1) { // Reconcile the local copies on the first page only
            return saveHousesAndFetchFloors(realisticoHouseList).d(l.V(realisticoHouseList));
        }
        return l.V(realisticoHouseList);
    }

    /**
     * The page's remote ids are matched against the local "remoteID" field, and the local houses
     * found are handed to refreshHouses. The field name string must match the stored model.
     */
    private g.a.r.b.b saveHousesAndFetchFloors(List<RHouse> houseObservable) {
        return l
                .R(houseObservable)
                .W(RHouse::getRemoteID)
                .o0()
                .p(remoteIds -> localSource.findAllByRemoteIds(RHouse.class, "remoteID", remoteIds.toArray(new Long[0])))
                .G()
                .o(this::refreshHouses);
    }

    private l<RHouse> fetchHouseFromApi(long houseId) {
        HashMap<String, Object> params = new HashMap<>();
        // The single-house request asks for levels 3, where the page listing asks for levels 2.
        params.put("levels", 3);
        params.put("targetsCount", "");
        params.put("photos", "");
        return this.remoteSource
                .updateHouse(houseId, params)
                .X(g.a.r.a.b.b.b())
                .H(this::saveHouseLocal);
    }

    private o saveHouseLocal(RHouse realisticoHouse) {
        return this.localSource
                .publishHouse(realisticoHouse)
                .e(logSingleResult("NETWORK"));
    }

    private l<RHouse> findHouseLocal(String houseId) {
        return this.localSource
                .observeHouse(houseId);
    }

    private l<RFloor> findFloorLocal(String floorId) {
        return this.localSource
                .observeFloor(floorId);
    }

    private f_2 handleRefreshError(RHouse house, Throwable throwable) {
        // The code is read from an HttpException or a RealisticoNetworkException. Any other
        // throwable maps to 0 and so never counts as a 404.
        int errorCode = throwable instanceof HttpException ? ((HttpException) throwable).code()
                : throwable instanceof RealisticoNetworkException ? ((RealisticoNetworkException) throwable).getCode() : 0;
        // A 404 means the server no longer knows this house, so its local copy is deleted and the
        // step succeeds. Any other code passes the throwable on.
        if (errorCode == 404) {
            AppUtils.logCrashlyticsMessage(TAG, "refresh houses 404 from api");
            return this.localSource.deleteHouse(house.getLocalId());
        } else {
            AppUtils.logCrashlyticsMessage(TAG, "refresh houses NOT 404 from api");
            return g.a.r.b.b.i(throwable);
        }
    }

    // Houses with local changes are fetched again from the api, all others are deleted locally
    private f_2 refreshHouses(List<RHouse> houses) {
        List<f_2> listBForConcat = new ArrayList<>();
        for (RHouse house : houses) {
            // Only houses that were not created locally are fetched again here. A house still
            // marked LOCAL_CREATED goes to the delete branch even when it has local changes.
            if (house.hasLocalChanges() &&
                    house.getLocalStatus() != ModelStatus.LOCAL_CREATED) {
                listBForConcat.add(
                        remoteSource.updateHouse(house.getRemoteID(), new HashMap<>())
                                .X(g.a.r.a.b.b.b())
                                .H(localSource::publishHouse)
                                .L(it -> d_2::onComplete)
                                .m((Throwable throwable) -> handleRefreshError(house, throwable))
                );
            } else {
                listBForConcat.add(localSource.deleteHouse(house.getLocalId()));
            }
        }
        return g.a.r.b.b.l(listBForConcat);
    }

    public l<List<RHouse>> fetchHouses() {
        return loadHousesFromDb();
    }

    public l<List<RHouse>> fetchHousesPageAsync(int pageNumber, String filter) {
        return fetchHousesPage(pageNumber, filter);
    }

    public l<RHouse> fetchHouse(long houseId) {
        return fetchHouseFromApi(houseId)
                .F(realisticoHouse -> realisticoHouse != null);
    }

    public l<RHouse> findHouse(String houseId) {
        return findHouseLocal(houseId)
                .F(realisticoHouse -> realisticoHouse != null);
    }

    public l<RFloor> findFloor(String floorId) {
        return findFloorLocal(floorId)
                .F(realisticoFloor -> realisticoFloor != null);
    }

    public l<RFloor> createFloor(String floorName) {
        return l.o(
                () -> l
                        .k((m<RFloor> emitter) -> {
                            // The floor is only built in memory here and is not passed to
                            // localSource.
                            RFloor floor = new RFloor();
                            floor.setLocalStatus(ModelStatus.LOCAL_CREATED);
                            floor.writeName(floorName);
                            emitter.onNext(floor);
                            emitter.onComplete();
                        })
                        .h0(g.a.r.a.b.b.b())
        );
    }

    private l<RHouse> attachHouseDetails(long houseId, RHouse houseObj) {
        HashMap<String, Object> params = new HashMap<>();

        l<RHouse> currentObservable = remoteSource.updateHouse(houseId, params);

        return currentObservable;

    }

    private o saveHouse(RHouse houseObj) {
        return localSource.publishHouse(houseObj);
    }

    public l<RHouse> refreshHouseWithDetails(long houseId, long zipId){
        return remoteSource
                .startHouseView(houseId,zipId)
                .H( houseObj -> attachHouseDetails(houseId , houseObj))
                .X(g.a.r.a.b.b.b())
                .H(this::saveHouse);
    }

    private g.a.r.b.p<List<RHouse>, List<RHouse>> logListResult(String source) {
        return upstream -> upstream.y(houseOlds -> {
            if (houseOlds != null && !houseOlds.isEmpty()) {
                Log.d("HouseRepository", source + " has the data you are looking for!");
            } else {
                Log.d("HouseRepository", source + " does not have any data.");
            }
        });
    }

    private g.a.r.b.p<RHouse, RHouse> logSingleResult(String source) {
        return upstream -> upstream.y(houseOld -> {
            if (houseOld == null) {
                Log.d("HouseRepository", source + " does not have any data.");
            } else {
                Log.d("HouseRepository", source + " has the data you are looking for!");
            }
        });
    }

    private l<List<RHouse>> loadHousesFromDb() {
        return localSource
                .observeHouses(null)
                .H()
                .e(this.<List<RHouse>>logListResult("DATABASE"));
    }

    public OrderedRealmCollection<RHouse> getHousesLive(String query) {
        return localSource.findHousesByQuery(query);
    }

    public l<RHouse> saveNewHouse(RHouse realisticoHouse) {
        HashMap<String, Object> attr = new HashMap<>();
        attr.put("name", realisticoHouse.getName());
        attr.put("has_address", !TextUtils.isEmpty(realisticoHouse.getAddress()));
        // The analytics event fires when saveNewHouse is called, before and regardless of the save
        // result. Only whether an address exists is sent, never the address itself.
        AppUtils.logAnalyticsEvent(AnalyticsEvent.CREATE_PROPERTY, attr);

        // Both onCreateHouseError and onHouseCreated call closeSession first, so the session
        // opened here is closed whichever way unpublishHouse ends.
        return localSource.openSession()
                .d(localSource.unpublishHouse(realisticoHouse)
                        .Z(this::onCreateHouseError)
                )
                .H(this::onHouseCreated);
    }

    public OrderedRealmCollection<RCategory> getCategoriesLive() {
        return localSource.getCategories();
    }

    public RCategory getCategory(String slug) {
        return localSource.findCategoryBySlug(slug);
    }

    private l<RCategory> findCategoryLocal(String slug) {
        return localSource.observeCategory(slug);
    }

    public l<RCategory> findCategory(String slug) {
        return findCategoryLocal(slug)
                .F(realisticoCategory -> realisticoCategory != null);
    }

    private l<RHouse> onCreateHouseError(Throwable throwable) {
        return localSource.closeSession().d(l.E(throwable));
    }

    private o onHouseCreated(RHouse realisticoHouse) {
        return localSource.closeSession().d(l.V(realisticoHouse));
    }

    public l<RHouse> activateHouse(long houseId) {
        return remoteSource.publishHouse(houseId)
                .X(g.a.r.a.b.b.b())
                .H(localSource::publishHouse)
                .y(
                        unused -> AppUtils.logAnalyticsEvent(AnalyticsEvent.ACTIVATE_HOUSE, null)
                )
                .e(logSingleResult("NETWORK"));
    }

    public l<RHouse> deactivateHouse(long houseId) {
        return remoteSource.unpublishHouse(houseId)
                .X(g.a.r.a.b.b.b())
                .H(localSource::publishHouse)
                .y(
                        unused -> AppUtils.logAnalyticsEvent(AnalyticsEvent.DEACTIVATE_HOUSE, null)
                )
                .e(logSingleResult("NETWORK"));
    }

    /**
     * This makes the same remote and local calls as activateHouse and differs only in the
     * analytics event.
     */
    public l<RHouse> updatePublishedHouse(long houseId) {
        return remoteSource.publishHouse(houseId)
                .X(g.a.r.a.b.b.b())
                .H(localSource::publishHouse)
                .y(unused -> AppUtils.logAnalyticsEvent(AnalyticsEvent.UPDATE_PUBLISHED_HOUSE, null))
                .e(logSingleResult("NETWORK"));
    }

    public l<RFloor> updateFloor(String name, RFloor floorOld) {
        return localSource.addFloor(floorOld, name);
    }

    public h_2<RHouse> getHouseStreamById(String houseId) {
        return getHouseStream(houseId);
    }

    private h_2<RHouse> getHouseStream(String houseId) {
        return this.cache.getHouseObservable(houseId);
    }

    public l<Boolean> checkHouseLocation(Location currentLocation, boolean logAnalytics) {

        // selectedHouseId holds the levelLocalId stored by createView or createViewWithLocation,
        // which is why it is looked up as a floor and not as a house.
        return l.o(this::emitSelectedHouseId)
                .H(this::findFloorStream)
                .F(realisticoFloor -> realisticoFloor.readParentHouses() != null && realisticoFloor.readParentHouses().size() > 0)
                .W(realisticoFloor -> realisticoFloor.readParentHouses().get(0))
                .F(realisticoHouse -> realisticoHouse != null && TextUtils.isEmpty(realisticoHouse.getAddress()))
                .F(realisticoHouse -> isMovedBeyondThreshold(currentLocation, logAnalytics, realisticoHouse))
                .H((realisticoHouse) -> updateHouseCoordinates(currentLocation, realisticoHouse));
    }

    private o updateHouseCoordinates(Location currentLocation, RHouse realisticoHouse) {
        return this.localSource.updateHouseLocation(realisticoHouse.getLocalId(), currentLocation.getLatitude(), currentLocation.getLongitude())
                .d(l.V(true));
    }

    private boolean isMovedBeyondThreshold(Location currentLocation, boolean logAnalytics, RHouse realisticoHouse) {
        Location houseLocation = new Location("");
        houseLocation.setLatitude(realisticoHouse.getLatitude());
        houseLocation.setLongitude(realisticoHouse.getLongitude());

        float distanceMeters = houseLocation.distanceTo(currentLocation);

        // Threshold of 50 metres, from Location.distanceTo. A reading 49 m from the stored point
        // leaves the house alone, while 51 m updates it and, when logAnalytics is set, logs the
        // event.
        boolean isMovedBeyondThreshold = distanceMeters > 50f;
        if (logAnalytics && isMovedBeyondThreshold) {
            Map<String, String> attributes = new HashMap<>();
            attributes.put("house_address", realisticoHouse.getAddress());
            // The value looks like "lat: 1.5long: 2.5", with no separator before "long".
            attributes.put("new_coordinates", "lat: " + currentLocation.getLatitude() + "long: " + currentLocation.getLongitude());
            attributes.put("distance", Float.toString(distanceMeters));
            if (realisticoHouse.getLatitude() != null) {
                attributes.put("old_coordinates", "lat: " + realisticoHouse.getLatitude() + "long: " + realisticoHouse.getLongitude());
            }
            AppUtils.logEventWithParams(this.context.getString(R.string.properties_user_address_error), attributes);
        }
        return isMovedBeyondThreshold;
    }

    public OrderedRealmCollection<RFloor> getFloorsLive(String realisticoHouseId) {
        return localSource.findFloorsByHouse(realisticoHouseId);

    }

    public OrderedRealmCollection<RPhoto> getPhotosLive(String levelLocalId, String categorySlug) {
        return localSource.findPhotos(levelLocalId, categorySlug);
    }

    public RPhoto updateTempPhoto(String photoLocalPath, boolean isBracket) {
        AppUtils.logCrashlyticsMessage(TAG, "updateTempPhoto");
        if (this.tempPhoto != null) {
            // For bracket shots the first bracket path also becomes the image file name, and later
            // brackets are only appended. A plain shot always overwrites the image file name.
            if (isBracket) {
                if (this.tempPhoto.getBracketFileNames().size() == 0) {
                    this.tempPhoto.setImageFileName(photoLocalPath);
                }
                this.tempPhoto.getBracketFileNames().add(photoLocalPath);
            } else {
                this.tempPhoto.setImageFileName(photoLocalPath);
            }
        } else {
            // Without a prior createTempPhoto nothing is changed and null is returned.
            AppUtils.logCrashlyticsMessage(TAG, "WARN: tempPhoto is null");
        }

        return this.tempPhoto;
    }

    /* create Local Photo
    * creates a temp photo with the given category slug*/
    public void createTempPhoto(String categorySlug) {
        // Any earlier temp photo is replaced. The bracket lists start empty, which updateTempPhoto
        // relies on to treat the next bracket as the first.
        this.tempPhoto = new RPhoto();
        this.tempPhoto.setLocalStatus(ModelStatus.LOCAL_CREATED);
        this.tempPhoto.setCreated(new Date());
        this.tempPhoto.setModified(new Date());
        this.tempPhoto.setCategorySlug(categorySlug);
        this.tempPhoto.setBracketFileNames(new RealmList<>());
        this.tempPhoto.setBracketPreviewFileNames(new RealmList<>());
    }

    public l<RPhoto> createPhoto(String categorySlug, String photoLocalPath, boolean isBracket) {
        return l.o(
                () -> l
                        .k((m<RPhoto> emitter) -> {
                            RPhoto photo = new RPhoto();
                            photo.setLocalStatus(ModelStatus.LOCAL_CREATED);
                            photo.setCreated(new Date());
                            photo.setModified(new Date());
                            photo.setCategorySlug(categorySlug);
                            photo.setBracketFileNames(new RealmList<>());
                            photo.setBracketPreviewFileNames(new RealmList<>());
                            // Unlike updateTempPhoto, a bracket path is only added to the bracket
                            // list here, and the image file name stays unset.
                            if (isBracket) {
                                photo.getBracketFileNames().add(photoLocalPath);
                            } else {
                                photo.setImageFileName(photoLocalPath);
                            }
                            emitter.onNext(photo);
                            emitter.onComplete();
                        })
                        .h0(g.a.r.a.b.b.b())
        );
    }

    public l<RPhoto> updatePhoto(String parentLevelLocalId, RPhoto realisticoPhotoObj) {
        return localSource.addPhoto(realisticoPhotoObj, parentLevelLocalId);
    }

    private l<RPhoto> findPhotoLocal(String photoLocalId) {
        return localSource.observePhoto(photoLocalId);
    }

    public l<RPhoto> findPhoto(String photoLocalId) {
        return findPhotoLocal(photoLocalId)
            .F(realisticoPhoto -> realisticoPhoto != null);
    }

    public l<RHouse> updateHouse(String name, String refid, String address, Double lat, Double lng) {
        return l.o(
                () -> createHouseObservable(name, refid, address, lat, lng));
    }

    public l<RHouse> getCurrentHouse(){
        return l.o(
                this::currentHouseObservable
        );
    }

    public l<Boolean> deleteFloor(String localId) {
        return localSource.deletePhoto(localId)
                .d(l.V(true));
    }

    private o createHouseObservable(String name, String refid, String address, Double lat, Double lng) {
        return l
                .k((m<RHouse> emitter) -> {
                    // Each call replaces currentHouse with a new DRAFT house. setFloorCount,
                    // setFloorNames and getCurrentHouse all work on this in-memory instance, and
                    // nothing here stores it locally.
                    currentHouse = new RHouse();
                    currentHouse.setCreated(new Date());
                    currentHouse.setModified(new Date());
                    currentHouse.setLocalStatus(ModelStatus.LOCAL_CREATED);
                    currentHouse.setHouseStatus(HouseStatus.DRAFT);
                    currentHouse.setName(name);
                    currentHouse.setRef(refid);
                    currentHouse.setAddress(address);
                    currentHouse.setLatitude(lat);
                    currentHouse.setLongitude(lng);

                    emitter.onNext(currentHouse);
                    emitter.onComplete();
                })
                .h0(g.a.r.a.b.b.b());
    }

    public l<RView> updateView(String parentLevelLocalId, RView viewOld) {
        return localSource.addView(viewOld, parentLevelLocalId);
    }

    public l<RView> createView(String name, String levelLocalId, String categorySlug) {
        return l.o(
                () -> createViewObservable(levelLocalId, name, categorySlug)
        );

    }

    public l<RView> updateViewLocation(String photoLocalPath, String cameraAttributesFileName, double pitch, double roll) {
        return l.o(
                () -> updateCurrentViewObservable(photoLocalPath, cameraAttributesFileName, pitch, roll)
        );
    }

    public l<RView> createViewWithLocation(String name, String levelLocalId, String imageFileName, String privateImageFileName, double pitch, double roll, String categorySlug) {
        return l.o(
                () -> emitViewUpdateObservable(levelLocalId, name, imageFileName, privateImageFileName, pitch, roll, categorySlug)
        );
    }

    private o updateCurrentViewObservable(String photoLocalPath, String cameraAttributesFileName, double pitch, double roll) {
        return l
                .k((m<RView> emitter) -> {
                    // Only the view from the most recent createView can be updated. Before any
                    // createView this emits an error.
                    if (this.currentView != null) {
                        this.currentView.updateImageFileName(photoLocalPath);
                        this.currentView.updatePrivateImageFileName(cameraAttributesFileName);
                        this.currentView.updatePitch(pitch);
                        this.currentView.updateRoll(roll);
                        emitter.onNext(this.currentView);
                    } else {
                        emitter.onError(new RuntimeException("ERROR"));
                    }

                    emitter.onComplete();
                })
                .h0(g.a.r.a.b.b.b());
    }

    private o createViewObservable(String levelLocalId, String name, String categorySlug) {
        return l
                .k((m<RView> emitter) -> {
                    // This stores levelLocalId in selectedHouseId, which checkHouseLocation later
                    // reads as a floor id. currentView is replaced, and updateViewLocation edits
                    // that new instance.
                    this.selectedHouseId = levelLocalId;
                    this.currentView = new RView();
                    this.currentView.setLocalStatus(ModelStatus.LOCAL_CREATED);
                    this.currentView.updateName(name);
                    this.currentView.updateCreated(new Date());
                    this.currentView.updateModified(new Date());
                    this.currentView.updateCategorySlug(categorySlug);
                    emitter.onNext(this.currentView);
                    emitter.onComplete();
                })
                .h0(g.a.r.a.b.b.b());
    }

    private o emitViewUpdateObservable(String levelLocalId, String name, String imageFileName, String privateImageFileName, double pitch, double roll, String categorySlug) {
        return l
                .k((m<RView> emitter) -> {
                    // The effect is that selectedHouseId always ends up equal to levelLocalId.
                    // currentView is left untouched, so updateViewLocation keeps editing the view
                    // from the last createView.
                    if (this.selectedHouseId == null || !this.selectedHouseId.equals(levelLocalId)) {
                        this.selectedHouseId = levelLocalId;
                    }

                    RView viewObj2 = new RView();
                    viewObj2.setLocalStatus(ModelStatus.LOCAL_CREATED);
                    viewObj2.updateName(name);
                    viewObj2.updateCreated(new Date());
                    viewObj2.updateModified(new Date());
                    viewObj2.updateImageFileName(imageFileName);
                    viewObj2.updatePrivateImageFileName(privateImageFileName);
                    viewObj2.updatePitch(pitch);
                    viewObj2.updateRoll(roll);
                    viewObj2.updateCategorySlug(categorySlug);

                    emitter.onNext(viewObj2);
                    emitter.onComplete();
                })
                .h0(g.a.r.a.b.b.b());
    }


    private l<RView> findViewLocal(String viewLocalId) {
        return localSource.observeView(viewLocalId)
                .F(realisticoView -> realisticoView != null);
    }



    public l<RHouse> setFloorCount(int count) {
        return l.o(
                () -> setFloorCountObservable(count)
        );
    }

    private o setFloorCountObservable(int count) {
        return l
                .k((m<RHouse> emitter) -> {
                    if (this.currentHouse != null) {
                        if (this.currentHouse.getFloors() == null) {
                            this.currentHouse.setFloors(new RealmList<RFloor>());
                        }

                        // Existing floors and their names are discarded. The house then gets
                        // exactly count new unnamed floors: 3 gives three LOCAL_CREATED floors,
                        // and 0 or less leaves the list empty.
                        this.currentHouse.getFloors().clear();

                        for (int i = 0; i < count; i++) {
                            RFloor floorObj = new RFloor();
                            floorObj.setLocalStatus(ModelStatus.LOCAL_CREATED);
                            this.currentHouse.getFloors().add(floorObj);
                        }

                        emitter.onNext(this.currentHouse);
                        emitter.onComplete();
                    } else {
                        emitter.onError(new RuntimeException("ERROR"));
                    }
                })
                .h0(g.a.r.a.b.b.b());
    }

    public l<RHouse> setFloorNames(List<String> names) {
        return l.o(
                () -> setFloorNamesObservable(names)
        );
    }

    private o setFloorNamesObservable(List<String> names) {
        return l
                .k((m<RHouse> emitter) -> {
                    if (this.currentHouse != null) {
                        if (this.currentHouse.getFloors() == null) {
                            this.currentHouse.setFloors(new RealmList<>());
                        }

                        // Names are applied by position and must match the floor count exactly.
                        // With 3 floors, a list of 3 names succeeds, while 2 or 4 names, or a
                        // house with no floors, emits an error. setFloorCount has to run first.
                        if (this.currentHouse.getFloors().size() > 0) {
                            if (this.currentHouse.getFloors().size() == names.size()) {
                                for (int i = 0; i < this.currentHouse.getFloors().size(); i++) {
                                    RFloor floor = this.currentHouse.getFloors().get(i);
                                    floor.writeName(names.get(i));
                                }

                                emitter.onNext(this.currentHouse);
                                emitter.onComplete();
                            } else {
                                emitter.onError(new RuntimeException("ERROR"));
                            }
                        } else {
                            emitter.onError(new RuntimeException("ERROR"));
                        }
                    } else {
                        emitter.onError(new RuntimeException("ERROR"));
                    }
                })
                .h0(g.a.r.a.b.b.b());
    }

    public OrderedRealmCollection<RView> getViewsLive(String levelLocalId) {
        return localSource.findViewsByFloor(levelLocalId);

    }

    public l<RView> findView(String viewLocalId) {
        return findViewLocal(viewLocalId);
    }

    public l<RZipResponse> fetchZipInfo(long zipId) {
        return remoteSource.getZipInfo(zipId)
                .X(g.a.r.a.b.b.b());
    }

    public l<Boolean> hasDraftHouse() {
        return localSource.observeHouses(null).v(g.a.r.a.b.b.b())
                .n()
                .x()
                .H(listOfHouses -> {
                    // True as soon as one stored house has local changes. An empty list gives
                    // false.
                    boolean hasDraft = false;
                    for (RHouse houseObj : listOfHouses) {
                        if (houseObj.hasLocalChanges()) {
                            hasDraft = true;
                            break;
                        }
                    }
                    return l.V(hasDraft);
                });
    }

    public l<Pair<Integer, Long>> observeSyncState() {
        return remoteSource.testSpeed();
    }
}
