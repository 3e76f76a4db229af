package co.galbelor.app.data.datasources.base;

import co.galbelor.app.RealmProvider;
import co.galbelor.app.data.models.RealmBaseModel;

import g.a.r.b.b;
import g.a.r.b.c;
import g.a.r.b.h_2;
import g.a.r.b.l;
import g.a.r.b.m;
import g.a.r.b.s;
import g.a.r.b.t;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

/**
 * Base for Realm-backed data sources. Each operation asks the provider for its Realm again rather
 * than holding one.
 */
public abstract class RealmDataSource {

  protected RealmProvider realmProvider;

  public RealmDataSource(RealmProvider realmProvider) {
    this.realmProvider = realmProvider;
  }

  /**
   * The record is emitted and the stream completed only from the success callback, after the write
   * has run. A failed write goes to onError instead.
   */
  private void insertOrUpdateAsync(final RealmModel record,
                                   final m emitter) {
    realmProvider.getRealm().executeTransactionAsync(realm -> insertOrUpdateModel(record, realm), () -> {
      emitter.onNext(record);
      emitter.onComplete();
    }, emitter::onError);
  }

  /**
   * Writes and emits on the subscribing thread, because insertOrUpdateLazy adds no scheduler. An
   * exception thrown by the write ends the subscribe lambda with no item.
   */
  private void insertOrUpdateSync(final RealmModel record,
                                  final m emitter) {
    Realm realm = realmProvider.getRealm();
    insertOrUpdate(realm, record);
    emitter.onNext(record);
    emitter.onComplete();
  }

  /**
   * Supplies the Realm that every query chain built on realmSingle starts from.
   */
  private void openRealmTransaction(t<Realm> emitter) {
    Realm realm = realmProvider.getRealm();

    if (!realm.isAutoRefresh()) {
      realm.refresh();
    }

    emitter.onSuccess(realm);
  }

  /**
   * Matches on the "localID" field. When nothing matches, the null result fails the instanceof
   * check in safeDelete, so nothing is deleted.
   */
  private void safeDeleteByLocalIdInRealm(Class type, String localId, Realm realm) {

    RealmQuery query = realm.where(type);
    final String LOCAL_ID_KEY = "localID";
    query.equalTo(LOCAL_ID_KEY, localId);

    safeDelete(realm, (RealmModel) query.findFirst());
  }

  private void safeDeleteByLocalIdAsync(final Class type,
                                        final String localId,
                                        final c emitter) {
    realmProvider.getRealm().executeTransactionAsync(realm -> safeDeleteByLocalIdInRealm(type, localId, realm),
        emitter::onComplete,
        emitter::onError);
  }

  /**
   * Only RealmBaseModel records are touched. The boolean from deleteSafely is dropped, so callers
   * cannot tell whether the record stayed.
   */
  private <E extends RealmModel> void safeDelete(Realm realm, E realmObject) {
    if (realmObject instanceof RealmBaseModel) {
      ((RealmBaseModel) realmObject).deleteSafely(realm);
    }
  }

  private <E extends RealmModel> void deleteModel(E realmObject) {
    if (realmObject instanceof RealmBaseModel) {
      ((RealmBaseModel) realmObject).delete();
    }
  }

  /**
   * RealmBaseModel records use their own write logic (RFloor merges into an existing draft). Other
   * models are written directly.
   */
  private <E extends RealmModel> void insertOrUpdate(Realm realm, E realmObject) {
    if (realmObject instanceof RealmBaseModel) {
      ((RealmBaseModel) realmObject).insertOrUpdate(realm);
    } else {
      realm.insertOrUpdate(realmObject);
    }
  }

  protected s<Realm> realmSingle() {
    return s.f(emitter -> openRealmTransaction(emitter));
  }

  /**
   * Safe variant: the model's deleteSafely decides whether the record is kept.
   */
  public <E extends RealmModel> b safeDeleteByLocalIdCompletable(final Class<E> type,
                                                                 final String localId) {
    return b.h(emitter -> safeDeleteByLocalIdAsync(type, localId, emitter))
        .o(g.a.r.a.b.b.b());
  }

  /**
   * Opens a transaction that commitTransactionCompletable is expected to close on the provider's
   * Realm.
   */
  public b beginTransactionCompletable() {
    return b.h(emitter -> beginTransactionAsync(emitter));
  }

  public b commitTransactionCompletable() {
    return b.h(emitter -> commitTransactionAsync(emitter));
  }

