/*
 * Refreshes one house, named by the worker's input ID, in the background through Rx chains.
 * refreshHouse reads the local house first, and only a house whose localStatus is null gets its
 * remote copy, fetched by its remote ID and written back locally inside a begin/commit
 * transaction. Any other local house is returned as it is. On errors it falls back: an
 * ApiException with status 404 deletes and re-reads the local house, while every other error just
 * re-reads it. createMainWork runs the refresh and keeps only whether it succeeded.
 */
package co.galbelor.app.workers

import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.work.WorkerParameters
import co.galbelor.app.AppUtils
import co.galbelor.app.RealmProvider
import co.galbelor.app.data.datasources.base.ApiException
import co.galbelor.app.data.models.RHouse
import co.galbelor.app.data.repository.LocalModelSource
import co.galbelor.app.data.repository.RemoteModelSource
import co.galbelor.app.util.scheduler.SchedulerProvider
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function

class HouseRefreshWorker(
    context: Context,
    workerParams: WorkerParameters,
    realmManager: RealmProvider,
    schedulerProvider: SchedulerProvider,
    private val localDataSource: LocalModelSource,
    private val remoteDataSource: RemoteModelSource) : RxRealmWorker(context, workerParams, realmManager, schedulerProvider) {


    /**
     * Input-data key read by both validateInputData and createMainWork, so the ID they check and
     * use comes from the same entry.
     */
    val houseIdKey = "HOUSE_ID"

    /***
     * deletes the local house and reads it again, inside a transaction.
     */
    private fun refreshLocalHouseInTransaction(houseId: String): Single<RHouse> {
        return  localDataSource.beginTransaction().andThen(
            localDataSource.deleteHouse(houseId).andThen(
            localDataSource.getHouse(houseId))).flatMap {
            // Committing inside flatMap means the commit runs only after the read emits a house,
            // which is then passed on unchanged.
            localDataSource.commitTransaction().andThen(Single.just(it))
        }
    }

    private fun saveRemoteHouseInTransaction(houseId: String, house: RHouse): Single<RHouse> {
        return localDataSource.beginTransaction().andThen(
            localDataSource.updateHouse(houseId, house)).flatMap {
            // Same commit-then-pass-through pattern: the house emitted by updateHouse becomes the
            // result after the commit completes.
            localDataSource.commitTransaction().andThen(Single.just(it))
        }
    }

    override fun createMainWork(): Completable {

        val houseId = inputData.keyValueMap[houseIdKey] as String
        // The refreshed house is dropped, so the Completable only signals completion or the error
        // from the chain.
        return refreshHouse(houseId).flatMapCompletable { Completable.complete() }
    }

    override fun validateInputData(): Completable {
        return Completable.create {
            val houseId = inputData.keyValueMap[houseIdKey] as String
            // TextUtils.isEmpty is true for both null and "", and either ends validation with an
            // IllegalArgumentException.
            when (TextUtils.isEmpty(houseId)) {
                false -> it.onComplete()
                true -> {
                    Log.e(workerName, "working starting with no house ID")
                    it.onError(IllegalArgumentException())
                }
            }
        }
    }

    fun refreshHouse(houseID: String): Single<RHouse> {
        return localDataSource.getHouse(houseID).flatMap(object : Function<RHouse, SingleSource<out RHouse>> {
            override fun apply(localHouse: RHouse): SingleSource<out RHouse> {
                // A null localStatus is the only case that reaches the remote source; any status
                // value keeps the local copy.
                if (localHouse.localStatus == null) {
                    return remoteDataSource.getHouse(localHouse.remoteID).flatMap {
                        remoteHouse ->
                        // The remote house is given the local ID, as HouseSyncWorker does, so the
                        // update reads back the same local record.
                        remoteHouse.setLocalID(houseID)
                        saveRemoteHouseInTransaction(houseID, remoteHouse)
                    }
                } else {
                    return Single.just(localHouse)
                }
            }
        }).onErrorResumeNext{
            if (it !is ApiException){
                localDataSource.getHouse(houseID)
            } else {
                // For example, a remote lookup failing with statusCode 404 takes the
                // delete-and-reread path, while a 500 just re-reads the local house.
                when (it.statusCode){
                    404 -> {
                        refreshLocalHouseInTransaction(houseID)
                    } else ->{
                        localDataSource.getHouse(houseID)
                    }
                }
            }
        }
    }

    override fun onStopped() {
        super.onStopped()
        // Runs after the base class handles the stop and records the event under this worker's
        // name.
        AppUtils.logCrashlyticsMessage(workerName, "Work stopped")
    }


}
