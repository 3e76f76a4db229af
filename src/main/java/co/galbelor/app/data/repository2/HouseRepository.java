/*
 * Moves houses, floors, photos, views and categories between a remote source, a Realm-backed local
 * store and a model cache. House results from the network are observed on the Android main thread
 * and written through localSource.publishHouse before callers see them, and the first page of a
 * house listing also reconciles local houses that are missing from that page. Several builders
 * keep work-in-progress objects in mutable fields, so calls must come in order: updateHouse before
 * setFloorCount, setFloorNames or getCurrentHouse, createView before updateViewLocation, and
 * createTempPhoto before updateTempPhoto. Most methods return RxJava streams that do nothing until
 * subscribed, and many are deferred so that these fields are read at subscription time.
 */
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

import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableSource;

import io.realm.OrderedRealmCollection;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.HttpException;

public class HouseRepository {
    /**
     * Tag passed to the Crashlytics message logging in this class.
     */
    public static final String TAG = "z3";

    private final Context context;
    private final RemoteHouseDataSource remoteSource;
    private final RealmHouseRepository localSource;
    private final LocalModelSource cache;
    private final SchedulerProvider schedulers;

    /**
     * Draft house built by updateHouse; getCurrentHouse, setFloorCount and setFloorNames read or
     * change it, and each of them signals an error while it is still null.
     */
    private RHouse currentHouse;
    /**
     * Holds the level local id last given to createView or createViewWithLocation;
     * checkHouseLocation looks it up with findFloor.
     */
    private String selectedHouseId;
    /**
     * View built by createView; updateViewLocation later fills in its image file, private image
     * file, pitch and roll on this same instance.
     */
    private RView currentView;
    /**
     * Photo started by createTempPhoto and filled in by updateTempPhoto; it stays null until
     * createTempPhoto has run.
     */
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

    /**
     * Subscribers get either the house followed by completion, or only the error, because the
     * emitter ignores the onComplete that follows onError.
     */
    private void emitCurrentHouse(ObservableEmitter emitter) {
        if (currentHouse != null) {
            emitter.onNext(currentHouse);
        } else {
            emitter.onError(new RuntimeException("ERROR"));
        }

        emitter.onComplete();
    }

    /**
     * The field is read inside create, so the value seen is the one current on the main thread at
     * subscription, not when this method is called.
     */
    private ObservableSource currentHouseObservable() {
        return Observable
                .create(this::emitCurrentHouse)
                .subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
    }

    public String getSelectedHouseId() {
        return selectedHouseId;
    }

    /**
     * Observable.just takes the value when this runs; checkHouseLocation wraps it in defer so the
     * id is read at subscription, and a null id makes just throw, which defer turns into an error
     * on the stream.
     */
    private Observable<String> emitSelectedHouseId() {
        return Observable.just(selectedHouseId);
    }

    private Observable<RFloor> findFloorStream(String selectedHouseId) {
        return findFloor(selectedHouseId);
    }

    /**
     * Builds the query map and publishes each house of the returned page. For example, page 1 on a
     * phone with filter "abc" sends o="-modified,id", p=1, l=20, levels=2 and f="abc"; on a tablet
     * l is 10.
     */
    private Observable<List<RHouse>> fetchHousesPage(int pageNumber, String filter) {
        boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
        HashMap<String, Object> params = new HashMap<>();
        params.put("o", "-modified,id");
        params.put("p", pageNumber);
        params.put("l", isTablet ? 10 : 20);
        params.put("levels", 2);
        // TextUtils.isEmpty is true for both null and "", so either one leaves the f key out.
        if (!TextUtils.isEmpty(filter)) {
            params.put("f", filter);
        }
        // Each house is published locally one at a time, then toList gathers the results into one
        // list that is emitted only once the upstream completes. Because flatMap may interleave,
        // the list order follows when the publish calls finish, which may differ from the page
        // order.
        return this.remoteSource.getHouses(params)
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap((realisticoHouseList) -> processHousesPage(pageNumber, realisticoHouseList))
                // emit the houses of each page one by one
                .flatMapIterable(houses -> houses)
                .flatMap(localSource::publishHouse)
                .toList()
                .toObservable()
                .compose(this.<List<RHouse>>logListResult("NETWORK"));
    }

