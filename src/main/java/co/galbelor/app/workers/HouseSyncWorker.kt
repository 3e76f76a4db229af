/*
 * Uploads a house that exists only on the device to the server and stores the server's copy
 * locally, as a background job. createMainWork reads the house ID and an optional levels flag from
 * the input data and hands them to syncHouse. Only a house whose status is LOCAL_CREATED goes
 * through the whole chain: build the request, create it remotely, save the response in a
 * transaction, send analytics, patch the saved ref, then queue floor uploads. A house in any other
 * status is returned unchanged, so running the job again on an uploaded house does nothing. The
 * base worker runs validateInputData before any of this.
 */
package co.galbelor.app.workers

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import co.galbelor.app.AppUtils
import co.galbelor.app.RealmProvider
import co.galbelor.app.data.datasources.base.ApiException
import co.galbelor.app.data.models.ModelStatus
import co.galbelor.app.data.models.RHouse
import co.galbelor.app.data.models.RefError
import co.galbelor.app.data.models.request.RHouseRequest
import co.galbelor.app.data.repository.LocalModelSource
import co.galbelor.app.data.repository.RemoteModelSource
import co.galbelor.app.util.AnalyticsEvent
import co.galbelor.app.util.NumberUtils
import co.galbelor.app.util.scheduler.SchedulerProvider
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import java.util.Calendar
import java.util.HashMap

