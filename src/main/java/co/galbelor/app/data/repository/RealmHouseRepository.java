/*
 * Keeps houses, floors, views, photos and categories in Realm and reads them back. Read methods
 * return live query results: categories sorted by order ascending, the rest mostly by modified
 * descending. Parent links are queried through the parentHouses and parentFloors paths. Each add
 * method wraps an async Realm transaction in an Observable subscribed on the Android main thread.
 * That thread owns the Realm, and the transaction's callbacks return to it. Single-record lookups
 * and deletes go through RealmDataSource helpers.
 */
package co.galbelor.app.data.repository;

import android.text.TextUtils;

import co.galbelor.app.RealmProvider;
import co.galbelor.app.data.datasources.base.RealmDataSource;
import co.galbelor.app.data.models.RCategory;
import co.galbelor.app.data.models.RFloor;
import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.data.models.RPhoto;
import co.galbelor.app.data.models.RView;

import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

import io.realm.Case;
import io.realm.OrderedRealmCollection;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RealmHouseRepository extends RealmDataSource {

    public RealmHouseRepository(RealmProvider realmProvider) {
        super(realmProvider);
    }

    /**
     * Results are live and bound to the provider's Realm, so they must be read on the thread that
     * owns it.
     */
    public OrderedRealmCollection<RCategory> getCategories() {
        RealmQuery<RCategory> query = realmProvider.getRealm().where(RCategory.class);
        query.sort(new String[]{"order"}, new Sort[]{Sort.ASCENDING});
        return query.findAll();
    }

    /**
     * Delegates to the base findFirstBySlug, which builds the Observable.
     */
    public Observable<RCategory> observeCategory(String slug) {
        return findFirstBySlug(RCategory.class, slug);
    }

    public RCategory findCategoryBySlug(String slug) {
        RealmQuery<RCategory> query = realmProvider.getRealm().where(RCategory.class);
        query.equalTo("slug", slug);
        return query.findFirst();
    }

    /**
     * parentFloors is queried from the view side, so only views attached to that floor match,
     * newest modified first.
     */
    public OrderedRealmCollection<RView> findViewsByFloor(String floorLocalId) {
        RealmQuery<RView> query = realmProvider.getRealm()
                .where(RView.class)
                .equalTo("parentFloors.localID", floorLocalId);

        query.sort(new String[]{"modified"}, new Sort[]{Sort.DESCENDING});
        return query.findAll();
    }

    /**
     * Observable.create delays the insert until subscription, and subscribeOn starts the
     * transaction from the main-thread Realm.
     */
    private Observable<RFloor> saveFloor(RFloor floor, String houseLocalId) {
        return Observable.<RFloor>create(emitter -> insertFloor(houseLocalId, floor, emitter))
                .subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
    }

    private Observable<RPhoto> savePhoto(RPhoto photo, String houseLocalId) {
        return Observable.<RPhoto>create(emitter -> insertPhoto(houseLocalId, photo, emitter))
                .subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
    }

    private Observable<RView> saveView(RView view, String floorLocalId) {
        return Observable.<RView>create(emitter -> insertView(floorLocalId, view, emitter))
                .subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Looks up the house inside the transaction. Only when the house is found and valid is the
     * floor added to its list and the house's modified time updated. onNext sends the floor
     * argument from inside the transaction whether or not a house matched. onComplete comes only
     * after the commit succeeds.
     */
    private void insertFloor(String houseLocalId, RFloor floor, ObservableEmitter emitter) {
        realmProvider.getRealm()
                .executeTransactionAsync(realm -> {
                    RealmQuery<RHouse> query = realm.where(RHouse.class);
                    query.equalTo("localID", houseLocalId);
                    RHouse house = query.findFirst();
                    if (house != null && house.isValid()) {
                        floor.setRemoteId(-1L);

                        house.getFloors().add(floor);
                        // Updating modified moves the house to the front of lists sorted by
                        // modified descending, such as findHousesByQuery.
                        house.setModified(new Date());
                    }

                    emitter.onNext(floor);
                },
                        emitter::onComplete,
                        emitter::onError);
    }

    /**
     * Adds the photo the same way insertFloor adds a floor. It emits nothing inside the
     * transaction and waits for the success callback, so emitPhoto can read back the stored
     * record.
     */
    private void insertPhoto(String houseLocalId, RPhoto photo, ObservableEmitter emitter) {
        realmProvider.getRealm()
                .executeTransactionAsync(realm -> {
                    RealmQuery<RHouse> query = realm.where(RHouse.class);
                    query.equalTo("localID", houseLocalId);
                    RHouse house = query.findFirst();
                    if (house != null && house.isValid()) {
                        photo.setRemoteId(-1L);

                        house.getPhotos().add(photo);
                        house.setModified(new Date());
                    }
                },
                        // onSuccess
                        () -> emitPhoto(emitter, photo),
                        emitter::onError);
    }

    /**
     * This runs in the transaction's success callback. If no house matched, no photo was stored,
     * and a NullPointerException is passed to onError.
     */
    private void emitPhoto(ObservableEmitter emitter, RPhoto photo) {
        // The success callback runs on the thread that started the transaction, so the provider's
        // Realm there already sees the committed photo.
        RealmQuery<RPhoto> query = realmProvider.getRealm().where(RPhoto.class);
        query.equalTo("localID", photo.getLocalId());
        RPhoto storedPhoto = query.findFirst();
        if (storedPhoto == null) {
            emitter.onError(new NullPointerException("storedPhoto"));
            return;
        }
        emitter.onNext(storedPhoto);
        emitter.onComplete();
    }

    /**
     * Looks up the target floor by localID, and the owning house through its floors list, in the
     * same transaction. The view is added only when the floor exists. The house's modified time
     * changes only if a house also contains that floor. onNext and onComplete behave as in
     * insertFloor.
     */
    private void insertView(String floorLocalId, RView view, ObservableEmitter emitter) {
        realmProvider.getRealm()
                .executeTransactionAsync(realm -> {
                    RealmQuery<RFloor> query = realm.where(RFloor.class);
                    query.equalTo("localID", floorLocalId);
                    RFloor floor = query.findFirst();

                    RealmQuery<RHouse> houseQuery = realm.where(RHouse.class);
                    // A floor that belongs to no house leaves house null, so only the floor's date
                    // is updated.
                    houseQuery.equalTo("floors.localID", floorLocalId);
                    RHouse house = houseQuery.findFirst();
                    if (floor != null && floor.isValid()) {
                        view.setRemoteId(-1L);

                        floor.readViews().add(view);
                        floor.setModified(new Date());
                        if (house != null && house.isValid()) {
                            house.setModified(new Date());
                        }
                    }

                    emitter.onNext(view);
                },
                        emitter::onComplete,
                        emitter::onError);
    }

    /**
     * All four deletes run in one transaction, so either every class is emptied or, on failure,
     * none is. Categories are kept.
     */
    private void deleteAllRecords(CompletableEmitter emitter) {
        realmProvider.getRealm()
                .executeTransactionAsync(realm -> {
                    realm.delete(RHouse.class);
                    realm.delete(RFloor.class);
                    realm.delete(RView.class);
                    realm.delete(RPhoto.class);
                },
                        emitter::onComplete,
                        emitter::onError);
    }

    /**
     * Nothing is written until the returned Observable is subscribed.
     */
    public Observable<RFloor> addFloor(RFloor floor, String houseLocalId) {
        return saveFloor(floor, houseLocalId);
    }

    public Observable<RPhoto> addPhoto(RPhoto photo, String houseLocalId) {
        return savePhoto(photo, houseLocalId);
    }

    public Observable<RView> addView(RView view, String floorLocalId) {
        return saveView(view, floorLocalId);
    }

    /**
     * Removes all houses, floors, views and photos from the local storage
     */
    public io.reactivex.rxjava3.core.Completable clearDatabase() {
        return io.reactivex.rxjava3.core.Completable.create(emitter -> deleteAllRecords(emitter))
                .subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
    }

    public io.reactivex.rxjava3.core.Completable deletePhoto(String localId) {
        return deleteByLocalIdCompletable(RPhoto.class, localId);
    }

    public Observable<RFloor> observeFloor(String localId) {
        return findFirstByLocalId(RFloor.class, localId);
    }

    /**
     * Matches floors through their parentHouses link and returns the newest modified first.
     */
    public OrderedRealmCollection<RFloor> findFloorsByHouse(String houseLocalId) {
        RealmQuery<RFloor> query = realmProvider.getRealm()
                .where(RFloor.class)
                .equalTo("parentHouses.localID", houseLocalId);

        query.sort(new String[]{"modified"}, new Sort[]{Sort.DESCENDING});
        return query.findAll();
    }

    public Observable<RHouse> observeHouse(String localId) {
        return findFirstByLocalId(RHouse.class, localId);
    }

    /**
     * Emits the full house list from the base findAllSorted, newest created first.
     */
    public Flowable<List<RHouse>> observeHouses(Map<String, Object> params) {
        String[] fields = new String[]{"created"};
        return findAllSorted(RHouse.class, fields, new Sort[]{Sort.DESCENDING});
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, and then every house is returned. Otherwise a
     * house matches when its name or ref contains the text, ignoring case. For example, "oak"
     * matches the name "Oakwood" or the ref "OAK-12".
     */
    public OrderedRealmCollection<RHouse> findHousesByQuery(String query) {
        RealmQuery<RHouse> realmQuery = realmProvider.getRealm().where(RHouse.class);
        if (!TextUtils.isEmpty(query)) {
            Case caseSensitivity = Case.INSENSITIVE;
            realmQuery.contains("name", query, caseSensitivity);
            realmQuery.or();
            realmQuery.contains("ref", query, caseSensitivity);
        }
        realmQuery.sort(new String[]{"modified"}, new Sort[]{Sort.DESCENDING});
        return realmQuery.findAll();
    }

    public Observable<RPhoto> observePhoto(String localId) {
        return findFirstByLocalId(RPhoto.class, localId);
    }

    /**
     * A null slug returns every photo of the house. A non-null slug adds a second condition,
     * combined with AND, so "kitchen" keeps only that category's photos.
     */
    public OrderedRealmCollection<RPhoto> findPhotos(String houseLocalId, String categorySlug) {
        RealmQuery<RPhoto> query = realmProvider.getRealm().where(RPhoto.class);
        query.equalTo("parentHouses.localID", houseLocalId);
        if (categorySlug != null) {
            query.equalTo("categorySlug", categorySlug);
        }

        query.sort(new String[]{"modified"}, new Sort[]{Sort.DESCENDING});
        return query.findAll();
    }

    /**
     * Uses the base safeDeleteByLocalIdCompletable, while deletePhoto uses
     * deleteByLocalIdCompletable.
     */
    public io.reactivex.rxjava3.core.Completable deleteHouse(String localId) {
        return safeDeleteByLocalIdCompletable(RHouse.class, localId);
    }

    /**
     * Only stores the given house locally through the base helper. The server call is
     * RemoteHouseDataSource.publishHouse.
     */
    public Observable<RHouse> publishHouse(RHouse house) {
        return insertOrUpdateSingle(house);
    }

    /**
     * Stores the house through the base insertOrUpdateLazy, a different helper from publishHouse.
     */
    public Observable<RHouse> unpublishHouse(RHouse house) {
        return insertOrUpdateLazy(house);
    }

    /**
     * No scheduler is applied here, so the subscribing thread must own a Realm that can run async
     * transaction callbacks, such as the main thread.
     */
    public io.reactivex.rxjava3.core.Completable updateHouseLocation(String houseLocalId, double lat, double lng) {
        return io.reactivex.rxjava3.core.Completable.create(emitter -> writeHouseLocation(houseLocalId, lat, lng, emitter));
    }

    private void writeHouseLocation(String houseLocalId, double lat, double lng, CompletableEmitter emitter) {
        realmProvider.getRealm()
                .executeTransactionAsync(realm -> {
                    RealmQuery<RHouse> query = realm.where(RHouse.class);
                    query.equalTo("localID", houseLocalId);
                    RHouse house = query.findFirst();
                    // If no house has that localID, findFirst returns null and this setter throws.
                    // The transaction is then aborted and the exception reaches the emitter's
                    // onError.
                    house.setLatitude(lat);
                    house.setLongitude(lng);
                },
                        emitter::onComplete,
                        emitter::onError);
    }

    public Observable<RView> observeView(String localId) {
        return findFirstByLocalId(RView.class, localId);
    }
}
