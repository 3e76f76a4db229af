/*
 * Uploads one locally stored photo, named by the PHOTO_ID input, to S3 and registers it with the
 * remote source, then replaces the local record with the server copy. validateInputData checks for
 * a user ID and a photo ID, createWork builds the S3 client that every upload uses, and
 * createMainWork runs syncPhoto. syncPhoto marks the photo UPLOADING, builds a single or HDR burst
 * request through PhotoRequestBuilder, and sends it. It then saves the result and deletes the
 * local image files. Any failure on that path resets the status to LOCAL_CREATED and passes the
 * error on.
 */
package co.galbelor.app.workers

import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import co.galbelor.app.AppUtils
import co.galbelor.app.R
import co.galbelor.app.RealisticoManager
import co.galbelor.app.RealmProvider
import co.galbelor.app.data.models.ModelStatus
import co.galbelor.app.data.models.RPhoto
import co.galbelor.app.data.models.request.RPhotoHDRRequest
import co.galbelor.app.data.models.request.RPhotoRequest
import co.galbelor.app.data.repository.LocalModelSource
import co.galbelor.app.data.repository.PreferencesStore
import co.galbelor.app.data.repository.RemoteModelSource
import co.galbelor.app.util.scheduler.SchedulerProvider
import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.PutObjectRequest
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function
import java.io.File
import java.io.IOException
import java.util.Date

/**
 * realmManager and schedulerProvider go straight to RxRealmWorker, while the preferences, local
 * and remote sources stay as fields because syncPhoto and the inner request builders read them.
 */