    private Observable<List<RHouse>> processHousesPage(
            int pageNumber,
            List<RHouse> realisticoHouseList
    ) {
        // Reconciliation runs as a Completable before the list is emitted, because andThen
        // subscribes to the just only after it completes; any other page passes straight through.
        if (pageNumber == 1) { // Reconcile the local copies on the first page only
            return reconcileLocalHouses(realisticoHouseList).andThen(Observable.just(realisticoHouseList));
        }
        return Observable.just(realisticoHouseList);
    }

    /**
     * The local houses whose "remoteID" field is none of the page's remote ids are handed to
     * refreshHouses. The field name string must match the stored model.
     */
    private io.reactivex.rxjava3.core.Completable reconcileLocalHouses(List<RHouse> pageHouses) {
        // Collects the page's remote ids into one array, then asks the local store for every other
        // house. firstOrError takes only the first result of that query, so the chain can
        // complete; an empty query stream becomes an error. For example, with page ids 5 and 9 and
        // local houses 5, 9 and 12, only house 12 reaches refreshHouses.
        return Observable
                .fromIterable(pageHouses)
                .map(RHouse::getRemoteID)
                .toList()
                .flatMapObservable(remoteIds -> localSource.findAllExceptRemoteIds(RHouse.class, "remoteID", remoteIds.toArray(new Long[0])))
                .firstOrError()
                .flatMapCompletable(this::refreshHouses);
    }

    /**
     * Requests levels=3 and sends the targetsCount and photos keys with empty values; the fetched
     * house is stored through saveHouseLocal on the main thread.
     */
    private Observable<RHouse> fetchHouseFromApi(long houseId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("levels", 3);
        params.put("targetsCount", "");
        params.put("photos", "");
        return this.remoteSource
                .getHouse(houseId, params)
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(this::saveHouseLocal);
    }

    /**
     * Writes the house to the local store and logs whether the network produced one.
     */
    private ObservableSource saveHouseLocal(RHouse realisticoHouse) {
        return this.localSource
                .publishHouse(realisticoHouse)
                .compose(logSingleResult("NETWORK"));
    }

    private Observable<RHouse> findHouseLocal(String houseId) {
        return this.localSource
                .observeHouse(houseId);
    }

    private Observable<RFloor> findFloorLocal(String floorId) {
        return this.localSource
                .observeFloor(floorId);
    }

    /**
     * Takes the status code from an HttpException or a RealisticoNetworkException; any other
     * throwable counts as 0. Only 404 deletes the local copy and completes, so a 500 or a plain
     * IOException is passed on as an error.
     */
    private CompletableSource handleRefreshError(RHouse house, Throwable throwable) {
        int errorCode = throwable instanceof HttpException ? ((HttpException) throwable).code()
                : throwable instanceof RealisticoNetworkException ? ((RealisticoNetworkException) throwable).getErrorCode() : 0;
        if (errorCode == 404) {
            AppUtils.logCrashlyticsMessage(TAG, "refresh houses 404 from api");
            return this.localSource.deleteHouse(house.getLocalId());
        } else {
            AppUtils.logCrashlyticsMessage(TAG, "refresh houses NOT 404 from api");
            return io.reactivex.rxjava3.core.Completable.error(throwable);
        }
    }