class HouseSyncWorker(context: Context,
                      workerParams: WorkerParameters,
                      realmManager: RealmProvider,
                      schedulerProvider: SchedulerProvider,
                      private val localDataSource: LocalModelSource,
                      private val remoteDataSource: RemoteModelSource
): RxRealmWorker(context, workerParams, realmManager, schedulerProvider) {

    val houseIdKey = "HOUSE_ID"
    private val floorIdKey = "FLOOR_ID"

    override fun validateInputData(): Completable = Completable.create { emitter ->
        val houseId = inputData.keyValueMap[houseIdKey] as String
        if (!TextUtils.isEmpty(houseId))   {
            emitter.onComplete()
        } else {
            Log.e(workerName, "$workerName working starting with no house ID")
            emitter.onError(IllegalArgumentException())
        }
    }

    override fun onStopped() {
        super.onStopped()
        AppUtils.logCrashlyticsMessage(workerName,"$workerName Work stopped")
    }

    override fun createMainWork(): Completable {
        val houseID = inputData.keyValueMap[houseIdKey] as String
        // A missing "levels" entry counts as false. This key has to match the one enqueueFloorSync
        // passes on to each floor job.
        val levels = inputData.keyValueMap["levels"] as Boolean? ?: false
        // The synced house is dropped here; only success or error reaches the base worker.
        return syncHouse(houseID, levels).flatMapCompletable {
            Completable.complete()
        }
    }

    fun syncHouse(houseID: String, levels: Boolean): Single<RHouse> {
        return localDataSource.getHouse(houseID)
                .flatMap {
                    // Only houses never sent to the server are uploaded. A null house or any other
                    // status passes through untouched.
                    if (it != null && it.localStatus == ModelStatus.LOCAL_CREATED) {
                        // The ref is read now, before saveHouseLocally replaces the local record
                        // with the server response, so patchHouse gets the value the device had.
                        // An empty ref later skips the patch.
                        val ref = it.ref ?: ""
                        buildHouseRequest(it)
                                .flatMap {houseRequest ->
                                    AppUtils.logCrashlyticsMessage(workerName,"$workerName calling create house api")
                                    remoteDataSource.createHouse(houseRequest)
                                }
                                .flatMap {houseResponse ->
                                    AppUtils.logCrashlyticsMessage(workerName,"$workerName update house data")
                                    // The response carries the local ID so that updateHouse writes
                                    // to the existing local record.
                                    houseResponse.setLocalID(houseID)
                                    saveHouseLocally(houseID, houseResponse)
                                }
                                .doOnSuccess { house ->
                                    sendNewHouseAnalytics(house)
                                }
                                .flatMap { patchHouse(it, ref) }
                                .flatMap {
                                    // Floor jobs are queued only after the house has been created,
                                    // saved and patched.
                                    enqueueFloorSync(it, levels)
                                    Single.just(it)
                                }
                    } else {
                        Single.just(it)
                    }
                }
                .doOnError {
                    AppUtils.logCrashlyticsMessage(workerName,"$workerName do on error: ${it.localizedMessage}")
                }
    }

    private fun buildHouseRequest(model: RHouse): Single<RHouseRequest> =
            Single.create { emitter ->
                val lat = model.latitude?.let { NumberUtils.round(it, 6) }
                val lon = model.longitude?.let { NumberUtils.round(it, 6) }
                val houseRequest = RHouseRequest(model.name, "", model.address, lat, lon)
                emitter.onSuccess(houseRequest)
            }

    private fun saveHouseLocally(houseId: String, houseResponse: RHouse): Single<RHouse> {
        // The commit runs only after updateHouse emits a house. The saved house is then passed on.
        return localDataSource.beginTransaction()
                .andThen(localDataSource.updateHouse(houseId, houseResponse))
                .flatMap { localDataSource.commitTransaction().andThen(Single.just(it)) }
    }

    private fun fetchLocalHouse(houseId: String): Single<RHouse> {
        return localDataSource.getHouse(houseId)
                .flatMap {
                    // The house is marked as having a duplicate ref. patchHouse calls this between
                    // beginTransaction and commitTransaction, so the change is written inside that
                    // transaction.
                    it.setRefError(RefError.REF_DUPLICATE)
                    Single.just(it)
                }
    }

    private fun enqueueFloorSync(house: RHouse, levels: Boolean) {
        if (levels) {
            // Floors are sorted by "modified", so their jobs join the queue in that order.
            val floors = house.floors.sort("modified")
            val workManager = WorkManager.getInstance(applicationContext)
            AppUtils.logCrashlyticsMessage(workerName,"$workerName FloorWorker floors count: ${floors.size}")
            for (floor in floors) {
                // Only floors that exist only on the device get a job. Floors in any other status
                // are skipped.
                if (floor.localStatus == ModelStatus.LOCAL_CREATED) {
                    val dataBuilder = Data.Builder()
                    dataBuilder.putAll(mapOf(floorIdKey to floor.localId, "levels" to levels))
                    val inputData = dataBuilder.build()
                    val uploadWorker = OneTimeWorkRequest.Builder(FloorSyncWorker::class.java)
                            .addTag("SYNC")
                            .setInputData(inputData)
                            .build()

                    // Every floor job joins the shared "SYNC" chain. With APPEND_OR_REPLACE each
                    // job runs after the work already in the chain, and a new chain starts if that
                    // work failed or was cancelled.
                    workManager.enqueueUniqueWork("SYNC", ExistingWorkPolicy.APPEND_OR_REPLACE, uploadWorker)
                }
            }
        }
    }

    private fun patchHouse(house: RHouse, ref: String): Single<RHouse> {
        // With no ref there is nothing to patch, and the saved house is returned as is.
        return if (!TextUtils.isEmpty(ref)) {
            val requestMap = HashMap<String, Any>()
            requestMap["ref"] = ref

            val localHouseId = house.localId
            val houseId = house.remoteID
            AppUtils.logCrashlyticsMessage(workerName,"$workerName update house data after ref")

                // The patch body holds only "ref". The response is saved under the house's local
                // ID, the same way the create response was.
                remoteDataSource.patchHouse(houseId, requestMap)
                    .flatMap { houseResponse ->
                                houseResponse.setLocalID(localHouseId)
                                saveHouseLocally(localHouseId, houseResponse)
                    }
                    .onErrorResumeNext { throwable ->
                        // Handle specific error cases
                        if (throwable is ApiException) {
                            // A 400 response does not fail the sync. The local house is reloaded,
                            // marked REF_DUPLICATE inside a transaction, and returned.
                            if (throwable.statusCode == 400) {
                                return@onErrorResumeNext localDataSource.beginTransaction()
                                        .andThen(fetchLocalHouse(localHouseId))
                                        .flatMap { local ->
                                            localDataSource
                                                    .commitTransaction()
                                                    .andThen(Single.just(local))
                                        }
                            }
                        }

                        // Any other patch error is absorbed, so the house that was already created
                        // and saved is still returned.
                        return@onErrorResumeNext Single.just(house)
                    }
            } else {
                Single.just(house)
            }
    }

    private fun sendNewHouseAnalytics(house: RHouse) {
        val map = HashMap<String, Any>()
        map["device"] = AppUtils.getDeviceName()
        map["os_version"] = Build.VERSION.SDK_INT
        // This is the device's local hour, from 0 to 23.
        map["time_hour"] = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        map["house_name"] = house.name
        map["house_address"] = house.address
        map["has_photos"] = house.totalPhotosCount > 0
        map["has_views"] = house.totalViewsCount > 0

        AppUtils.logAnalyticsEvent(AnalyticsEvent.SYNC_NEW_HOUSE, map)
    }
}
