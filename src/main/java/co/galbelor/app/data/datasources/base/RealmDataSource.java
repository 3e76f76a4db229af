/*
 * Wraps Realm reads, writes and deletes in RxJava types, taking a Realm from realmProvider for
 * each operation. Reads start from realmSingle, which refreshes the Realm, then run async queries
 * and drop results until they are loaded. Writes run either inside executeTransactionAsync or, for
 * insertOrUpdateLazy, directly on a Realm whose transaction the caller opens with
 * beginTransactionCompletable and closes with commitTransactionCompletable. Models implementing
 * RealmBaseModel supply their own insert and delete logic, and other models fall back to Realm's.
 */
package co.galbelor.app.data.datasources.base;

import co.galbelor.app.RealmProvider;
import co.galbelor.app.data.models.RealmBaseModel;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

public abstract class RealmDataSource {

  protected RealmProvider realmProvider;

  public RealmDataSource(RealmProvider realmProvider) {
    this.realmProvider = realmProvider;
  }

  /**
   * Writes in a background transaction and emits the same record once it commits, then completes;
   * if the transaction fails, onError is called and nothing is emitted.
   */
  private void insertOrUpdateAsync(final RealmModel record,
                                   final ObservableEmitter emitter) {
    realmProvider.getRealm().executeTransactionAsync(realm -> insertOrUpdateModel(record, realm), () -> {
      emitter.onNext(record);
      emitter.onComplete();
    }, emitter::onError);
  }

  /**
   * Writes on the calling thread without opening a transaction, so the Realm must already be in a
   * write transaction, because Realm rejects writes outside one.
   */
  private void insertOrUpdateSync(final RealmModel record,
                                  final ObservableEmitter emitter) {
    Realm realm = realmProvider.getRealm();
    insertOrUpdate(realm, record);
    emitter.onNext(record);
    emitter.onComplete();
  }

  /**
   * Without auto-refresh the Realm would keep an older snapshot, so it is refreshed before queries
   * get it.
   */
  private void openRealmTransaction(SingleEmitter<Realm> emitter) {
    Realm realm = realmProvider.getRealm();

    if (!realm.isAutoRefresh()) {
      realm.refresh();
    }

    emitter.onSuccess(realm);
  }

  /**
   * findFirst returns null when no row has this localID, and safeDelete then does nothing because
   * null fails its instanceof check.
   */
  private void safeDeleteByLocalIdInRealm(Class type, String localId, Realm realm) {

    RealmQuery query = realm.where(type);
    final String LOCAL_ID_KEY = "localID";
    query.equalTo(LOCAL_ID_KEY, localId);

    safeDelete(realm, (RealmModel) query.findFirst());
  }

  private void safeDeleteByLocalIdAsync(final Class type,
                                        final String localId,
                                        final CompletableEmitter emitter) {
    realmProvider.getRealm().executeTransactionAsync(realm -> safeDeleteByLocalIdInRealm(type, localId, realm),
        emitter::onComplete,
        emitter::onError);
  }

  /**
   * Only RealmBaseModel rows are removed, through their deleteSafely, which may keep rows that
   * have local changes; other models are left in place.
   */
  private <E extends RealmModel> void safeDelete(Realm realm, E realmObject) {
    if (realmObject instanceof RealmBaseModel) {
      ((RealmBaseModel) realmObject).deleteSafely(realm);
    }
  }

  /**
   * Unlike safeDelete, this calls delete directly and removes the row whatever its local changes.
   */
  private <E extends RealmModel> void deleteModel(E realmObject) {
    if (realmObject instanceof RealmBaseModel) {
      ((RealmBaseModel) realmObject).delete();
    }
  }

  /**
   * Models with their own insertOrUpdate decide how to merge with stored rows; plain models go
   * through Realm's insertOrUpdate.
   */
  private <E extends RealmModel> void insertOrUpdate(Realm realm, E realmObject) {
    if (realmObject instanceof RealmBaseModel) {
      ((RealmBaseModel) realmObject).insertOrUpdate(realm);
    } else {
      realm.insertOrUpdate(realmObject);
    }
  }

  protected Single<Realm> realmSingle() {
    return Single.create(emitter -> openRealmTransaction(emitter));
  }

  public <E extends RealmModel> Completable safeDeleteByLocalIdCompletable(final Class<E> type,
                                                                 final String localId) {
    // Realm's async transactions need a Looper thread, so subscription is moved to the main
    // thread.
    return Completable.create(emitter -> safeDeleteByLocalIdAsync(type, localId, emitter))
        .subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
  }

  /**
   * Opens a write transaction on the subscribing thread; it must be paired with
   * commitTransactionCompletable, and insertOrUpdateLazy writes go in between.
   */
  public Completable beginTransactionCompletable() {
    return Completable.create(emitter -> beginTransactionAsync(emitter));
  }

  public Completable commitTransactionCompletable() {
    return Completable.create(emitter -> commitTransactionAsync(emitter));
  }

