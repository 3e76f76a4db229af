/*
 * Base for Realm-backed data sources. Reads run against the provider's shared realm, which is
 * refreshed first so queries see the latest committed data. Write helpers change managed objects
 * in place, and Realm only allows that inside a write transaction opened with beginTransaction and
 * closed with commitTransaction.
 */
package co.galbelor.app.data.datasources.base

import co.galbelor.app.RealmProvider
import co.galbelor.app.data.models.BaseModel
import co.galbelor.app.data.models.ModelStatus
import co.galbelor.app.data.models.RealmBaseModel
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.realm.Realm
import io.realm.RealmObject
import java.util.NoSuchElementException

abstract class RealmDataSource2 protected constructor(val realmManager: RealmProvider) {

    /**
     * Commits the transaction opened by beginTransaction; Realm throws if no transaction is open.
     */
    open fun commitTransaction(): Completable {
        return Completable.create { emitter ->
            realmManager.realm.commitTransaction()
            emitter.onComplete()
        }
    }

    /**
     * Each query helper starts from this, so it reads the latest state of the shared realm.
     */
    private fun refreshedRealm(): Single<Realm> {
        return Single.create { emitter ->
            val realm = realmManager.realm
            // refresh is not allowed inside a transaction or on a closed realm
            if (!realm.isInTransaction && !realm.isClosed()) {
                realm.refresh()
            }
            emitter.onSuccess(realm)
        }
    }

    open fun beginTransaction(): Completable {
        return Completable.create { emitter ->
            realmManager.realm.beginTransaction()
            emitter.onComplete()
        }
    }

    protected fun <R : RealmObject> findFirst(clazz: Class<R>, fieldName: String, value: String): Single<R> {
        return refreshedRealm().map { realm ->
            val realmResults = realm.where(clazz).equalTo(fieldName, value)
            val out = realmResults.findFirst()
            // An object that is absent or no longer valid fails the Single with
            // NoSuchElementException instead of being emitted.
            if (out == null || !RealmObject.isValid(out)) throw NoSuchElementException()
            out
        }
    }

    protected fun <R : RealmObject> findAll(clazz: Class<R>, fieldName: String, value: String): Flowable<R> {
        return refreshedRealm().flatMapPublisher { realm ->
            val realmResults = realm.where(clazz).equalTo(fieldName, value)
            val iterator = realmResults.findAll()
            // The results flowable emits again after each change; unloaded emissions are filtered
            // out and each loaded set is flattened into single objects, so the same items repeat
            // after every change.
            iterator.asFlowable()
        }.filter { iterator -> iterator.isLoaded }
                .flatMap { iterator ->
                    Flowable.fromIterable(iterator)
                }
    }

    protected fun <R> deleteByLocalId(clazz: Class<R>, localId: String): Completable where R : RealmObject, R : BaseModel {
        return findFirst(clazz, "localID", localId).flatMapCompletable { result ->
            if (!result.hasLocalChanges()) {
                RealmObject.deleteFromRealm(result)
            } else if (result.localStatus != ModelStatus.LOCAL_CREATED) {
                result.localStatus = ModelStatus.LOCAL_CREATED
                result.setRemoteId(-1L)
            }
            Completable.complete()
        }
    }

    protected fun <T : BaseModel, R> updateByLocalId(clazz: Class<R>, localId: String, remoteModel: T): Single<R> where R : RealmObject, R : RealmBaseModel<T> {
        return findFirst(clazz, "localID", localId)
                .flatMapCompletable { realmResult ->
                    realmResult.copyFrom(remoteModel)
                    Completable.complete()
                }
                .andThen(findFirst(clazz, "localID", remoteModel.localId))
    }
}
