/*
 * Loads the panorama for the 360 screen and saves a newly captured one. loadPreview decodes the
 * local preview file, keeps it as previewTexture and shows it together with the save buttons.
 * saveView later reads that same file and previewTexture's heading and pitch, so it depends on
 * loadPreview having run first. loadViewById fetches a stored view through the repository, and
 * loadPanorama shows it from a local file or a URL. Saving chains a location update, a view update
 * and analytics logging, then deletes the preview file and closes the screen.
 */
package co.galbelor.app.ui.view360;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import co.galbelor.app.AppUtils;
import co.galbelor.app.R;
import co.galbelor.app.RealisticoManager;
import co.galbelor.app.RoomImageConfig;
import co.galbelor.app.base.mvp.BasePresenter;
import co.galbelor.app.data.models.RFloor;
import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.data.models.RView;
import co.galbelor.app.data.repository2.HouseRepository;
import co.galbelor.app.scene.SceneItem;
import co.galbelor.app.ui.view.takepict.PhotoMetadata;
import co.galbelor.app.util.AnalyticsEvent;
import co.galbelor.app.util.FileUtils2;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class View360Presenter extends BasePresenter<View360View> {

    private final String TAG = getClass().getSimpleName();
    private SceneItem previewTexture;
    private HouseRepository repository;
    /**
     * True until the first loadViewById call, and passed to executeInternal for that call only.
     */
    private boolean firstLoad = true;

    public View360Presenter(HouseRepository repository) {
        this.repository = repository;
    }

    private void loadPanorama(RView view) throws IOException {
        getView().showView(view);

        if (view.readImageFileName() != null) {
            try (InputStream inputStream = RealisticoManager.getInstance()
                    .openContentInputStream(view.readImageFileName())) {
                // The texture size is clamped before decoding: a reported 0 becomes 512, anything
                // above 5376 becomes 4096, and other values pass through. For example, 8192 gives
                // 4096 and 2048 as the two bound arguments.
                double maxTextureSize;
                maxTextureSize = AppUtils.getMaxTextureSize();
                if (maxTextureSize == 0) {
                    maxTextureSize = 512;
                } else if (maxTextureSize > 5376) {
                    maxTextureSize = 4096;
                }
                Bitmap image = AppUtils.decodeSampledBitmap(inputStream, (int) maxTextureSize, (int) maxTextureSize / 2);
                // Heading is always 0.0 here; only pitch and roll come from the stored view.
                SceneItem scene = new SceneItem(image, 0.0, view.readPitch(), view.readRoll());
                getView().showTexture(scene);
            }
        } else {
            getView().showPanoramaUrl(view.readImage(), 0.0, view.readPitch(), view.readRoll());
        }

        // The buttons are hidden for stored views; only loadPreview shows them.
        getView().setButtonsVisible(false);
    }

    private io.reactivex.rxjava3.core.ObservableSource<RView> createSaveRequest(Context context, RView view) {
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("name", view.readName());
        }};
        AppUtils.logEventWithParams(context.getString(R.string.event_new_view), params);

        // The house id comes from the repository's current selection, not from the view.
        String houseId = repository.getSelectedHouseId();

        return repository.updateView(houseId, view).doOnNext((v) -> {
            List<RFloor> floors = v.readParentFloors();
            String houseName = "";
            String houseAddress = "";
            // House name and address come from the first parent floor's first parent house; if
            // either list is null or empty, they stay as empty strings.
            if (floors != null && floors.size() > 0) {
                List<RHouse> houses = floors.get(0).readParentHouses();
                if (houses != null && houses.size() > 0) {
                    houseName = houses.get(0).getName();
                    houseAddress = houses.get(0).getAddress();
                }
            }

            HashMap<String, Object> firebaseParams = new HashMap<>();
            firebaseParams.put("device", AppUtils.getDeviceName());
            firebaseParams.put("os_version", Build.VERSION.SDK_INT);
            firebaseParams.put("time_hour", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
            firebaseParams.put("category", v.readCategorySlug());
            firebaseParams.put("house_name", houseName);
            firebaseParams.put("house_address", houseAddress);
            AppUtils.logAnalyticsEvent(AnalyticsEvent.PHOTO_360_CAMERA, firebaseParams);
        });
    }

    /**
     * The preview file is removed only after the save chain succeeds, so a failed save leaves it
     * in place.
     */
    private void onSaveSucceeded(File file, RView result) {
        file.delete();
        getView().closeScreen(true);
    }

    void loadPreview() {
        try {
            // keeps the IOException handler reachable for the compiler
            if (false) {
                throw (IOException) null;
            }
            File previewFile = RealisticoManager.getInstance().getFileInFilesDir(RoomImageConfig.IMAGE_PREVIEW_PATH);
            Bitmap previewBitmap = BitmapFactory.decodeFile(previewFile.getPath());
            PhotoMetadata photoData = FileUtils2.readImageFile(previewFile);
            double headingValue = 0;
            double pitchValue = 0;
            double rollValue = 0;

            // Pitch and roll are taken from the photo metadata unless there is none or its camera
            // model contains "YI", in which case both stay 0; heading stays 0 either way.
            if (photoData != null && !photoData.getCameraModel().contains("YI")) {
                pitchValue = photoData.getPitch();
                rollValue = photoData.getRoll();
            }

            SceneItem sceneItem = new SceneItem(previewBitmap, headingValue, pitchValue, rollValue);
            // Kept so that saveView can send this preview's heading and pitch.
            previewTexture = sceneItem;
            getView().showTexture(sceneItem);
            getView().setButtonsVisible(true);
        } catch (IOException e) {
            e.printStackTrace();
            AppUtils.logCrashlyticsMessage(TAG, "Unable to read 360 preview image file: " + e.getMessage());
        }
    }

    void loadViewById(String viewId) {
        executeInternal("GET_VIEW",
                repository.findView(viewId), (result) -> loadPanorama(result),
                standardLoader, firstLoad);
        firstLoad = false;
    }

    void saveView(Context context) {
        try {
            RealisticoManager.getInstance().logAvailableSpace(TAG);
            RealisticoManager manager = RealisticoManager.getInstance();
            File previewFile = manager.getFileInFilesDir(RoomImageConfig.IMAGE_PREVIEW_PATH);

            // Two streams are opened on the same file because each save consumes its own stream
            // from the start.
            try (FileInputStream fis = new FileInputStream(previewFile);
                    FileInputStream fisPreviewReader =
                            new FileInputStream(previewFile)) {

                String saveUrl = manager.saveToMediaStore(fis);
                String smallSaveUrl = AppUtils.saveImageStream("photo",
                        fisPreviewReader);

                // The location update result is flat-mapped into createSaveRequest, so the view
                // update and its analytics run only after the location update emits.
                executeInternal("NEW_VIEW_SAVE",
                        repository.updateViewLocation(saveUrl, smallSaveUrl, previewTexture.getHeading(),
                                previewTexture.getPitch())
                                .flatMap((result) -> createSaveRequest(context, result)),
                        (result) -> onSaveSucceeded(previewFile, result),
                        standardLoader, true);
            }
        } catch (IOException e) {
            // On an IO failure the repository chain is never started, and the screen stays open
            // with its buttons.
            AppUtils.logCrashlyticsMessage(TAG, "Unable to read or save 360 image file: " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    void cancel() {
        // Cancelling finishes the activity without setting a result.
        getView().closeScreen(false);
    }
}
