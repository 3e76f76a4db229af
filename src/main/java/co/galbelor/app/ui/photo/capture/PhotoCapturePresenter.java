/*
 * Drives the photo capture screen: it turns gravity or accelerometer readings into roll and pitch
 * level indicators, saves camera shots and gallery picks as photos of the current house, and
 * queues background work for them. houseId and category, set by start, are used by every later
 * save, so start must run first. Camera shots go through saveImage, which waits for three brackets
 * when HDR is on. saveCameraPhoto and enqueueCameraWork then chain house refresh, house sync, an
 * optional HDR merge and photo sync. Gallery picks arrive through onActivityResult and each gets
 * its own sync request; the view closes after the last one.
 */
package co.galbelor.app.ui.photo.capture;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkManager;

import co.galbelor.app.AppUtils;
import co.galbelor.app.RealisticoManager;
import co.galbelor.app.base.mvp.BasePresenter;
import co.galbelor.app.base.mvp.Loader;
import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.data.models.RPhoto;
import co.galbelor.app.data.repository2.HouseRepository;
import co.galbelor.app.util.AnalyticsEvent;
import co.galbelor.app.workers.HouseRefreshWorker;
import co.galbelor.app.workers.HouseSyncWorker;
import co.galbelor.app.workers.PhotoHDRWorker;
import co.galbelor.app.workers.PhotoSyncWorker;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;