class PhotoSyncWorker(context: Context, workerParams: WorkerParameters,
                      realmManager: RealmProvider,
                      schedulerProvider: SchedulerProvider,
                      private val preferencesDataSource: PreferencesStore,
                      private val localDataSource: LocalModelSource,
                      private val remoteDataSource: RemoteModelSource)
    : RxRealmWorker(context, workerParams, realmManager, schedulerProvider) {

    /**
     * The input key is read by both validateInputData and createMainWork, so the two checks always
     * look at the same value.
     */
    private val photoIdKey = "PHOTO_ID"
    /**
     * Assigned in createWork and read by uploadFileToS3, so an upload that ran before createWork
     * would throw UninitializedPropertyAccessException.
     */
    private lateinit var s3Client: AmazonS3Client

    override fun createWork(): Single<ListenableWorker.Result> {
        val clientConfig = ClientConfiguration()
        // The socket timeout is 60 * 1000 * 3 = 180000 ms, three minutes, and connecting may take
        // at most 20000 ms.
        clientConfig.socketTimeout = 60 * 1000 * 3
        clientConfig.connectionTimeout = 20 * 1000

        val chooseRegion = Regions.EU_WEST_1
        // Credentials come from the Cognito identity pool named in resources, in the same
        // EU_WEST_1 region as the S3 client below.
        val credentialsProvider = CognitoCachingCredentialsProvider(applicationContext,
                applicationContext.getString(R.string.co_identity_pool), chooseRegion)

        s3Client = AmazonS3Client(credentialsProvider, Region.getRegion(chooseRegion), clientConfig)

        // s3Client is assigned before super.createWork() is called.
        return super.createWork()
    }

    override fun createMainWork(): Completable {
        // This throws if PHOTO_ID is absent; validateInputData rejects a missing or empty ID.
        val photoId = inputData.getString(photoIdKey)!!

        // CompleteMapper drops the synced photo, so the work reports only success or failure.
        return syncPhoto(photoId).flatMapCompletable(CompleteMapper)
    }

    private fun syncPhoto(photoId: String): Single<RPhoto> {
        return localDataSource.getPhoto(photoId)
                .flatMap { photo ->
                    Log.d(workerName, "$workerName UPLOADING photo process -> start")
                    // The status change is committed before any network call, so the record reads
                    // UPLOADING while the request is built and sent.
                    localDataSource.beginTransaction()
                            .andThen(localDataSource.setPhotoStatus(photo.localId, ModelStatus.UPLOADING)
                                    .flatMap { localDataSource.commitTransaction().andThen(Single.just(it)) })
                }
                .flatMap { photo ->
                    val house = photo.parentHouses.first()
                    // Only the first parent house is used. A remoteID of -1 or less means the
                    // house has no server ID yet, so the request can't name it and the chain fails
                    // instead.
                    if (house != null) {
                        if (house.remoteID > -1) {
                            createPhotoRequest(photo, house.remoteID)
                        } else {
                            Single.error<RPhotoRequest>(Throwable("House ${house.name}: not synchronized"))
                        }
                    } else {
                        Single.error<RPhotoRequest>(Throwable("Photo have NOT parent house"))
                    }
                }
                .flatMap { request ->
                    if (request is RPhotoHDRRequest) {
                        // An HDR request goes to createPhotoHdr, and any other RPhotoRequest goes
                        // to createPhoto.
                        remoteDataSource.createPhotoHdr(request)
                    } else {
                        remoteDataSource.createPhoto(request)
                    }
                }
                .flatMap { createdPhoto ->
                    AppUtils.logCrashlyticsMessage(workerName, "$workerName update photo data")
                    // One transaction spans savePhoto, clearing the file names and deleting the
                    // files. The commit comes last, so the cleared names are stored only after the
                    // disk files are removed.
                    localDataSource.beginTransaction()
                            .andThen(Single.defer {
                                // The server copy takes the local ID so that savePhoto overwrites
                                // the same local record instead of adding another.
                                createdPhoto.setLocalID(photoId)
                                localDataSource.savePhoto(photoId, createdPhoto)
                            })
                            .flatMap { updatedPhoto ->
                                this.collectFileNames(updatedPhoto)
                                        .flatMap { deletedFileNames ->
                                            deleteFilesFromDisk(deletedFileNames).andThen(Single.just(updatedPhoto))
                                        }
                            }
                            .flatMap { localDataSource.commitTransaction().andThen(Single.just(it)) }
                }
                .doOnSuccess    { handlePhotoSynced(it) }
                .onErrorResumeNext { error ->
                    Log.d(workerName, "$workerName UPLOADING photo process -> failed")
                    // Runs for an error from any step above, including the server call and the
                    // local save. The status goes back to LOCAL_CREATED, and the original error is
                    // re-emitted after the commit so the work still fails.
                    localDataSource.beginTransaction()
                            .andThen(localDataSource.setPhotoStatus(photoId, ModelStatus.LOCAL_CREATED)
                                    .flatMap { localDataSource.commitTransaction().andThen(Single.error<RPhoto>(error)) }) }
                .doOnError      {
                    // Logs the error that reaches the end, which is the original one unless
                    // resetting the status itself failed.
                    AppUtils.logCrashlyticsMessage(workerName, "$workerName do on error: ${it.localizedMessage}") }
    }

    private fun handlePhotoSynced(photo: RPhoto) {
        // Post-sync hook, currently does nothing
    }

    private fun createPhotoRequest(photo: RPhoto, houseId: Long): Single<RPhotoRequest> {
        // PhotoRequestBuilder reads the user ID and slug from preferences when it is applied here,
        // not when it is constructed.
        return Single.just(photo).flatMap(PhotoRequestBuilder(houseId))
    }

    private fun collectFileNames(photo: RPhoto): Single<HashMap<String, Any>> {
        return Single.create(object : SingleOnSubscribe<HashMap<String, Any>> {
            override fun subscribe(emitter: SingleEmitter<HashMap<String, Any>>) {
                // The map carries the file names from the saved record to deleteFilesFromDisk,
                // which reads the keys imageFileName and bracketFileNames.
                val map = HashMap<String, Any>()
                map.put("imageFileName", photo.imageFileName)
                // Copied into a new list because the bracket list is cleared just below. Without
                // the copy, deleteFilesFromDisk would get an empty list and leave the burst files
                // on disk.
                map.put("bracketFileNames", ArrayList(photo.bracketFileNames.toList()))
                map.put("bracketPreviewFileNames", photo.bracketPreviewFileNames)

                // Clearing happens on the saved record while the transaction from syncPhoto is
                // open, so the commit stores the photo with no file names.
                photo.bracketFileNames.clear()
                photo.bracketPreviewFileNames.clear()
                photo.imageFileName = null

                emitter.onSuccess(map)
            }
        })
    }

    private fun deleteFilesFromDisk(map: HashMap<String, Any>): Completable {
        return Completable.create { emitter ->
            val imageFileName = map.get("imageFileName") as String?
            val bracketFileNames = map.get("bracketFileNames") as ArrayList<String>

            // Both branches delete the main image when it has a name, and only a non-empty bracket
            // list adds the loop over burst files.
            if (bracketFileNames.size <= 0) {
                AppUtils.logCrashlyticsMessage(workerName, "$workerName delete pict from disk")
                if (imageFileName != null) {
                    val oldFile = RealisticoManager.getInstance().getFileInFilesDir(imageFileName)
                    // The result of delete() is not checked, so a missing file or one that can't
                    // be removed doesn't fail the chain.
                    oldFile.delete()
                }
            } else {
                // delete files from disk
                AppUtils.logCrashlyticsMessage(workerName, "$workerName delete pict from disk")
                if (imageFileName != null) RealisticoManager.getInstance().getFileInFilesDir(imageFileName).delete()
                for (item in bracketFileNames) {
                    val bracketFileName = RealisticoManager.getInstance()
                            .getFileInFilesDir(item)
                    AppUtils.logCrashlyticsMessage(workerName, "$workerName delete pict burst from disk")
                    bracketFileName.delete()
                }
            }
            // Completes in every case, so syncPhoto always goes on to the commit once the names
            // are cleared.
            emitter.onComplete()
        }
    }

    private fun uploadFileToS3(fileName: String, file: File): Single<String> {
        // putObject blocks the subscribing thread. An exception thrown inside Single.create goes
        // to the emitter as onError, which sends syncPhoto to its LOCAL_CREATED reset.
        return Single.create { emitter ->
            if (file.exists()) {
                val bucketName = applicationContext.getString(R.string.aws_s3_bucket_name)
                val path = "upload/" + fileName
                val putObjectRequest = PutObjectRequest(bucketName, path, file)
                AppUtils.logCrashlyticsMessage(workerName, "$workerName push image '$fileName' to S3")
                s3Client.putObject(putObjectRequest)

                emitter.onSuccess(fileName)
            } else {
                // A missing source file fails the Single with an IOException that has no message.
                emitter.onError(IOException())
            }
        }
    }

    override fun validateInputData(): Completable {
        return Completable.create { emitter ->
            val photoId = inputData.getString(photoIdKey)

            // -1 marks an absent user. It is checked before the photo ID, so when both are missing
            // only the user ID message is logged.
            if (preferencesDataSource.userId == -1L) {
                AppUtils.logCrashlyticsMessage(workerName, "$workerName working starting with no user ID")
                Log.e(workerName, "$workerName working starting with no user ID")
                emitter.onError(IllegalArgumentException())
            } else if (TextUtils.isEmpty(photoId)) {
                AppUtils.logCrashlyticsMessage(workerName, "$workerName working starting with no photo ID")
                Log.e(workerName, "$workerName working starting with no photo ID")
                emitter.onError(IllegalArgumentException())
            } else {
                emitter.onComplete()
            }
        }
    }

    override fun onStopped() {
        super.onStopped()
        AppUtils.logCrashlyticsMessage(workerName, "$workerName Work stopped")
    }


    //region Functions
    object CompleteMapper : Function<RPhoto, CompletableSource> {
        override fun apply(t: RPhoto): CompletableSource {
            return Completable.complete()
        }
    }

    /**
     * Picks between an HDR burst and a single photo, uploads the needed files, and emits the
     * request that holds their S3 links.
     */
    internal inner class PhotoRequestBuilder(private val houseId: Long)
        : Function<RPhoto, SingleSource<out RPhotoRequest>> {

        @Throws(Exception::class)
        override fun apply(photo: RPhoto): SingleSource<out RPhotoRequest> {
            val userId = preferencesDataSource.userId
            val userSlug = preferencesDataSource.user

            val photoRequest: Single<out RPhotoRequest>

            // A burst needs at least one bracket name and a main image name. The main image is
            // then uploaded as the preview.
            if (photo.bracketFileNames != null
                    && photo.bracketFileNames.size > 0 && photo.imageFileName != null) {
                AppUtils.logCrashlyticsMessage(workerName, "$workerName photo burst detected")

                // hdr burst request
                val userPrefix = if (userId >= 0) userId.toString() else userSlug
                // Index 0 is kept for the preview, so user 42 gives 42_0_<ms>.jpg.
                val previewImageFileName = userPrefix + "_0_" + Date().time + ".jpg"
                val previewImageFile = RealisticoManager.getInstance()
                        .getFileInFilesDir(photo.imageFileName)

                var count = 0
                // Bracket names count up from 1. With user 42 and three brackets the list is
                // 42_1_<ms>.jpg, 42_2_<ms>.jpg and 42_3_<ms>.jpg, each with its own timestamp
                // read.
                val filenames = ArrayList(photo.bracketFileNames.map {
                    ++count
                    userPrefix + "_" + count + "_" + Date().time + ".jpg"
                })

                // fromArray emits the whole list once, and BurstNameToIterable splits it into
                // single names. concatMapSingle uploads them one at a time in list order, and
                // toList gathers the uploaded names in that order before the preview goes up.
                photoRequest = Observable.fromArray(filenames)
                        .flatMapIterable(BurstNameToIterable)
                        .concatMapSingle(UploadBurstFileFunction(filenames, photo.bracketFileNames.toList()))
                        .toList()
                        .flatMap(HdrRequestFunction(previewImageFileName, previewImageFile, photo))

            } else if (TextUtils.isEmpty(photo.imageFileName)
                    && TextUtils.isEmpty(photo.image)) {
                // With neither a stored file name nor an image value there is nothing to upload,
                // so no request is made.
                photoRequest = Single.error<RPhotoRequest>(Throwable("Unable to detect which request to create"))
            } else {
                // single request
                AppUtils.logCrashlyticsMessage(workerName, "$workerName single photo detected")
                // get photo
                val sourceFileName: String = if (!TextUtils.isEmpty(photo.imageFileName))
                    // The local file name wins over image when both are set.
                    photo.imageFileName as String
                else
                    photo.image

                // compose file name
                val sourceImageFile = RealisticoManager.getInstance().getFileInFilesDir(sourceFileName)
                val userPrefix = if (userId >= 0) userId.toString() else userSlug
                // A single upload carries no index, for example 42_<ms>.jpg.
                val photoS3Name = userPrefix + "_" + Date().time + ".jpg"

                photoRequest = uploadFileToS3(photoS3Name, sourceImageFile)
                        .map(SinglePhotoRequestFunction(photoS3Name, photo))
            }

            return photoRequest
        }


        private inner class HdrRequestFunction(private val previewName: String,
                                               private val picsDir: File,
                                               private val photo: RPhoto)
            : Function<List<String>, SingleSource<out RPhotoHDRRequest>> {

            /**
             * Runs only after every bracket upload has succeeded. picsDir is the photo's main
             * image file, uploaded under the _0_ preview name.
             */
            override fun apply(fileNames: List<String>): SingleSource<out RPhotoHDRRequest> {
                // upload preview image to S3
                return uploadFileToS3(previewName, picsDir).map(HdrRequestBuilder(fileNames))
            }

            private inner class HdrRequestBuilder(private val fileNames: List<String>)
                : Function<String, RPhotoHDRRequest> {

                @Throws(Exception::class)
                override fun apply(t: String): RPhotoHDRRequest {
                    // create HDR request
                    val bucketName = applicationContext.getString(R.string.aws_s3_bucket_name)
                    // Uses previewName rather than t, though t is the same name passed back by
                    // uploadFileToS3.
                    val previewS3Link = "s3://" + bucketName + "/upload/" + previewName
                    val photoHDRRequest = RPhotoHDRRequest(houseId, previewS3Link, photo.categorySlug)

                    for (fileName in fileNames) {
                        // HDR links are added in the order of fileNames, which follows the bracket
                        // order.
                        photoHDRRequest.addHdrImage("s3://" + bucketName + "/upload/" + fileName)
                    }

                    return photoHDRRequest
                }
            }
        }

        /**
         * This uploads each bracket file under the name at its own place in the given names.
         */
        private inner class UploadBurstFileFunction(private val fileNames: List<String>, private val bracketFileNames: List<String>)
            : Function<String, SingleSource<out String>> {

            override fun apply(fileName: String): SingleSource<out String> {
                // indexOf maps a generated name back to its bracket file, and the counter keeps
                // the names distinct. For example, 42_2_<ms>.jpg sits at index 1, so
                // bracketFileNames[1] is uploaded under that name.
                return uploadFileToS3(fileName, RealisticoManager.getInstance().getFileInFilesDir(bracketFileNames[fileNames.indexOf(fileName)]))
            }
        }

        private inner class SinglePhotoRequestFunction(private val previewName: String,
                                                       private val photo: RPhoto)
            : Function<String, RPhotoRequest> {

            override fun apply(t: String): RPhotoRequest {

                // compose S3 file name
                val bucketName = applicationContext.getString(R.string.aws_s3_bucket_name)
                // The link repeats the bucket and upload/ key used by uploadFileToS3, so the
                // server request points at the file just stored.
                val previewS3Link = "s3://" + bucketName + "/upload/" + previewName

                // create request
                return RPhotoRequest(houseId, previewS3Link, photo.categorySlug)
            }
        }
    }

    /**
     * Lets flatMapIterable emit each name from the single list that fromArray produces.
     */
    object BurstNameToIterable : Function<ArrayList<String>, Iterable<String>> {
        override fun apply(t: ArrayList<String>): Iterable<String> {
            return t
        }
    }
    //endregion
}