    // Houses with local changes are fetched again from the api, all others are deleted locally
    private CompletableSource refreshHouses(List<RHouse> houses) {
        // Builds one Completable per house; they run together in the merge below.
        List<CompletableSource> listBForConcat = new ArrayList<>();
        for (RHouse house : houses) {
            // A house refreshed from the server must have local changes and must not be
            // LOCAL_CREATED; a LOCAL_CREATED house falls to the else branch and is deleted locally
            // even when it has changes.
            if (house.hasLocalChanges() &&
                    house.getLocalStatus() != ModelStatus.LOCAL_CREATED) {
                // Fetches the house again with no extra parameters and stores it. The lambda
                // passed to flatMapCompletable is a source that completes its observer at once, so
                // the stored house is dropped and only completion matters. Errors go to
                // handleRefreshError, where a 404 deletes the local house.
                listBForConcat.add(
                        remoteSource.getHouse(house.getRemoteID(), new HashMap<>())
                                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                                .flatMap(localSource::publishHouse)
                                .flatMapCompletable(it -> CompletableObserver::onComplete)
                                .onErrorResumeNext((Throwable throwable) -> handleRefreshError(house, throwable))
                );
            } else {
                listBForConcat.add(localSource.deleteHouse(house.getLocalId()));
            }
        }
        // Completable.merge subscribes to all sources at once and completes when every one has
        // completed; an empty list completes at once, and the first error not handled above ends
        // the whole merge with that error.
        return io.reactivex.rxjava3.core.Completable.merge(listBForConcat);
    }

    /**
     * Reads only from the local database; nothing is requested from the network.
     */
    public Observable<List<RHouse>> fetchHouses() {
        return loadHousesFromDb();
    }

    public Observable<List<RHouse>> fetchHousesPageAsync(int pageNumber, String filter) {
        return fetchHousesPage(pageNumber, filter);
    }

    /**
     * Fetches one house from the API with photos and deeper levels, stores it locally, and emits
     * the stored house.
     */
    public Observable<RHouse> fetchHouse(long houseId) {
        return fetchHouseFromApi(houseId)
                .filter(realisticoHouse -> realisticoHouse != null);
    }

    public Observable<RHouse> findHouse(String houseId) {
        return findHouseLocal(houseId)
                .filter(realisticoHouse -> realisticoHouse != null);
    }

    public Observable<RFloor> findFloor(String floorId) {
        return findFloorLocal(floorId)
                .filter(realisticoFloor -> realisticoFloor != null);
    }

    /**
     * Each subscription builds a fresh LOCAL_CREATED floor that is only emitted; nothing is saved
     * here, and updateFloor is the call that hands a floor to the local store.
     */
    public Observable<RFloor> createFloor(String floorName) {
        return Observable.defer(
                () -> Observable
                        .create((ObservableEmitter<RFloor> emitter) -> {
                            RFloor floor = new RFloor();
                            floor.setLocalStatus(ModelStatus.LOCAL_CREATED);
                            floor.writeName(floorName);
                            emitter.onNext(floor);
                            emitter.onComplete();
                        })
                        .subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
        );
    }

    /**
     * Fetches the house by id from the remote source with an empty parameter map;
     * refreshHouseWithDetails uses its result instead of the item from startHouseView.
     */
    private Observable<RHouse> attachHouseDetails(long houseId, RHouse houseObj) {
        HashMap<String, Object> params = new HashMap<>();

        Observable<RHouse> currentObservable = remoteSource.getHouse(houseId, params);

        return currentObservable;

    }

    private ObservableSource saveHouse(RHouse houseObj) {
        return localSource.publishHouse(houseObj);
    }

    /**
     * Calls startHouseView, then fetches the house. The observeOn placed before saveHouse makes
     * the local publish run on the main thread, while both remote calls run upstream of it.
     */
    public Observable<RHouse> refreshHouseWithDetails(long houseId, long zipId){
        return remoteSource
                .startHouseView(houseId,zipId)
                .flatMap( houseObj -> attachHouseDetails(houseId , houseObj))
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(this::saveHouse);
    }

