/*
 * Drives a camera2 viewfinder and still capture, and registers the presenter as the listener for
 * gravity or accelerometer events. The camera device opening (message 1) and the preview surface
 * becoming ready (message 2) both post to messageHandler. handleMessage calls configureCamera once
 * both have happened, and CaptureSessionCallback then starts the repeating preview.
 * showCaptureError sends either one still request or a three-shot exposure bracket to an
 * ImageReader, whose listener copies each JPEG and hands it to the presenter's saveImage. onResume
 * starts the sensors and the background thread that receives capture and image callbacks, and
 * onPause tears them down along with the session and device.
 */
package co.galbelor.app.ui.photo.capture;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.galbelor.app.AppUtils;
import co.galbelor.app.GlideApp;
import co.galbelor.app.R;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.navigation.Navigator;
import co.galbelor.app.util.ErrorUiHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.ArrowPositionRules;
import com.skydoves.balloon.BalloonAnimation;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PhotoCaptureFragment extends MvpFragment implements PhotoCaptureView, SurfaceHolder.Callback, Handler.Callback {

    /**
     * Keys run from 0 to 3 and values are JPEG orientations in degrees. showCaptureError looks up
     * the presenter's tilt state here, so state 0 gives 90, 1 gives 0, 2 gives 270 and 3 gives
     * 180. Any other key gives 0, which is SparseIntArray's default.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    private static final String TAG = PhotoCaptureFragment.class.getSimpleName();

    @BindView(R.id.camera_viewfinder_layout)
    RelativeLayout viewfinderLayout;

    @BindView(R.id.horizontal_view)
    View horizontalView;

    @BindView(R.id.level_image)
    ImageView innerViewfinder;

    @BindView(R.id.vertical_up)
    View verticalUp;

    @BindView(R.id.vertical_down)
    View verticalDown;

    @BindView(R.id.viewfinder_efvideoframerenderer)
    SurfaceView mSurfaceView;

    @BindView(R.id.capture_btn)
    ImageView takePictureBtn;

    @BindView(R.id.images_layout)
    RelativeLayout galleryImagesLayout;

    @BindView(R.id.gallery_image3)
    ImageView galleryImage3;

    @BindView(R.id.gallery_image2)
    ImageView galleryImage2;

    @BindView(R.id.gallery_image1)
    ImageView galleryImage1;


    /**
     * Runs on backgroundThread's looper and receives image-available, capture and preview
     * callbacks. It is only set between startBackgroundThread in onResume and stopBackgroundThread
     * in onPause.
     */
    private Handler backgroundHandler;
    private HandlerThread backgroundThread;

    private SensorManager sensorManager;

    /**
     * Bound to the looper of the thread that constructs the fragment. handleMessage handles its
     * messages, where what 1 means the camera opened and 2 means the surface changed.
     */
    private final Handler messageHandler = new Handler(this);

    SurfaceHolder surfaceHolder;

    CameraManager cameraManager;

    ImageReader imageReader;

    /**
     * Filled by initCamera, and startCamera always opens the first entry. It stays null if the id
     * list could not be read.
     */
    String[] cameraIds;

    /**
     * Created in initCamera; it records cameraDevice when the device opens and clears it on
     * disconnect or error.
     */
    CameraDevice.StateCallback stateCallback;

    /**
     * Holds the device only while it is open. onPause, onDisconnected and onError close it and
     * reset this to null.
     */
    CameraDevice cameraDevice;

    CameraCharacteristics characteristics;

    CaptureRequest.Builder previewRequestBuilder;

    /**
     * Set only by CaptureSessionCallback.onConfigured. showCaptureError does nothing while it is
     * null.
     */
    CameraCaptureSession captureSession;

    /**
     * True between surfaceChanged and surfaceDestroyed. It is one of the three conditions
     * handleMessage checks before configuring.
     */
    private boolean surfaceReady = false;

    /**
     * Prevents configuring the session twice. configureCamera sets it, onPause clears it, and
     * onConfigured reads it so that a session arriving after pause is ignored.
     */
    private boolean sessionConfigured = false;

    private Surface surface = null;

    /**
     * Decided per device in configureCamera. It selects the three-shot bracket in showCaptureError
     * and is passed with each saved image.
     */
    private boolean burstSupported  = false;

    static {
        // The relationship between the rotation and the orientation.
        ORIENTATIONS.append(0, 90);
        ORIENTATIONS.append(1, 0);
        ORIENTATIONS.append(2, 270);
        ORIENTATIONS.append(3, 180);
    }

    /**
     * The presenter must implement SensorEventListener, or the cast throws. This removes whichever
     * sensor registerSensors registered.
     */
    private void unregisterSensors() {
        sensorManager.unregisterListener((SensorEventListener) presenter);
    }

    /**
     * Runs on the messageHandler thread once the device is open and the surface is ready. It reads
     * the device's capabilities to set burstSupported. It then takes the first JPEG size in the
     * stream map, or 640x480 when there is none, and replaces imageReader with one that holds at
     * most 3 images, enough for one bracket. The session is created over the reader surface and
     * the preview surface; if reading the characteristics fails, only the preview surface is
     * included.
     */
    private void configureCamera() {

        Log.d(TAG, "configureCamera");
        List<Surface> surfaceList = new ArrayList<>(2);
        try {
            characteristics = cameraManager.getCameraCharacteristics(cameraDevice.getId());
            int[] caps =   characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
            Integer latency = characteristics.get(CameraCharacteristics.SYNC_MAX_LATENCY);
            // Burst mode needs both the MANUAL_SENSOR capability and per-frame-control sync
            // latency. Any other latency value, or a null one, leaves it false.
            burstSupported = hasCapability(caps, CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR) && Objects.equals(latency, CameraCharacteristics.SYNC_MAX_LATENCY_PER_FRAME_CONTROL);
            StreamConfigurationMap map = characteristics
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] jpegSizes = map.getOutputSizes(ImageFormat.JPEG);
            int width = 640, height = 480;
            if (jpegSizes != null && 0 < jpegSizes.length) {
                width = jpegSizes[0].getWidth();
                height = jpegSizes[0].getHeight();
            }
            // Closes a reader left from an earlier configuration before replacing it.
            if (imageReader != null) {
                imageReader.close();
            }
            imageReader = ImageReader.newInstance(width, height, ImageFormat.JPEG, 3);
            surfaceList.add(imageReader.getSurface());
            // Image callbacks run on backgroundHandler, so the JPEG copy happens off this thread.
            imageReader.setOnImageAvailableListener(imageAvailableListener, backgroundHandler);
        } catch (CameraAccessException e) {
            AppUtils.logCrashlyticsMessage(TAG, "CameraAccessException: " + e.getLocalizedMessage());
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("CameraAccessException"));
            e.printStackTrace();
        }
        surfaceList.add(surface);

        try {
            // A null handler delivers the session callback on this thread's looper after this
            // method returns, so onConfigured sees sessionConfigured already set.
            cameraDevice.createCaptureSession(surfaceList, new CaptureSessionCallback(), null);
        } catch (CameraAccessException e) {
            AppUtils.logCrashlyticsMessage(TAG, "CameraAccessException: " + e.getLocalizedMessage());
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("CameraAccessException"));
            e.printStackTrace();
        }

        // Set whether or not either try succeeded, so handleMessage makes no further attempt until
        // onPause clears it.
        sessionConfigured = true;
    }

    /**
     * Scans linearly and returns true at the first entry equal to capability, or false for an
     * empty array. For example, caps {0, 1} with capability 1 returns true at index 1.
     */
    private boolean hasCapability(int[] caps, int capability) {
        int[] values = caps;
        int count = caps.length;

        for(int index = 0; index < count; ++index) {
            int c = values[index];
            if (c == capability) {
                return true;
            }
        }

        return false;
    }

    /**
     * Called from onCreateView after binding, because it reads mSurfaceView. It hooks this
     * fragment to the surface lifecycle, keeps the screen on while the surface shows, reads the
     * camera id list and builds stateCallback. It does not open the camera; startCamera does that.
     */
    private void initCamera() {
        Activity activity = requireActivity();
        surfaceHolder = mSurfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setKeepScreenOn(true);
        cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            cameraIds = cameraManager.getCameraIdList();
            for (String s : cameraIds) {
                Log.v(TAG, "CameraID: " + s);
            }
        } catch (CameraAccessException e) {
            AppUtils.logCrashlyticsMessage(TAG, "CameraAccessException: " + e.getLocalizedMessage());
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("CameraAccessException"));
            e.printStackTrace();
        }
        stateCallback = new CameraDevice.StateCallback() {
            @Override
            public void onOpened(CameraDevice camera) {
                Log.v(TAG, "CameraDevice.StateCallback - onOpened");
                cameraDevice = camera;
                // Wakes handleMessage; if the surface is already ready, this triggers
                // configureCamera.
                messageHandler.sendEmptyMessage(1);
            }

            @Override
            public void onDisconnected(CameraDevice camera) {
                Log.v(TAG, "CameraDevice.StateCallback - onDisconnected");
                // With the device cleared, handleMessage will not configure until a later
                // onOpened.
                camera.close();
                cameraDevice = null;
            }

            @Override
            public void onError(CameraDevice camera, int error) {
                Log.v(TAG, "CameraDevice.StateCallback - onError");
                camera.close();
                cameraDevice = null;
            }
        };
    }

    /**
     * Called at the end of onResume to create the thread behind backgroundHandler.
     */
    protected void startBackgroundThread() {
        backgroundThread = new HandlerThread("Camera Background");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * quitSafely lets messages already queued run before the looper stops, and join waits for the
     * thread to end. The fields are cleared only when join completes; an interrupt leaves them
     * set.
     */
    protected void stopBackgroundThread() {
        backgroundThread.quitSafely();
        try {
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the toolbar item view by id in the activity and hands it to the presenter. The view is
     * null if the item has not been laid out yet.
     */
    private void showOptions() {
        View menuItemView = requireActivity()
                .findViewById(R.id.more);
        ((PhotoCapturePresenter)presenter).validateHouseForView(menuItemView);
    }

    /**
     * Disabling the button blocks repeated taps; nothing in this class enables it again. It passes
     * false, whereas the gallery handler passes true.
     */
    private void onTakePictureClicked(View v) {
        v.setEnabled(false);
        ((PhotoCapturePresenter)presenter).onCaptureFinished(false);
    }

    private void onGalleryClicked(View v) {
        ((PhotoCapturePresenter)presenter).onCaptureFinished(true);
    }

    /**
     * Stores the house id and category slug under the keys that onResume reads back. Either may be
     * null, because onResume only checks that the bundle exists.
     */
    public static PhotoCaptureFragment newInstance(String houseId, String categorySlug){
        PhotoCaptureFragment captureFragment = new PhotoCaptureFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ARG_HOUSE_ID", houseId);
        bundle.putString("ARG_CATEGORY_SLUG", categorySlug);
        captureFragment.setArguments(bundle);
        return captureFragment;
    }

    /**
     * Prefers the gravity sensor. registerListener returns false when it cannot register, for
     * example when getDefaultSensor returned null; the accelerometer is then registered at the
     * same game rate, and that result is not checked.
     */
    private void registerSensors() {
        boolean b = sensorManager.registerListener((SensorEventListener) presenter,
                sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY),
                SensorManager.SENSOR_DELAY_GAME);
        if(!b){
            AppUtils.logCrashlyticsMessage(TAG, "Sensor GRAVITY not exists");
            sensorManager.registerListener((SensorEventListener) presenter,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void pickImages() {
        Navigator.pickImages(this);
    }

    @Override
    public void setRollAngle(float z) {
        // Rotates the whole viewfinder layout by z degrees.
        viewfinderLayout.setRotation(z);
    }

    @Override
    public void openPhotoTutorial() {
        Navigator.openPhotoTutorial(this);
    }

    @Override
    public void setOverallLevel(PhotoCapturePresenter.LevelStatus status) {
        // Any status other than WRONG or GOOD leaves the current image unchanged.
        switch (status){
            case WRONG:
                innerViewfinder.setImageResource(R.drawable.ic_photo_focus_bad);
                break;
            case GOOD:
                innerViewfinder.setImageResource(R.drawable.ic_photo_focus_good);
                break;
        }
    }

    @Override
    public void setVerticalIndicator(PhotoCapturePresenter.LevelStatus status) {

    }

    @Override
    public void setHorizontalIndicator(PhotoCapturePresenter.LevelStatus status) {
        // As with the overall level, any other status keeps the current color.
        switch (status){
            case WRONG:
                horizontalView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.aci_red_light));
                break;
            case GOOD:
                horizontalView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.good_guide));
                break;
        }
    }

    /**
     * Turns pitch into bar heights in dp: a positive value grows the upper bar and a negative one
     * the lower, with magnitude capped at 64. For example, pitch 80 gives up 64 and down 0, pitch
     * -10 gives up 0 and down 10, and 0 collapses both.
     */
    @Override
    public void showPitch(float pitch) {
        if(pitch > 0f){
            if(pitch > 64f){
                pitch = 64f;
            }
            verticalUp.getLayoutParams().height = (int) ErrorUiHelper.dpToPx(pitch, requireContext());
            verticalDown.getLayoutParams().height = (int) ErrorUiHelper.dpToPx(0, requireContext());
        } else if(pitch < 0f) {
            if(pitch < -64f){
                pitch = -64f;
            }
            verticalUp.getLayoutParams().height = (int) ErrorUiHelper.dpToPx(0, requireContext());
            verticalDown.getLayoutParams().height = (int) ErrorUiHelper.dpToPx(-pitch, requireContext());
        } else {
            verticalUp.getLayoutParams().height = (int) ErrorUiHelper.dpToPx(0, requireContext());
            verticalDown.getLayoutParams().height = (int) ErrorUiHelper.dpToPx(0, requireContext());
        }
        // Height changes made through getLayoutParams take effect only after requestLayout.
        verticalUp.requestLayout();
        verticalDown.requestLayout();
    }

    @Override
    public void close() {
        // Returns the activity's own launch intent as a RESULT_OK result carrying EXTRA_MESSAGE
        // "closeWizard", then finishes the activity.
        Intent result = requireActivity().getIntent();
        Bundle extras = new Bundle();
        extras.putString("EXTRA_MESSAGE", "closeWizard");
        result.putExtras(extras);
        requireActivity().setResult(Activity.RESULT_OK, result);
        requireActivity().finish();
    }

    /**
     * Opens the first camera id, after which stateCallback drives the rest. A null handler means
     * its callbacks arrive on the calling thread's looper. It relies on initCamera having run and
     * the camera permission having been granted.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void startCamera() {
        try {
            cameraManager.openCamera(cameraIds[0], stateCallback, null);
        } catch (CameraAccessException e) {
            AppUtils.logCrashlyticsMessage(TAG, "CameraAccessException: " + e.getLocalizedMessage());
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("CameraAccessException"));
            e.printStackTrace();
        }
    }

    @Override
    public void showEmptyHouseHint(View view) {
        // Does nothing when the view is not attached. The balloon follows this fragment's
        // lifecycle, dismisses an earlier one when shown again, ignores outside touches and
        // appears below view.
        if(isViewAttached()) {
            Balloon balloon = new Balloon.Builder(requireContext())
                    .setArrowSize(10)
                    .setArrowOrientation(ArrowOrientation.TOP)
                    .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                    .setIsVisibleArrow(true)
                    .setTextSize(15f)
                    .setPadding(4)
                    .setCornerRadius(4f)
                    .setAlpha(0.95f)
                    .setText(getString(R.string.take_photos_empty_house_hint))
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                    .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.primaryColorDark))
                    .setBalloonAnimation(BalloonAnimation.FADE)
                    .setLifecycleOwner(this)
                    .setDismissWhenShowAgain(true)
                    .setDismissWhenTouchOutside(false)
                    .setMarginLeft(14)
                    .setMarginRight(14)
                    .build();
            balloon.showAlignBottom(view);
        }
    }

    @Override
    public void showRecentPhotos(List<Uri> recentUris) {
        // Loads the first three uris, in order, into the three thumbnails, and ignores any extras.
        // With fewer than three, the remaining views keep what they showed, and an empty list
        // changes nothing.
        if (recentUris.size() > 0) {
            GlideApp.with(requireActivity())
                    .load(recentUris.get(0))
                    .into(galleryImage1);
        }
        if (recentUris.size() > 1) {
            GlideApp.with(requireActivity())
                    .load(recentUris.get(1))
                    .into(galleryImage2);
        }
        if (recentUris.size() > 2) {
            GlideApp.with(requireActivity())
                    .load(recentUris.get(2))
                    .into(galleryImage3);
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        Log.v(TAG, "surfaceChanged");
        // Only here is the surface marked ready. Message 2 lets handleMessage configure if the
        // camera is already open, and its sessionConfigured check stops a second session when this
        // fires again.
        surface = holder.getSurface();
        surfaceReady = true;
        messageHandler.sendEmptyMessage(2);
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        Log.v(TAG, "surfaceCreated");
        // Stores the surface without marking it ready, so configuration waits for surfaceChanged.
        surface = holder.getSurface();
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        Log.v(TAG, "surfaceDestroyed");
        // Clears only the ready flag; onPause releases the session and device.
        surfaceReady = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((PhotoCapturePresenter)presenter).onActivityResult(requireActivity(), requestCode, resultCode, data);
    }

    @Override
    protected MvpView getPresenterView() {
        getPresenterContract();
        return this;
    }

    protected PhotoCaptureView getPresenterContract() {
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Injects dependencies before anything uses presenter, and gets the sensor service that
        // registerSensors and unregisterSensors need.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        createComponent().inject(this);
        sensorManager = (SensorManager) requireContext().getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.capture_menu, menu);
        // Posting defers showOptions until menu creation has returned, so the activity's lookup of
        // the item view by id runs later.
        Handler handler = new Handler();
        handler.post(() -> showOptions());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView =  inflater.inflate(R.layout.fragment_capture_photo, container, false);
        // Binding must come before initCamera, which reads mSurfaceView. unbinder keeps the
        // binding for release.
        unbinder = ButterKnife.bind(this, fragmentView);
        initCamera();
        return fragmentView;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Asks the presenter to refresh the house, then still falls through to the default
        // handling.
        if (item.getItemId() == R.id.more) {
            ((PhotoCapturePresenter) presenter).refreshHouse();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sensors and the background thread stop first. Then the session stops repeating and
        // closes, and the finally block closes the device even when those steps throw. The
        // finally block also clears sessionConfigured and the session.
        unregisterSensors();
        stopBackgroundThread();

        try{
            if(captureSession!=null){
                captureSession.stopRepeating();
                captureSession.close();
                captureSession = null;
            }
        } catch (CameraAccessException ex){
            ex.printStackTrace();
        }catch (IllegalStateException ex){
            ex.printStackTrace();
        } finally{
            sessionConfigured = false;
            captureSession = null;
            if (null != cameraDevice) {
                cameraDevice.close();
                cameraDevice = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.setCurrentScreen(getActivity(), getString(R.string.viewfinder_opened));
        // Without arguments, neither the permission request nor the presenter start happens.
        // Sensors and the background thread start on every resume, matching what onPause stops.
        if (getArguments() != null) {
            String houseId = getArguments().getString("ARG_HOUSE_ID");
            String category = getArguments().getString("ARG_CATEGORY_SLUG");
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.CAMERA);
            ((PhotoCapturePresenter) presenter)
                    .requestPermissions(requireActivity(),
                            2131165419,
                            permissions,
                            getString(R.string.camera_permission_title),
                            getString(R.string.camera_permission_settings),
                            getString(R.string.camera_permission_rationale)
                    );
            ((PhotoCapturePresenter)presenter).start(requireActivity(), houseId, category);
        }
        registerSensors();
        startBackgroundThread();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Click handlers are attached here because the bound views exist by now.
        takePictureBtn.setOnClickListener(this::onTakePictureClicked);
        galleryImagesLayout.setOnClickListener(this::onGalleryClicked);
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Both message kinds run the same check, so configuration happens on whichever of onOpened
        // or surfaceChanged arrives second. For example, if surfaceChanged posts 2 with no device
        // open, nothing happens; when onOpened then posts 1, configureCamera runs. Other values
        // fall through, and every message is reported handled.
        switch (msg.what){
            case 1:
            case 2:
                Log.d(TAG, "handleMessage: " + msg.what);
                if(surfaceReady && cameraDevice != null && !sessionConfigured){
                    configureCamera();
                }
                break;
        }
        return true;
    }

    @Override
    public void showCaptureError() {
        // Sends a still capture to imageReader, but returns early with only a log while there is
        // no device or session.
        if (null == cameraDevice) {
            Log.e(TAG, "cameraDevice is null");
            return;
        }
        if (null == captureSession) {
            Log.e(TAG, "captureSession is null");
            return;
        }
        Activity activity = requireActivity();
        // The tilt state picks the JPEG rotation from ORIENTATIONS; for example, state 2 gives 270
        // degrees.
        int orientation = ((PhotoCapturePresenter)presenter).getTiltState();

        // This is the CaptureRequest.Builder that we use to take a picture.
        try {

            final CameraCaptureSession.CaptureCallback captureListener = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                               @NonNull CaptureRequest request,
                                               @NonNull TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);
                    AppUtils.logCrashlyticsMessage(TAG, "onCaptureCompleted Saved");
                }
            };

            // Brackets three shots with exposure compensation of 0, -3 and +3 steps, submitted in
            // that order. All go to imageReader, which holds three images, and each arrives
            // separately in imageAvailableListener.
            if(burstSupported){
                CaptureRequest.Builder initialBuilder = captureSession.getDevice().createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                initialBuilder.addTarget(imageReader.getSurface());
                initialBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
                initialBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                initialBuilder.set(CaptureRequest.JPEG_ORIENTATION, ORIENTATIONS.get(orientation));
                initialBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 0);

                CaptureRequest.Builder darkerBuilder = captureSession.getDevice().createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                darkerBuilder.addTarget(imageReader.getSurface());
                darkerBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                darkerBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                darkerBuilder.set(CaptureRequest.JPEG_ORIENTATION, ORIENTATIONS.get(orientation));
                darkerBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, -3);

                CaptureRequest.Builder lighterBuilder = captureSession.getDevice().createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                lighterBuilder.addTarget(imageReader.getSurface());
                lighterBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                lighterBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                lighterBuilder.set(CaptureRequest.JPEG_ORIENTATION, ORIENTATIONS.get(orientation));
                lighterBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, +3);

                final List<CaptureRequest> captureList = new ArrayList<>();
                captureList.add(initialBuilder.build());
                captureList.add(darkerBuilder.build());
                captureList.add(lighterBuilder.build());

                // Submitted as one burst; completion callbacks arrive on backgroundHandler and
                // only log.
                captureSession.captureBurst(captureList, captureListener, backgroundHandler);
            } else {
                // A single frame with auto exposure and no explicit compensation.
                CaptureRequest.Builder captureBuilder = captureSession.getDevice().createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                captureBuilder.addTarget(imageReader.getSurface());
                captureBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                // Orientation
                captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, ORIENTATIONS.get(orientation));

                captureSession.capture(captureBuilder.build(), captureListener, backgroundHandler);
            }

        } catch (CameraAccessException e) {
            AppUtils.logCrashlyticsMessage(TAG, "CameraAccessException: " + e.getLocalizedMessage());
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("CameraAccessException"));
            e.printStackTrace();
        }
    }

    /**
     * Runs on backgroundHandler for each image. It copies the first plane, which holds the JPEG
     * bytes, into an array sized to the buffer's capacity, then passes the array to saveImage
     * along with burstSupported. Closing the image in finally frees its slot among the reader's
     * three, even when saving throws.
     */
    private ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            Log.d(TAG, "onImageAvailable getMaxImages: " + imageReader.getMaxImages());
            Image image = null;
            try {
                image = imageReader.acquireNextImage();
                if (image != null) {
                    ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                    byte[] bytes = new byte[buffer.capacity()];
                    buffer.get(bytes);
                    ((PhotoCapturePresenter)presenter).saveImage(bytes,
                            burstSupported,
                            requireActivity().getApplicationContext());
                }
            } finally {
                if (image != null) {
                    image.close();
                }
            }
        }
    };

    /**
     * Receives session state for the session that configureCamera creates, on the thread that
     * created it.
     */
    private class CaptureSessionCallback extends CameraCaptureSession.StateCallback {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
            Log.d(TAG, "CaptureSessionConfigure onConfigured");
            // Adopts the session only when none is held and configuration is still current. Once
            // onPause has cleared sessionConfigured, a late session is not used.
            if(captureSession == null && sessionConfigured){
                captureSession = cameraCaptureSession;
                try {
                    previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                    // The repeating preview targets only the preview surface; the reader gets
                    // frames only from capture requests.
                    previewRequestBuilder.addTarget(surface);

                    // Finally, we start displaying the camera preview.
                    captureSession.setRepeatingRequest(previewRequestBuilder.build(),
                            null, backgroundHandler);
                } catch (final CameraAccessException e) {
                    Log.d(TAG, "setting up preview failed");
                    AppUtils.logCrashlyticsMessage(TAG, "CameraAccessException: " + e.getLocalizedMessage());
                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException("CameraAccessException"));
                    e.printStackTrace();
                }
            }
        }

        /**
         * Only logs, so captureSession stays null and showCaptureError returns early.
         */
        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
            Log.d(TAG, "CaptureSessionConfigure failed");
        }
    }

}
