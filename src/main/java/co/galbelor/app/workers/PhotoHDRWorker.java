/*
 * Background job that merges a stored photo's bracketed exposures into one HDR image. It reads the
 * photo ID from input key "PHOTO_ID", loads the RPhoto from Realm and marks it PROCESSING. It then
 * saves a scaled JPEG preview of each bracket file, merges those previews, saves the merged
 * bitmap, and records the result path and the preview paths on the photo. After the PROCESSING
 * mark, status returns to LOCAL_CREATED on every exit, success included, and failures are logged
 * to Crashlytics. If OpenCV cannot initialize, the job reports success without merging.
 */
package co.galbelor.app.workers;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import co.galbelor.app.data.models.ModelStatus;
import co.galbelor.app.data.models.RPhoto;
import co.galbelor.app.AppUtils;
import co.galbelor.app.ui.photo.capture.HdrMerger;
import co.galbelor.app.ui.photo.capture.OpenCVStaticHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.RealmQuery;
import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class PhotoHDRWorker extends Worker {

    private static final String TAG = PhotoHDRWorker.class.getSimpleName();

    public PhotoHDRWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Compresses at JPEG quality 90 and returns the path AppUtils.saveImageBytes gives for the
     * bytes.
     */
    public String saveBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        byte[] byteArray = baos.toByteArray();
        return AppUtils.saveImageBytes("photo", byteArray);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        AppUtils.logCrashlyticsMessage(TAG, TAG + " Start do working");
        Data inputData = getInputData();
        String photoID = inputData.getString("PHOTO_ID");
        // isEmpty covers both a missing key, which yields null, and an empty ID.
        if (TextUtils.isEmpty(photoID)) {
            AppUtils.logCrashlyticsMessage(TAG, TAG + " working starting with no photo ID");
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException(TAG + " ISSUE"));
            return ListenableWorker.Result.failure();
        }

        // This instance is closed on every return path below.
        Realm realm = Realm.getDefaultInstance();
        // Refreshing by hand when auto-refresh is off lets the query see commits made elsewhere.
        if (!realm.isAutoRefresh()) {
            realm.refresh();
        }

        RealmQuery<RPhoto> photoRealmQuery = realm.where(RPhoto.class);
        photoRealmQuery.equalTo("localID", photoID);
        RPhoto photo = photoRealmQuery.findFirst();
        if (photo == null) {
            AppUtils.logCrashlyticsMessage(TAG, TAG + " work exiting with no photo found");
            realm.close();
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException(TAG + " ISSUE"));
            return ListenableWorker.Result.failure();
        }

        // A managed object can only be changed inside a write transaction.
        realm.executeTransaction(realm1 -> photo.setLocalStatus(ModelStatus.PROCESSING));

        boolean initialized = OpenCVStaticHelper.initOpenCV();
        if (initialized) {
            try {
                HdrMerger hdrMerger = new HdrMerger();
                List<String> previewPaths = new ArrayList<>();
                Context context = getApplicationContext();

                //Create bracket preview images
                for (String bracketName : photo.getBracketFileNames()) {
                    // The merger works on these scaled previews, not on the original bracket
                    // files.
                    Bitmap bitmap = hdrMerger.loadScaledBitmap(context, bracketName);
                    String path = saveBitmap(bitmap);
                    previewPaths.add(path);
                }

                Bitmap newHDRBitmap = hdrMerger.createHdrBitmap(context, previewPaths);

                String resultPath = saveBitmap(newHDRBitmap);
                // Frees the bitmap's pixel memory once its JPEG has been saved.
                newHDRBitmap.recycle();

                realm.beginTransaction();
                photo.setImageFileName(resultPath);
                // The preview names are appended to any already in the list.
                photo.getBracketPreviewFileNames().addAll(previewPaths);
                realm.commitTransaction();
                return ListenableWorker.Result.success();
            } catch (InterruptedException e) {
                AppUtils.logCrashlyticsMessage(TAG, TAG + " work exit with error InterruptedException");
                FirebaseCrashlytics.getInstance().recordException(e);
                return ListenableWorker.Result.failure();
            } catch (ExecutionException e) {
                AppUtils.logCrashlyticsMessage(TAG, TAG + " work exit with error ExecutionException");
                FirebaseCrashlytics.getInstance().recordException(e);
                return ListenableWorker.Result.failure();
            } catch (Exception e) {
                // Any other exception also ends the job as a failure.
                AppUtils.logCrashlyticsMessage(TAG, TAG + " work exit with error IOException");
                FirebaseCrashlytics.getInstance().recordException(e);
                return ListenableWorker.Result.failure();
            } finally {
                // This finally block runs after the return value is chosen, so even a successful
                // merge leaves the photo LOCAL_CREATED.
                realm.executeTransaction(realm1 -> photo.setLocalStatus(ModelStatus.LOCAL_CREATED));
                realm.close();
            }
        } else {
            realm.executeTransaction(realm1 -> photo.setLocalStatus(ModelStatus.LOCAL_CREATED));
            AppUtils.logCrashlyticsMessage(TAG, TAG + " work exit with error initializing OpenCV Lib");
            realm.close();
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException(TAG + " ISSUE"));
            // Reports success despite the OpenCV failure, so WorkManager does not retry; the
            // status was already restored above.
            return ListenableWorker.Result.success();
        }
    }
}