  public <E extends RealmModel> Completable deleteByLocalIdCompletable(final Class<E> type,
                                                             final String localId) {
    return Completable.create(emitter -> deleteByLocalIdAsync(type, localId, emitter))
        .subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
  }

  private void beginTransactionAsync(CompletableEmitter emitter) {
    realmProvider.getRealm().beginTransaction();
    emitter.onComplete();
  }

  private void commitTransactionAsync(CompletableEmitter emitter) {
    Realm realm = realmProvider.getRealm();

    // Commits only when a transaction is open, so committing without a prior begin just completes.
    if (realm.isInTransaction()) {
      realm.commitTransaction();
    }

    emitter.onComplete();
  }

  private void deleteByLocalIdInRealm(Class type, String localId, Realm realm) {

    RealmQuery query = realm.where(type);
    final String LOCAL_ID_KEY = "localID";
    query.equalTo(LOCAL_ID_KEY, localId);

    deleteModel((RealmModel) query.findFirst());
  }

  private void deleteByLocalIdAsync(final Class type,
                                    final String localId,
                                    final CompletableEmitter emitter) {
    realmProvider.getRealm().executeTransactionAsync(realm -> deleteByLocalIdInRealm(type, localId, realm),
        emitter::onComplete,
        emitter::onError
    );
  }

  private void insertOrUpdateModel(RealmModel record, Realm realm) {
    insertOrUpdate(realm, record);
  }

  /**
   * fieldNames and sortOrders are matched by index and should have the same length; the Flowable
   * stays open and emits the whole sorted list again after each change to that type.
   */
  public <E extends RealmModel> Flowable<List<E>> findAllSorted(final Class<E> type,
                                                           final String[] fieldNames,
                                                           final Sort[] sortOrders) {
    return realmSingle()
        .flatMapPublisher(realm -> {
          RealmQuery<E> query = realm.where(type);
          query.sort(fieldNames, sortOrders);

          // findAllAsync first emits results that are not yet loaded; the filter below drops them,
          // and the map only casts.
          return query.findAllAsync().asFlowable();
        })
        .filter(RealmResults::isLoaded)
        .map(LoadedRealmResultsFunction.INSTANCE);
  }

  /**
   * Emits the first loaded object whose localID matches, then completes because firstElement stops
   * after one value; later changes are not delivered.
   */
  public <E extends RealmModel> Observable<E> findFirstByLocalId(final Class<E> type, final String localIdentifier) {
    return realmSingle()
        .flatMapPublisher(realm -> {
          RealmQuery query = realm.where(type);
          final String LOCAL_ID_KEY = "localID";
          query.equalTo(LOCAL_ID_KEY, localIdentifier);
          E user = (E) query.findFirstAsync();
          return RealmObject.asFlowable(user);
        })
        .filter(RealmObject::isLoaded)
        .firstElement()
        .toObservable()
        .subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
  }

  /**
   * Same flow as findFirstByLocalId, but matches on the slug field.
   */
  public <E extends RealmModel> Observable<E> findFirstBySlug(final Class<E> type, final String slug) {
    return realmSingle()
        .flatMapPublisher(realm -> {
          RealmQuery query = realm.where(type);
          query.equalTo("slug", slug);
          E user = (E) query.findFirstAsync();
          return RealmObject.asFlowable(user);
        })
        .filter(RealmObject::isLoaded)
        .firstElement()
        .toObservable()
        .subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
  }

  /**
   * Finds the rows whose remote ID is none of the given ones: adds one notEqualTo condition per
   * remote ID, and an empty array adds none.
   */
  public <E extends RealmModel> Observable<List<E>> findAllExceptRemoteIds(final Class<E> type,
                                                              final String remoteIdField,
                                                              final Long[] remoteIds) {
    // Unlike the find-first methods, this keeps emitting a fresh list after each change.
    return realmSingle()
        .flatMapObservable(realm -> {
          RealmQuery<E> query = realm.where(type);
          for (int i = 0; i < remoteIds.length; i++) {
            query.notEqualTo(remoteIdField, remoteIds[i]);
          }

          // The Realm stream is converted to an RxJava 3 Observable through RxJavaBridge after
          // unloaded results are filtered out.
          return hu.akarnokd.rxjava3.bridge.RxJavaBridge.toV3Observable(query.findAllAsync().asFlowable().filter(RealmResults::isLoaded).toObservable());
        })
        .map(LoadedRealmListFunction.INSTANCE)
        .subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
  }

  /**
   * The record comes back as the only item once the background transaction commits.
   */
  public <E extends RealmModel> Observable<E> insertOrUpdateSingle(final E record) {
    return Observable.<E>create(emitter -> insertOrUpdateAsync(record, emitter)).subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
  }

  /**
   * Nothing runs until subscription; the write then happens on the subscribing thread, inside the
   * transaction the caller opened.
   */
  public <E extends RealmModel> Observable<E> insertOrUpdateLazy(final E record) {
    return Observable.<E>create(emitter -> insertOrUpdateSync(record, emitter));
  }
}