  public <E extends RealmModel> b deleteByLocalIdCompletable(final Class<E> type,
                                                             final String localId) {
    return b.h(emitter -> deleteByLocalIdAsync(type, localId, emitter))
        .o(g.a.r.a.b.b.b());
  }

  private void beginTransactionAsync(c emitter) {
    realmProvider.getRealm().beginTransaction();
    emitter.onComplete();
  }

  /**
   * Completes even when the commit call is skipped, so calling it without an open transaction does
   * not fail the stream.
   */
  private void commitTransactionAsync(c emitter) {
    Realm realm = realmProvider.getRealm();

    if (realm.isInTransaction()) {
      realm.commitTransaction();
    }

    emitter.onComplete();
  }

  /**
   * Unconditional variant: the model's delete runs whatever local changes it holds. A missing
   * record means nothing happens.
   */
  private void deleteByLocalIdInRealm(Class type, String localId, Realm realm) {

    RealmQuery query = realm.where(type);
    final String LOCAL_ID_KEY = "localID";
    query.equalTo(LOCAL_ID_KEY, localId);

    deleteModel((RealmModel) query.findFirst());
  }

  private void deleteByLocalIdAsync(final Class type,
                                    final String localId,
                                    final c emitter) {
    realmProvider.getRealm().executeTransactionAsync(realm -> deleteByLocalIdInRealm(type, localId, realm),
        emitter::onComplete,
        emitter::onError
    );
  }

  private void insertOrUpdateModel(RealmModel record, Realm realm) {
    insertOrUpdate(realm, record);
  }

  /**
   * fieldNames and sortOrders are paired by index.
   */
  public <E extends RealmModel> h_2<List<E>> findAllSorted(final Class<E> type,
                                                           final String[] fieldNames,
                                                           final Sort[] sortOrders) {
    return realmSingle()
        .q(realm -> {
          RealmQuery<E> query = realm.where(type);
          query.sort(fieldNames, sortOrders);

          return query.findAllAsync().asFlowable();
        })
        .m(RealmResults::isLoaded)
        .u(LoadedRealmResultsFunction.INSTANCE);
  }

  public <E extends RealmModel> l<E> findFirstByLocalId(final Class<E> type, final String localIdentifier) {
    return realmSingle()
        .q(realm -> {
          RealmQuery query = realm.where(type);
          final String LOCAL_ID_KEY = "localID";
          query.equalTo(LOCAL_ID_KEY, localIdentifier);
          E user = (E) query.findFirstAsync();
          return RealmObject.asFlowable(user);
        })
        .filter(RealmObject::isLoaded)
        .n()
        .x()
        .h0(g.a.r.a.b.b.b());
  }

  public <E extends RealmModel> l<E> findFirstBySlug(final Class<E> type, final String slug) {
    return realmSingle()
        .q(realm -> {
          RealmQuery query = realm.where(type);
          query.equalTo("slug", slug);
          E user = (E) query.findFirstAsync();
          return RealmObject.asFlowable(user);
        })
        .filter(RealmObject::isLoaded)
        .n()
        .x()
        .h0(g.a.r.a.b.b.b());
  }

  /**
   * Adds one condition per remote ID, and an empty array adds none.
   */
  public <E extends RealmModel> l<List<E>> findAllByRemoteIds(final Class<E> type,
                                                              final String remoteIdField,
                                                              final Long[] remoteIds) {
    return realmSingle()
        .p(realm -> {
          RealmQuery<E> query = realm.where(type);
          for (int i = 0; i < remoteIds.length; i++) {
            query.notEqualTo(remoteIdField, remoteIds[i]);
          }

          return hu.akarnokd.rxjava3.bridge.RxJavaBridge.toV3Observable(query.findAllAsync().asFlowable().filter(RealmResults::isLoaded).toObservable());
        })
        .W(LoadedRealmListFunction.INSTANCE)
        .h0(g.a.r.a.b.b.b());
  }

  /**
   * Uses the asynchronous write with callbacks. Compare insertOrUpdateLazy, which writes
   * synchronously when subscribed.
   */
  public <E extends RealmModel> l<E> insertOrUpdateSingle(final E record) {
    return l.<E>k(emitter -> insertOrUpdateAsync(record, emitter)).h0(g.a.r.a.b.b.b());
  }

  public <E extends RealmModel> l<E> insertOrUpdateLazy(final E record) {
    return l.<E>k(emitter -> insertOrUpdateSync(record, emitter));
  }
}