    /**
     * Adds a debug log for each emitted list without changing it: a non-empty list logs that the
     * source has data, while null or empty logs that it has none. source is the label, such as
     * "NETWORK" or "DATABASE".
     */
    private io.reactivex.rxjava3.core.ObservableTransformer<List<RHouse>, List<RHouse>> logListResult(String source) {
        return upstream -> upstream.doOnNext(houseOlds -> {
            if (houseOlds != null && !houseOlds.isEmpty()) {
                Log.d("HouseRepository", source + " has the data you are looking for!");
            } else {
                Log.d("HouseRepository", source + " does not have any data.");
            }
        });
    }

    /**
     * Same logging as logListResult, for streams of single houses.
     */
    private io.reactivex.rxjava3.core.ObservableTransformer<RHouse, RHouse> logSingleResult(String source) {
        return upstream -> upstream.doOnNext(houseOld -> {
            if (houseOld == null) {
                Log.d("HouseRepository", source + " does not have any data.");
            } else {
                Log.d("HouseRepository", source + " has the data you are looking for!");
            }
        });
    }

    /**
     * Every emission of the local house query is logged under "DATABASE"; the query is passed
     * null.
     */
    private Observable<List<RHouse>> loadHousesFromDb() {
        return localSource
                .observeHouses(null)
                .toObservable()
                .compose(this.<List<RHouse>>logListResult("DATABASE"));
    }

    /**
     * Returns the Realm collection directly instead of an Rx stream.
     */
    public OrderedRealmCollection<RHouse> getHousesLive(String query) {
        return localSource.findHousesByQuery(query);
    }

    public Observable<RHouse> saveNewHouse(RHouse realisticoHouse) {
        // Example attributes: a house named "Loft" with an empty address gives name="Loft" and
        // has_address=false.
        HashMap<String, Object> attr = new HashMap<>();
        attr.put("name", realisticoHouse.getName());
        attr.put("has_address", !TextUtils.isEmpty(realisticoHouse.getAddress()));
        // The analytics event is sent when saveNewHouse is called, not on subscription, so it is
        // logged even if the returned stream is never subscribed or later fails.
        AppUtils.logAnalyticsEvent(AnalyticsEvent.CREATE_PROPERTY, attr);

        // Both onCreateHouseError and onHouseCreated commit first, so the transaction
        // opened here is closed whichever way unpublishHouse ends.
        return localSource.beginTransactionCompletable()
                .andThen(localSource.unpublishHouse(realisticoHouse)
                        .onErrorResumeNext(this::onCreateHouseError)
                )
                .flatMap(this::onHouseCreated);
    }

    public OrderedRealmCollection<RCategory> getCategoriesLive() {
        return localSource.getCategories();
    }

    /**
     * Synchronous lookup of one category by slug, unlike the observable findCategory below.
     */
    public RCategory getCategory(String slug) {
        return localSource.findCategoryBySlug(slug);
    }

    private Observable<RCategory> findCategoryLocal(String slug) {
        return localSource.observeCategory(slug);
    }

    public Observable<RCategory> findCategory(String slug) {
        return findCategoryLocal(slug)
                .filter(realisticoCategory -> realisticoCategory != null);
    }

    /**
     * Commits first and then re-emits the same error, so the transaction opened in saveNewHouse is
     * closed before the subscriber sees the failure.
     */
    private Observable<RHouse> onCreateHouseError(Throwable throwable) {
        return localSource.commitTransactionCompletable().andThen(Observable.error(throwable));
    }

    /**
     * Commits before emitting, so subscribers get the house only after the local write is
     * committed.
     */
    private ObservableSource onHouseCreated(RHouse realisticoHouse) {
        return localSource.commitTransactionCompletable().andThen(Observable.just(realisticoHouse));
    }