import io.reactivex.exceptions.Exceptions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PhotoCapturePresenter extends BasePresenter<PhotoCaptureView> implements SensorEventListener {

    private static final String LOG_TAG = PhotoCapturePresenter.class.getSimpleName();

    /**
     * Result of a level check: GOOD when the reading is inside its tolerance, WRONG otherwise.
     */
    public static enum LevelStatus {
         GOOD,
         WRONG
    }

    private HouseRepository dataManager;
    private String houseId;
    private String category;

    /**
     * Weight of each new reading in lowPassFilter: with a stored 0 and an input of 8, the smoothed
     * value becomes 2.
     */
    private static float SMOOTHING_FACTOR =  0.25f;
    /**
     * Degrees of roll allowed around 0, ±90 and ±180 for the horizontal check.
     */
    private static double ANGLE_TOLERANCE = 2.0;
    /**
     * Compared against the z value after it is multiplied by 9, not against raw sensor units.
     */
    private static double PITCH_TOLERANCE = 3.0;

    /**
     * Null until the first sensor event; lowPassFilter then seeds it with a copy of that reading.
     */
    private float[] smoothedValues = null;

    /**
     * Written on each sensor event and read by getTiltState; all three stay false while roll is
     * within ±45 degrees.
     */
    boolean tiltedLeft = false;
    boolean tiltedRight = false;
    boolean upsideDown = false;


    public PhotoCapturePresenter(HouseRepository dataManager) {

        this.dataManager = dataManager;

    }

    /**
     * Shows the hint only when the house has no photos; a house with one or more photos shows
     * nothing.
     */
    private void showHouseEmptyHint(final View container, final RHouse house) {
        if(house.getTotalPhotosCount() <= 0) {
            getView().showEmptyHouseHint(container);
        }
    }

    /**
     * Receives the saved file name from the gallery pipeline and creates a photo record for it
     * under the current category.
     */
    private ObservableSource<RPhoto> fetchHouseCategory(String photoId) {
        return dataManager.createPhoto(category, photoId, false);
    }

    private ObservableSource<RPhoto> insertGalleryPhoto(RPhoto photo) {
        return dataManager.updatePhoto(houseId, photo);
    }

    /**
     * Takes name and address from the first parent house only, and sends empty strings when the
     * photo has none.
     */
    private void logGalleryAnalytics(RPhoto photo) {
        String houseName = "";
        String houseAddress = "";
        List<RHouse> parentHouses = photo.getParentHouses();
        if(parentHouses != null && parentHouses.size() > 0) {
            RHouse parentHouse = parentHouses.get(0);
            houseName = parentHouse.getName();
            houseAddress = parentHouse.getAddress();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("device", AppUtils.getDeviceName());
        params.put("os_version", Build.VERSION.SDK_INT);
        params.put("time_hour", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        params.put("category", category);
        params.put("house_name", houseName);
        params.put("house_address", houseAddress);
        AppUtils.logAnalyticsEvent(AnalyticsEvent.PHOTO_GALLERY, params);
    }

    /**
     * arg.first is the 1-based arrival count from saveGalleryImages. Each photo gets its own sync
     * request, not chained to the others.
     */
    private void enqueuePhotoSync(Context context, int total, Pair<Integer, RPhoto> arg) {
        Log.d(LOG_TAG, "PHOTO created from gallery");

        int i = arg.first;
        RPhoto photo = arg.second;
        Data.Builder dataBuilder = new Data.Builder();
        dataBuilder.putString("PHOTO_ID", photo.getLocalId());
        OneTimeWorkRequest syncWork = new OneTimeWorkRequest.Builder(PhotoSyncWorker.class)
                .addTag("SYNC")
                .setInputData(dataBuilder.build()).build();
        WorkManager workManager = WorkManager.getInstance(context);
        workManager.beginWith(syncWork).enqueue();

        // With total 3, counters 1 and 2 only queue sync and counter 3 also closes the view.
        if(i >= (total)) {
            getView().close();
        }
    }

    private void logCameraAnalytics(RPhoto photo) {
        String houseName = "";
        String houseAddress = "";
        List<RHouse> parentHouses = photo.getParentHouses();
        if(parentHouses != null && parentHouses.size() > 0) {
            RHouse parentHouse = parentHouses.get(0);
            houseName = parentHouse.getName();
            houseAddress = parentHouse.getAddress();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("device", AppUtils.getDeviceName());
        params.put("os_version", Build.VERSION.SDK_INT);
        params.put("time_hour", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        params.put("category", category);
        params.put("house_name", houseName);
        params.put("house_address", houseAddress);
        AppUtils.logAnalyticsEvent(AnalyticsEvent.PHOTO_CAMERA, params);
    }

    /**
     * Assumes the saved photo has at least one parent house. The HDR and photo sync requests take
     * their id from oldPhoto, the photo passed in before saving, while the house id comes from the
     * saved result.
     */
    private void enqueueCameraWork(Context context, boolean isHdrEnabled, RPhoto oldPhoto, RPhoto photo) {
        RHouse parentHouse = photo.getParentHouses().get(0);
        WorkManager workManager = WorkManager.getInstance(context);
        Data.Builder houseData = new Data.Builder();
        Map<String, Object> houseDataMap = new HashMap<>();
        houseDataMap.put("HOUSE_ID", parentHouse.getLocalId());
        houseDataMap.put("levels", false);
        houseData.putAll(houseDataMap);

        OneTimeWorkRequest refresh = new OneTimeWorkRequest.Builder(HouseRefreshWorker.class)
                .addTag("SYNC")
                .setInputData(houseData.build()).build();
        OneTimeWorkRequest syncHouse = new OneTimeWorkRequest.Builder(HouseSyncWorker.class)
                .addTag("SYNC")
                .setInputData(houseData.build()).build();
        // House refresh must finish before the house sync starts, and later requests are appended
        // after both.
        WorkContinuation continuation = workManager.beginWith(refresh).then(syncHouse);

        if (isHdrEnabled) {
            AppUtils.logCrashlyticsMessage(LOG_TAG,"PHOTO HDR");
            Data.Builder data = new Data.Builder();
            data.putString("PHOTO_ID", oldPhoto.getLocalId());
            // Unlike the other requests, it has no SYNC tag, so work looked up by that tag does
            // not include the HDR step.
            OneTimeWorkRequest hdr = new OneTimeWorkRequest.Builder(PhotoHDRWorker.class)
                    .setInputData(data.build()).build();
            if (continuation != null) {
                continuation = continuation.then(hdr);
            } else {
                continuation = workManager.beginWith(hdr);
            }

        } else {
            AppUtils.logCrashlyticsMessage(LOG_TAG, "PHOTO Traditional");
        }

        Data.Builder photoData = new Data.Builder();
        photoData.putString("PHOTO_ID", oldPhoto.getLocalId());
        OneTimeWorkRequest syncWork = new OneTimeWorkRequest.Builder(PhotoSyncWorker.class)
                .addTag("SYNC")
                .setInputData(photoData.build()).build();
        if (continuation != null) {
            continuation = continuation.then(syncWork);
        }
        else {
            continuation = workManager.beginWith(syncWork);
        }

        // Nothing in the chain runs until this call.
        continuation.enqueue();

        // Closes as soon as the work is queued, without waiting for any of it to run.
        getView().close();
    }

    /**
     * Ignores the fetched house and only opens the tutorial.
     */
    private void onHouseFetched(RHouse house) {
        getView().openPhotoTutorial();
    }

    /**
     * Shows at most the three newest images by DATE_TAKEN. Column 1 is the file path and rows
     * without one are skipped; when the query returns null, the view is not updated.
     */
    private void loadRecentPhotos(Context context) {
        // Media store columns to read
        String[] columns = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.MIME_TYPE};
        // Create the cursor pointing to the external storage images, newest first
        Cursor imageCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, // Which columns to return
                null, // Return all rows
                null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
        if(imageCursor != null) {
            List<Uri> urlList = new ArrayList<>();
            while (imageCursor.moveToNext() && urlList.size() < 3) {
                final String imagePath = imageCursor.getString(1);
                if (imagePath == null) continue;
                Uri url=Uri.fromFile(new File(imagePath));
                urlList.add(url);
            }
            imageCursor.close();
            ((PhotoCaptureView)getView()).showRecentPhotos(urlList);
        }
    }

    /**
     * Exponential smoothing that updates output in place and returns it: a stored 2 with input 10
     * becomes 2 + 0.25 × 8 = 4. The first call clones the input so the stored state does not share
     * event.values, which the framework may reuse.
     */
    private float[] lowPassFilter(float[] input, float[] output) {
        if ( output == null ) return input.clone();

        for ( int i=0; i<input.length; i++ ) {
            output[i] = output[i] + SMOOTHING_FACTOR * (input[i] - output[i]);
        }
        return output;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // All three sensor types feed the same smoothed state; other sensor types are ignored.
        if ( event.sensor.getType() == Sensor.TYPE_GRAVITY || event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION || event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            smoothedValues = lowPassFilter(event.values, smoothedValues);

            double x = smoothedValues[0];
            double y = smoothedValues[1];
            // z is multiplied by 9 before the pitch checks, so a raw 0.2 becomes 1.8, inside the
            // ±3 pitch tolerance.
            double z = smoothedValues[2] * 9.0f;

            // Roll
            double roll = Math.toDegrees(Math.atan2(x, y));

            // Exactly ±45 counts as upright, while exactly ±135 counts as upside down.
            tiltedLeft = roll > 45.f && roll < 135.f;
            tiltedRight = roll < -45.f && roll > -135.f;
            upsideDown = roll >= 135.f || roll <= -135.f;

            // Level when roll is within 2 degrees of 0, +90, -90 or ±180.
            boolean horizontal = (roll > -ANGLE_TOLERANCE && roll < ANGLE_TOLERANCE) ||
                    (roll > 90.f - ANGLE_TOLERANCE && roll < 90.f + ANGLE_TOLERANCE) ||
                    (roll < -90.f + ANGLE_TOLERANCE && roll > -90.f - ANGLE_TOLERANCE) ||
                    roll > 180.f - ANGLE_TOLERANCE || roll < -180.f + ANGLE_TOLERANCE;
            // Passes only when the scaled z is strictly between -3 and 3, that is when raw z lies
            // within about ±0.33.
            boolean vertical = ((z > -PITCH_TOLERANCE) && (z < PITCH_TOLERANCE));

            // Roll is sent on every event, but pitch only when the scaled z lies within ±90.
            getView().setRollAngle((float) roll);

            if(z <= 90.f && z >= -90) {
                // The sign is inverted, so a scaled z of 30 is shown as -30.
                getView().showPitch(((float)z) * -1.f);
            }

            if(horizontal) {
                getView().setHorizontalIndicator(LevelStatus.GOOD);
            } else {
                getView().setHorizontalIndicator(LevelStatus.WRONG);
            }
            if (vertical) {
                getView().setVerticalIndicator(LevelStatus.GOOD);
            } else {
                getView().setVerticalIndicator(LevelStatus.WRONG);
            }

            // Overall GOOD needs both checks: a roll of 89 with a scaled z of 5 passes horizontal,
            // fails vertical and so gives WRONG.
            if (horizontal && vertical) {
                getView().setOverallLevel(LevelStatus.GOOD);
            } else {
                getView().setOverallLevel(LevelStatus.WRONG);
            }

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Checks left, then upside down, then right. The roll bands do not overlap, so at most one
     * flag is set, and 0 means upright or that no sensor event has arrived yet.
     */
    public int getTiltState() {
        if (tiltedLeft) return 1;
        if (upsideDown) return 2;
        if (tiltedRight) return 3;
        return 0;
    }

    /**
     * Delays the house lookup result by 500 ms before deciding whether to show the empty hint.
     */
    void validateHouseForView(final View baseView) {

        executeInternal("GET_HOUSE_DB",
                dataManager.findHouse(houseId).delay(500, TimeUnit.MILLISECONDS),
                (RHouse res) -> showHouseEmptyHint(baseView, res),
                Loader.empty(), true);

    }

    private void saveClipDataImages(Context context, ClipData data) {
        List<Uri> list = new ArrayList<>();
        // The loop runs from 1 to the item count and reads index i - 1, so it collects every item
        // in order.
        for(int i=1; i<=data.getItemCount(); i++) {
            list.add(data.getItemAt(i - 1).getUri());
        }
        saveGalleryImages(context, list);
    }


    private void saveSingleImage(Context context, Uri fileUri) {
        List<Uri> list = Collections.singletonList(fileUri);
        saveGalleryImages(context, list);
    }

    /**
     * The refresh and sync for the house are queued right away, separately from the per-photo
     * pipeline that follows. For each URI, the pipeline copies the stream to a file, creates the
     * photo, adds it to the house, logs analytics and queues a sync. total is captured first so
     * enqueuePhotoSync can tell when the last photo has arrived.
     */
    private void saveGalleryImages(Context context, List<Uri> list) {
        final int total = list.size();
        AppUtils.logCrashlyticsMessage(LOG_TAG,"Start saveImage from gallery: "+total+" elements");
        WorkManager workManager = WorkManager.getInstance(context);
        Data.Builder houseData = new Data.Builder();
        Map<String, Object> houseDataMap = new HashMap<>();
        houseDataMap.put("HOUSE_ID", houseId);
        houseDataMap.put("levels", false);
        houseData.putAll(houseDataMap);
        OneTimeWorkRequest refresh = new OneTimeWorkRequest.Builder(HouseRefreshWorker.class)
                .addTag("SYNC")
                .setInputData(houseData.build()).build();
        OneTimeWorkRequest syncHouse = new OneTimeWorkRequest.Builder(HouseSyncWorker.class)
                .addTag("SYNC")
                .setInputData(houseData.build()).build();
        WorkContinuation continuation = workManager.beginWith(refresh).then(syncHouse);
        continuation.enqueue();
        executeInternal("NEW_PHOTO_GALLERY", Observable.just(list)
                .flatMap(Observable::fromIterable)
                .map(uri -> {
                    try {
                        String fileName;
                        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                            fileName = AppUtils.saveImageStream("photo", inputStream);
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("source", "device_gallery");
                            AppUtils.logAnalyticsEvent(AnalyticsEvent.CREATE_PHOTO, params);
                        }
                        return fileName;
                    } catch (IOException e) {
                        AppUtils.logCrashlyticsMessage(LOG_TAG, "error during copyStream");
                        // Wraps the checked IOException so it can leave the lambda and end the
                        // stream with an error.
                        throw Exceptions.propagate(e);
                    }
                })
                .flatMap(this::fetchHouseCategory)
                .flatMap(this::insertGalleryPhoto)
                .doOnNext(this::logGalleryAnalytics)
                .map(new Function<RPhoto, Pair<Integer, RPhoto>>() {
                    // State of this one pipeline. It counts photos in the order they arrive from
                    // the flatMaps, not in URI order, so whichever photo arrives last closes the
                    // view.
                    private int counter = 1;

                    @Override
                    public Pair<Integer, RPhoto> apply(RPhoto photo) {
                        return new Pair<>(counter++, photo);
                    }

                }),
                (arg) -> enqueuePhotoSync(context, total, arg),
                Loader.empty(), true);
    }

    /**
     * houseId and category change only if permissionsEnabled was true when this was called.
     * Clearing the flag means a later call keeps the previous values unless the flag is set again.
     */
    void start (Context context, String houseId, String category) {
        if ( permissionsEnabled ) {
            this.houseId = houseId;
            this.category = category;
        }
        resetSensorState();
        permissionsEnabled = false;
        getView().startCamera();
        loadRecentPhotos(context);
    }

    /**
     * The CREATE_PHOTO event is logged before the save is attempted. Queued work takes the house
     * from the saved photo and the ids from the photo passed in.
     */
    private void saveCameraPhoto(RPhoto photo, final boolean isHdrEnabled, Context context) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("source", "device_camera");

        AppUtils.logAnalyticsEvent(AnalyticsEvent.CREATE_PHOTO, params);

        executeInternal("NEW_PHOTO_GALLERY", dataManager.updatePhoto(houseId, photo).doOnNext(this::logCameraAnalytics), savedPhoto -> enqueueCameraWork(context, isHdrEnabled, photo, savedPhoto),
                Loader.empty(), true);

    }

    /**
     * Synchronized, so bracket shots update the temp photo one at a time. Without HDR every shot
     * is saved at once. With HDR the first two shots are only stored, and the third triggers the
     * save. Any failure is logged and recorded, not rethrown.
     */
    public synchronized void saveImage (byte [] data, final boolean isHdrEnabled, Context context) {
        Log.i(LOG_TAG, "saveImage called");

        try {
            String fileName = AppUtils.saveImageBytes("photo", data);
            if(!TextUtils.isEmpty(fileName)) {

                RPhoto photo = dataManager.updateTempPhoto(fileName, isHdrEnabled);

                if(!isHdrEnabled) {
                    saveCameraPhoto(photo, isHdrEnabled, context);
                } else if(photo.getBracketFileNames().size() >= 3) {

                    saveCameraPhoto(photo, isHdrEnabled, context);
                }

            } else {
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Error saving photo to disk: fileName is null or empty str"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "Error saving photo to disk: " + e.getLocalizedMessage());
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Error saving photo to disk: " + e.getLocalizedMessage()));
        }
    }

    void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Handles only request code 2003 with RESULT_OK. A single URI takes priority over clip
        // data, which carries the items of a multi-selection.
        if(2003 == requestCode && Activity.RESULT_OK == resultCode) {
            if(data != null) {
                if (data.getData() != null) {
                    saveSingleImage(context, data.getData());
                } else if (data.getClipData() != null) {
                    saveClipDataImages(context, data.getClipData());
                }
            }
        }
    }

    private void resetSensorState() {
    }

    /**
     * Reads the current house and opens the tutorial once the lookup emits.
     */
    public void refreshHouse() {

        executeInternal("GET_HOUSE_DB",
                dataManager.findHouse(houseId), this::onHouseFetched,
                Loader.empty(), true);

    }

    /**
     * Logs available space in both cases. A failed capture creates a new temp photo for the
     * category before the error is shown.
     */
    public void onCaptureFinished(boolean success) {
        RealisticoManager.getInstance().logAvailableSpace(LOG_TAG);
        if (success) {
            this.getView().pickImages();
        }
        else {
            dataManager.createTempPhoto(this.category);
            getView().showCaptureError();
        }
    }
}
