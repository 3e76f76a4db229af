/*
 * Runs in the background to upload one local floor to the remote API and store the server's answer
 * locally. validateInputData rejects work without a floor id, and createMainWork runs syncFloor
 * and discards the floor it emits. syncFloor reads the floor, builds a request from its name and
 * its first parent house's remote id, and posts it. It then gives the response the local id and
 * saves it inside a transaction.
 */
package co.galbelor.app.workers

import android.content.Context
import android.text.TextUtils
import android.util.Log

import androidx.work.WorkerParameters

import co.galbelor.app.AppUtils
import co.galbelor.app.RealmProvider
import co.galbelor.app.data.models.RFloor
import co.galbelor.app.data.models.request.RFloorRequest
import co.galbelor.app.data.repository.LocalModelSource
import co.galbelor.app.data.repository.RemoteModelSource
import co.galbelor.app.util.scheduler.SchedulerProvider

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

class FloorSyncWorker(
    context: Context,
    workerParams: WorkerParameters,
    realmManager: RealmProvider,
    schedulerProvider: SchedulerProvider,
    private val localDataSource: LocalModelSource,
    private val remoteDataSource: RemoteModelSource
    ) : RxRealmWorker(context, workerParams, realmManager, schedulerProvider) {

    /**
     * Input-data key for the floor id. The optional "levels" flag is read with a literal key.
     */
    val floorIdKey = "FLOOR_ID"

    override fun validateInputData(): Completable {
        return Completable.create {
            val inputData = inputData.keyValueMap
            // A missing key makes this cast throw. Completable.create turns that into an error,
            // just like the empty-id case.
            val floorId = inputData[floorIdKey] as String

            if (TextUtils.isEmpty(floorId)) {
                Log.e(workerName, "working starting with no floor ID")
                it.onError(IllegalArgumentException())
            } else {
                it.onComplete()
            }
        }
    }

    override fun createMainWork(): Completable {
        // get parameters from input data
        val inputData = inputData.keyValueMap
        val floorId = inputData[floorIdKey] as String
        // Defaults to false when the key is absent or not set.
        val isLevels = inputData["levels"] as Boolean? ?: false

        // Only completion matters here. An error anywhere in syncFloor fails the work.
        return syncFloor(floorId, isLevels)
            .flatMapCompletable { Completable.complete() }
    }

    override fun onStopped() {
        super.onStopped()

        AppUtils.logCrashlyticsMessage(workerName, "Work stopped")
    }

    /**
     * Sync the passed floor with remote
     *
     * @param floorID id for floor to sync with remote
     */
    fun syncFloor(floorID: String, isLevels: Boolean): Single<RFloor> {
        // Each step runs only if the previous one succeeded. Any failure skips doOnSuccess and is
        // logged to Crashlytics.
        return localDataSource
            .getFloor(floorID)
            .flatMap { createFloorRequest(it) }
            .flatMap { remoteDataSource.createFloor(it) }
            .flatMap {
                // The response is given the local id before it overwrites the local record stored
                // under that id.
                it.writeLocalId(floorID)
                updateLocalFloor(floorID, it)
            }
            .doOnSuccess { onFloorUpdated(it) }
            .doOnError { AppUtils.logCrashlyticsMessage(workerName, "do on error: ${it.localizedMessage}") }
    }

    /**
     * Create request model to sync floor with remote api
     */
    private fun createFloorRequest(floor: RFloor): Single<RFloorRequest> {
        return Single.create {
            // With no first parent house, this emits an error instead of a request.
            val parentHouses = floor.readParentHouses()

            parentHouses.first()
                ?.let {RFloorRequest(floor.readName(), it.remoteID) }
                ?.let { houseRequest -> it.onSuccess(houseRequest) }
                ?: it.onError(Throwable("Floor have NOT parent house"))
        }
    }

    /**
     * Update the local floor model from the passed floor id with the passed floor
     */
    private fun updateLocalFloor(floorId: String, floor: RFloor): Single<RFloor> {
        // The commit is chained after updateFloor, so it is issued only when the update succeeds.
        return localDataSource.beginTransaction()
            .andThen(localDataSource.updateFloor(floorId, floor))
            .flatMap { localDataSource.commitTransaction().andThen(Single.just(it)) }
    }

    private fun onFloorUpdated(floor: RFloor) {
    }

}