    /**
     * Publishes remotely, stores the returned house locally, and only then logs ACTIVATE_HOUSE,
     * once for each house emitted.
     */
    public Observable<RHouse> activateHouse(long houseId) {
        return remoteSource.publishHouse(houseId)
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(localSource::publishHouse)
                .doOnNext(
                        unused -> AppUtils.logAnalyticsEvent(AnalyticsEvent.ACTIVATE_HOUSE, null)
                )
                .compose(logSingleResult("NETWORK"));
    }

    /**
     * The house returned by the remote unpublish call is written with localSource.publishHouse,
     * the same local write the other remote flows use, before DEACTIVATE_HOUSE is logged.
     */
    public Observable<RHouse> deactivateHouse(long houseId) {
        return remoteSource.unpublishHouse(houseId)
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(localSource::publishHouse)
                .doOnNext(
                        unused -> AppUtils.logAnalyticsEvent(AnalyticsEvent.DEACTIVATE_HOUSE, null)
                )
                .compose(logSingleResult("NETWORK"));
    }

    /**
     * Makes the same remote and local calls as activateHouse; only the analytics event differs.
     */
    public Observable<RHouse> updatePublishedHouse(long houseId) {
        return remoteSource.publishHouse(houseId)
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(localSource::publishHouse)
                .doOnNext(unused -> AppUtils.logAnalyticsEvent(AnalyticsEvent.UPDATE_PUBLISHED_HOUSE, null))
                .compose(logSingleResult("NETWORK"));
    }

    /**
     * Passes the floor first and the name second to addFloor.
     */
    public Observable<RFloor> updateFloor(String name, RFloor floorOld) {
        return localSource.addFloor(floorOld, name);
    }

    /**
     * Streams the house from the model cache as a Flowable instead of from the Realm store.
     */
    public Flowable<RHouse> getHouseStreamById(String houseId) {
        return getHouseStream(houseId);
    }

    private Flowable<RHouse> getHouseStream(String houseId) {
        return this.cache.getHouseObservable(houseId);
    }

    /**
     * Reads selectedHouseId at subscription, finds that floor, takes its first parent house, and
     * keeps it only if it has no address and the user is more than 50 m from its stored
     * coordinates; then the coordinates are updated and true is emitted. When any filter rejects,
     * the stream completes without emitting, never false.
     */
    public Observable<Boolean> checkHouseLocation(Location currentLocation, boolean logAnalytics) {

        return Observable.defer(this::emitSelectedHouseId)
                .flatMap(this::findFloorStream)
                .filter(realisticoFloor -> realisticoFloor.readParentHouses() != null && realisticoFloor.readParentHouses().size() > 0)
                .map(realisticoFloor -> realisticoFloor.readParentHouses().get(0))
                .filter(realisticoHouse -> realisticoHouse != null && TextUtils.isEmpty(realisticoHouse.getAddress()))
                .filter(realisticoHouse -> isMovedBeyondThreshold(currentLocation, logAnalytics, realisticoHouse))
                .flatMap((realisticoHouse) -> updateHouseCoordinates(currentLocation, realisticoHouse));
    }

    /**
     * Writes the current latitude and longitude onto the house by local id, then emits true once
     * the write completes; a failed write is passed on as an error.
     */
    private ObservableSource updateHouseCoordinates(Location currentLocation, RHouse realisticoHouse) {
        return this.localSource.updateHouseLocation(realisticoHouse.getLocalId(), currentLocation.getLatitude(), currentLocation.getLongitude())
                .andThen(Observable.just(true));
    }

    /**
     * Distance stays Float.MAX_VALUE when either stored coordinate is null, so a house without
     * coordinates always counts as moved. For example, 30 m gives false and 80 m gives true; a
     * house with no coordinates logs distance "3.4028235E38".
     */
    private boolean isMovedBeyondThreshold(Location currentLocation, boolean logAnalytics, RHouse realisticoHouse) {
        Location houseLocation = new Location("");
        float distanceMeters = Float.MAX_VALUE;
        if (realisticoHouse.getLatitude() != null && realisticoHouse.getLongitude() != null) {
            houseLocation.setLatitude(realisticoHouse.getLatitude());
            houseLocation.setLongitude(realisticoHouse.getLongitude());
            distanceMeters = houseLocation.distanceTo(currentLocation);
        }

        boolean isMovedBeyondThreshold = distanceMeters > 50f;
        if (logAnalytics && isMovedBeyondThreshold) {
            Map<String, String> attributes = new HashMap<>();
            attributes.put("house_address", realisticoHouse.getAddress());
            // The values are joined with no separator, for example "lat: 1.5long: 2.5".
            attributes.put("new_coordinates", "lat: " + currentLocation.getLatitude() + "long: " + currentLocation.getLongitude());
            attributes.put("distance", Float.toString(distanceMeters));
            // Old coordinates are added only when the latitude is set; a house with no coordinates
            // reaches this point only through the Float.MAX_VALUE default.
            if (realisticoHouse.getLatitude() != null) {
                attributes.put("old_coordinates", "lat: " + realisticoHouse.getLatitude() + "long: " + realisticoHouse.getLongitude());
            }
            // The event name comes from a string resource, so it follows the app's locale
            // resources.
            AppUtils.logEventWithParams(this.context.getString(R.string.properties_user_address_error), attributes);
        }
        return isMovedBeyondThreshold;
    }

    /**
     * Live Realm results of the floors for the given house id.
     */
    public OrderedRealmCollection<RFloor> getFloorsLive(String realisticoHouseId) {
        return localSource.findFloorsByHouse(realisticoHouseId);

    }

    /**
     * Live Realm results of photos filtered by level local id and category slug.
     */
    public OrderedRealmCollection<RPhoto> getPhotosLive(String levelLocalId, String categorySlug) {
        return localSource.findPhotos(levelLocalId, categorySlug);
    }

    /**
     * In bracket mode the first path also becomes the main image, and every path is appended to
     * the bracket list. For example, bracket paths a, b, c give image a and brackets [a, b, c]; a
     * path that is not a bracket replaces the image. While tempPhoto is null, this only logs a
     * warning and returns null.
     */
    public RPhoto updateTempPhoto(String photoLocalPath, boolean isBracket) {
        AppUtils.logCrashlyticsMessage(TAG, "updateTempPhoto");
        if (this.tempPhoto != null) {
            if (isBracket) {
                if (this.tempPhoto.getBracketFileNames().size() == 0) {
                    this.tempPhoto.setImageFileName(photoLocalPath);
                }
                this.tempPhoto.getBracketFileNames().add(photoLocalPath);
            } else {
                this.tempPhoto.setImageFileName(photoLocalPath);
            }
        } else {
            AppUtils.logCrashlyticsMessage(TAG, "WARN: tempPhoto is null");
        }

        return this.tempPhoto;
    }

    /* create Local Photo
    * creates a temp photo with the given category slug*/
    public void createTempPhoto(String categorySlug) {
        // Replaces any earlier temp photo. The bracket lists start empty so that updateTempPhoto
        // can add to them without a null check.
        this.tempPhoto = new RPhoto();
        this.tempPhoto.setLocalStatus(ModelStatus.LOCAL_CREATED);
        this.tempPhoto.setCreated(new Date());
        this.tempPhoto.setModified(new Date());
        this.tempPhoto.setCategorySlug(categorySlug);
        this.tempPhoto.setBracketFileNames(new RealmList<>());
        this.tempPhoto.setBracketPreviewFileNames(new RealmList<>());
    }

    /**
     * Builds a separate photo and leaves tempPhoto untouched. In bracket mode the path goes only
     * into the bracket list and no image file name is set, unlike updateTempPhoto.
     */
    public Observable<RPhoto> createPhoto(String categorySlug, String photoLocalPath, boolean isBracket) {
        return Observable.defer(
                () -> Observable
                        .create((ObservableEmitter<RPhoto> emitter) -> {
                            RPhoto photo = new RPhoto();
                            photo.setLocalStatus(ModelStatus.LOCAL_CREATED);
                            photo.setCreated(new Date());
                            photo.setModified(new Date());
                            photo.setCategorySlug(categorySlug);
                            photo.setBracketFileNames(new RealmList<>());
                            photo.setBracketPreviewFileNames(new RealmList<>());
                            if (isBracket) {
                                photo.getBracketFileNames().add(photoLocalPath);
                            } else {
                                photo.setImageFileName(photoLocalPath);
                            }
                            emitter.onNext(photo);
                            emitter.onComplete();
                        })
                        .subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
        );
    }

    /**
     * Stores the photo under the given parent level through addPhoto.
     */
    public Observable<RPhoto> updatePhoto(String parentLevelLocalId, RPhoto realisticoPhotoObj) {
        return localSource.addPhoto(realisticoPhotoObj, parentLevelLocalId);
    }

    private Observable<RPhoto> findPhotoLocal(String photoLocalId) {
        return localSource.observePhoto(photoLocalId);
    }

    public Observable<RPhoto> findPhoto(String photoLocalId) {
        return findPhotoLocal(photoLocalId)
            .filter(realisticoPhoto -> realisticoPhoto != null);
    }

    /**
     * Each subscription builds a fresh draft RHouse and replaces currentHouse; calling this
     * without subscribing changes nothing.
     */
    public Observable<RHouse> updateHouse(String name, String refid, String address, Double lat, Double lng) {
        return Observable.defer(
                () -> createHouseObservable(name, refid, address, lat, lng));
    }

    /**
     * Deferred so currentHouse is read at subscription; it errors if no draft has been built yet.
     */
    public Observable<RHouse> getCurrentHouse(){
        return Observable.defer(
                this::currentHouseObservable
        );
    }

    /**
     * Emits true only after the local delete completes; a failed delete is passed on as an error.
     */
    public Observable<Boolean> deletePhoto(String photoLocalId) {
        return localSource.deletePhoto(photoLocalId)
                .andThen(Observable.just(true));
    }

    /**
     * Assigns currentHouse before emitting, so any later setFloorCount or setFloorNames works on
     * this instance; floors are left unset here and setFloorCount creates the list.
     */
    private ObservableSource createHouseObservable(String name, String refid, String address, Double lat, Double lng) {
        return Observable
                .create((ObservableEmitter<RHouse> emitter) -> {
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
                .subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Stores the view under the given parent level through addView.
     */
    public Observable<RView> updateView(String parentLevelLocalId, RView viewOld) {
        return localSource.addView(viewOld, parentLevelLocalId);
    }

    /**
     * The argument order changes here: createViewObservable takes the level id first.
     */
    public Observable<RView> createView(String name, String levelLocalId, String categorySlug) {
        return Observable.defer(
                () -> createViewObservable(levelLocalId, name, categorySlug)
        );

    }

    /**
     * The cameraAttributesFileName argument is stored as the view's private image file name.
     */
    public Observable<RView> updateViewLocation(String photoLocalPath, String cameraAttributesFileName, double pitch, double roll) {
        return Observable.defer(
                () -> updateCurrentViewObservable(photoLocalPath, cameraAttributesFileName, pitch, roll)
        );
    }

    /**
     * Builds a separate view and leaves currentView unchanged; only selectedHouseId is updated.
     */
    public Observable<RView> createViewWithLocation(String name, String levelLocalId, String imageFileName, String privateImageFileName, double pitch, double roll, String categorySlug) {
        return Observable.defer(
                () -> emitViewUpdateObservable(levelLocalId, name, imageFileName, privateImageFileName, pitch, roll, categorySlug)
        );
    }

    /**
     * Changes currentView in place and emits that same instance; it errors if no createView
     * subscription has run yet.
     */
    private ObservableSource updateCurrentViewObservable(String photoLocalPath, String cameraAttributesFileName, double pitch, double roll) {
        return Observable
                .create((ObservableEmitter<RView> emitter) -> {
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
                .subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Stores levelLocalId in selectedHouseId, which checkHouseLocation later uses to find the
     * floor, and replaces any earlier currentView.
     */
    private ObservableSource createViewObservable(String levelLocalId, String name, String categorySlug) {
        return Observable
                .create((ObservableEmitter<RView> emitter) -> {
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
                .subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
    }

    private ObservableSource emitViewUpdateObservable(String levelLocalId, String name, String imageFileName, String privateImageFileName, double pitch, double roll, String categorySlug) {
        return Observable
                .create((ObservableEmitter<RView> emitter) -> {
                    // After this check selectedHouseId always equals levelLocalId, as in
                    // createViewObservable, whether or not it was null before.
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
                .subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
    }


    /**
     * Observes one view by local id from the Realm store.
     */
    private Observable<RView> findViewLocal(String viewLocalId) {
        return localSource.observeView(viewLocalId)
                .filter(realisticoView -> realisticoView != null);
    }



    /**
     * Deferred so currentHouse is read when the stream is subscribed.
     */
    public Observable<RHouse> setFloorCount(int count) {
        return Observable.defer(
                () -> setFloorCountObservable(count)
        );
    }

    /**
     * Drops all existing floors of the draft and adds count new unnamed LOCAL_CREATED floors; a
     * count of 0 or less leaves the list empty. For example, count 3 gives three floors that
     * setFloorNames must then name with exactly three names.
     */
    private ObservableSource setFloorCountObservable(int count) {
        return Observable
                .create((ObservableEmitter<RHouse> emitter) -> {
                    if (this.currentHouse != null) {
                        if (this.currentHouse.getFloors() == null) {
                            this.currentHouse.setFloors(new RealmList<RFloor>());
                        }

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
                .subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Observable<RHouse> setFloorNames(List<String> names) {
        return Observable.defer(
                () -> setFloorNamesObservable(names)
        );
    }

    /**
     * Needs a draft house with at least one floor and exactly one name per floor, applied by
     * index. For example, 2 floors with ["Ground", "First"] succeeds, while 3 names or no floors
     * signals an error. A null list throws inside create, and create passes that on as an error.
     */
    private ObservableSource setFloorNamesObservable(List<String> names) {
        return Observable
                .create((ObservableEmitter<RHouse> emitter) -> {
                    if (this.currentHouse != null) {
                        if (this.currentHouse.getFloors() == null) {
                            this.currentHouse.setFloors(new RealmList<>());
                        }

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
                .subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Live Realm results of the views for the given level id.
     */
    public OrderedRealmCollection<RView> getViewsLive(String levelLocalId) {
        return localSource.findViewsByFloor(levelLocalId);

    }

    public Observable<RView> findView(String viewLocalId) {
        return findViewLocal(viewLocalId);
    }

    /**
     * Only switches the zip info response to the main thread; nothing is stored locally.
     */
    public Observable<RZipResponse> fetchZipInfo(long zipId) {
        return remoteSource.getZipInfo(zipId)
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Looks only at the first list the local query emits, so the answer does not change later. It
     * is true when any house has local changes, judged by hasLocalChanges rather than by house
     * status; an empty list gives false.
     */
    public Observable<Boolean> hasDraftHouse() {
        return localSource.observeHouses(null).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .firstElement()
                .toObservable()
                .flatMap(listOfHouses -> {
                    boolean hasDraft = false;
                    for (RHouse houseObj : listOfHouses) {
                        if (houseObj.hasLocalChanges()) {
                            hasDraft = true;
                            break;
                        }
                    }
                    return Observable.just(hasDraft);
                });
    }

    /**
     * Passes the remote speed test result straight through, with no thread switch.
     */
    public Observable<Pair<Integer, Long>> testSpeed() {
        return remoteSource.testSpeed();
    }
}
