/*
 * Drives the camera link of the picture screen as a chain of subscriptions, each started through
 * executeInternal under a tag and stopped by unsubscribe with that same tag. startObserving
 * watches connectivity. On CONNECTED, discovery stops the other subscriptions and connects to the
 * camera, recording its model and firmware; the first loaded response shows the connected state
 * and starts state polling, which feeds battery readings to the view. takePicture stops discovery
 * and polling, then shoots and downloads, handing the bytes to the view. Errors raised off the
 * main thread are posted to the main looper and reset the session.
 */
package co.galbelor.app.ui.view.takepict;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import co.galbelor.app.AppUtils;
import co.galbelor.app.base.mvp.BasePresenter;
import co.galbelor.app.base.mvp.Loader;
import co.galbelor.app.data.models.osc.Info;
import co.galbelor.app.data.models.response.GetOptionCommandResponse;
import co.galbelor.app.data.models.response.StateResponse;
import co.galbelor.app.data.repository2.CameraClient;
import co.galbelor.app.data.repository2.HouseRepository;
import co.galbelor.app.data.repository2.LocationProvider;
import co.galbelor.app.data.repository2.MenuManager2;
import co.galbelor.app.data.repository2.NetworkConnectivity;
import co.galbelor.app.util.AnalyticsEvent;

import com.github.pwittchen.reactivenetwork.library.rx3.Connectivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Predicate;

import java.util.HashMap;

public class TakePictPresenter extends BasePresenter<TakePictView> {

    private final NetworkConnectivity connectivityProvider;
    private LocationProvider locationProvider;
    private final CameraClient oscRepository;
    private MenuManager2 cameraRepository;
    private HouseRepository stateRepository;

    private CompositeDisposable wifiDisposable = new CompositeDisposable();

    /**
     * Set by the connect callback and cleared by resetConnection. While null, onPingResponse shows
     * nothing and showWifiConnected picks the generic picture.
     */
    private String cameraModel;
    private String cameraFirmware;

    /**
     * Read through pingPredicate by the polling in startPing. startPing sets it true and stopPing
     * sets it false.
     */
    boolean pingEnabled = true;

    public TakePictPresenter(NetworkConnectivity networkConnectivity, CameraClient oscRepository, MenuManager2 cameraRepository, HouseRepository stateRepository, LocationProvider locationProvider) {
        this.connectivityProvider = networkConnectivity;
        this.oscRepository = oscRepository;
        this.cameraRepository = cameraRepository;

        this.stateRepository = stateRepository;
        this.locationProvider = locationProvider;
    }

    private io.reactivex.rxjava3.core.ObservableSource handleState(Location location) {
        return stateRepository.checkHouseLocation(location, true);
    }

    // Keeps the state polling alive while pinging is enabled
    Predicate<Long> pingPredicate = tick -> isPingEnabled(tick);

    /**
     * Called from the callback passed to connect. The stored values feed showWifiConnected, the
     * battery branches in onPingResponse and the analytics in takePicture.
     */
    private void updateCameraInfo(Info info) {
        cameraModel = info.getModel();
        cameraFirmware = info.getFirmwareVersion();
    }

    /**
     * The tick is ignored, so the answer depends only on pingEnabled.
     */
    private boolean isPingEnabled(Long tick) {
        return pingEnabled;
    }

    @Override
    public void attachView(boolean attached, TakePictView view) {
        super.attachView(attached, view);
        // On attach only: the last known location is fetched, null locations are dropped, and the
        // house-location check runs. Its results go to an empty callback with no loader.
        if (attached) {
            executeInternal(
                    "GET_LAST_LOCATION",
                    locationProvider
                            .getLastLocation()
                            .filter(location -> location != null)
                            .flatMap(location -> handleState(location)),
                    location -> {
                    },
                    Loader.empty(),
                    false
            );
        }
    }

    private void startDiscovery() {
        // Called when the network reports CONNECTED. stopAllObservers also ends the wifi
        // subscription, so later network changes go unseen until observeWifi runs again.
        oscRepository.resetPort();
        stopAllObservers();
        startDiscoverObserve();
    }

    private void onDiscoverError(Throwable throwable) {
        // A restart is posted to the main looper only when the error arrives on another thread. An
        // error delivered on the main thread leaves the session as it is.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            new Handler(Looper.getMainLooper()).post(TakePictPresenter.this::restartSession);
        }
    }

    private void restartSession() {
        resetConnection(true);
    }

    private void onOptionsLoaded(GetOptionCommandResponse getOptionCommandResponse) {
        // The first loaded response ends discovery and switches to polling. Model and firmware
        // come from the fields the connect callback filled, not from this response.
        getView().showWifiConnected(cameraModel, cameraFirmware);
        stopDiscovery();
        startPing();
    }

    private void onWifiStateChanged(Pair pair) {
        // Only CONNECTED starts discovery. A null state or any other state leaves the
        // subscriptions untouched.
        Connectivity connectivity = (Connectivity) pair.first;
        NetworkInfo.State state = connectivity.state();
        if (state != null) {
            if (state == NetworkInfo.State.CONNECTED) {
                startDiscovery();
            }
        }
    }

    private void onWifiError(Throwable throwable) {
        // The disconnected state is shown from whichever thread reports the error. Off the main
        // thread, the session is then cleared with false, so no new wifi observation starts.
        getView().showWifiDisconnected();
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            new Handler(Looper.getMainLooper()).post(TakePictPresenter.this::clearSession);
        }
    }

    private void clearSession() {
        resetConnection(false);
    }

    private void startPing() {
        // The flag is set before subscribing so that pingPredicate lets the polling run.
        pingEnabled = true;
        executeInternal("TAKE_PICT_PING", oscRepository.pollState(pingPredicate).doOnError(TakePictPresenter.this::onPingError), response -> TakePictPresenter.this.onPingResponse(response), Loader.empty(), true);
    }

    private void onPingResponse(StateResponse stateResponse) {
        TakePictView view = getView();
        // Theta and gear 360 (substring matches) and an exact yi360 read the level as a fraction
        // and round it to a percentage; lg-r105 and other models show nothing. For example, 0.35
        // rounds to 35, which is below 40, so only the low-battery text appears, while 0.8 gives
        // 80, shown as a percentage. yi360 always shows the percentage.
        if (null != cameraModel && (cameraModel.toLowerCase().contains("theta") || cameraModel.toLowerCase().contains("gear 360"))) {
            float batteryValue = stateResponse.getState().getBatteryLevel();
            int batteryPercent = Math.round(batteryValue * 100);
            boolean lowBattery = batteryPercent < 40;
            if (lowBattery) {
                view.setBatteryVisible(lowBattery);
            } else {
                view.setBatteryLevel(batteryPercent);
            }
        } else if (null != cameraModel && cameraModel.toLowerCase().equals("lg-r105")) {

        } else if (null != cameraModel && cameraModel.toLowerCase().equals("yi360")) {
            float batteryValue = stateResponse.getState().getBatteryLevel();
            int batteryPercent = Math.round(batteryValue * 100);
            view.setBatteryLevel(batteryPercent);
        }
    }

    private void onPingError(Throwable throwable) {
        // Off the main thread, a restart is posted that clears the camera state and observes wifi
        // again.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            new Handler(Looper.getMainLooper()).post(TakePictPresenter.this::restartSessionFromError);
        }
    }

    private void restartSessionFromError() {
        resetConnection(true);
    }

    /**
     * Shows the progress state while the camera takes and downloads the picture.
     */
    private void onTakePictStarted(Disposable disposable) {
        getView().showCameraConnecting();
    }

    private void onTakePictError(Throwable throwable) {
        // The error state is shown on the main thread, directly or by posting. Crashlytics logs
        // the error message but records a fixed OSC ERROR exception.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            new Handler(Looper.getMainLooper()).post(TakePictPresenter.this::notifyConnectionError);
        } else {
            getView().showConnectionError();
        }
        AppUtils.logCrashlyticsMessage(tag, "osc error: " + throwable.getMessage());
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.recordException(new RuntimeException("OSC ERROR"));
    }

    private void notifyConnectionError() {
        getView().showConnectionError();
    }

    private void onPictureTaken(byte[] pictureBytes) {
        // The bytes go straight to the view. Polling was stopped by takePicture and is not
        // restarted here.
        getView().onPreviewReceived(pictureBytes);
    }

    private void resetConnection(boolean observeWifi) {
        // When the observation is to be restarted, the old wifi subscription is ended first,
        // before a new one under the same tag begins. Discovery and polling stop, and model and
        // firmware are cleared, in both cases.
        if (observeWifi) {
            stopObserveWifiChanges();
        }
        stopDiscovery();
        stopPing();
        cameraModel = null;
        cameraFirmware = null;
        if (observeWifi) {
            observeWifi();
        }
    }

    private void observeWifi() {
        // Each start or restart puts the screen back in the connecting state before subscribing.
        getView().showConnecting();
        executeInternal("TAKE_PICT_WIFI", connectivityProvider.observeConnectivity().doOnError(this::onWifiError), this::onWifiStateChanged, Loader.empty(), true);
    }

    private void startDiscoverObserve() {
        executeInternal("TAKE_PICT_DISCOVER", oscRepository.connect(info -> updateCameraInfo(info)).doOnError(this::onDiscoverError), this::onOptionsLoaded, Loader.empty(), true);
    }

    private void stopAllObservers() {
        stopDiscovery();
        stopObserveWifiChanges();
        stopPing();
    }

    private void stopObserveWifiChanges() {
        Log.d("Galbelor.co OSC", "stopObserveWifiChanges");
        unsubscribe("TAKE_PICT_WIFI");
    }

    private void stopPing() {
        pingEnabled = false;
        unsubscribe("TAKE_PICT_PING");
    }

    /**
     * Called from the fragment's onPause. It stops the same three subscriptions as
     * stopAllObservers.
     */
    public void stopObserving() {
        stopObserveWifiChanges();
        stopDiscovery();
        stopPing();
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {

        // -1 is Activity.RESULT_OK. For request 2001, a closeWizard message, as set by
        // TakePictFragment.closeWizard, records the last 360 camera use and closes this wizard
        // too.
        if (2001 == requestCode && -1 == resultCode) {
            String msg = data.getStringExtra("EXTRA_MESSAGE");
            if ("closeWizard".equals(msg)) {
                cameraRepository.saveLast360CameraUse();
                getView().closeWizard();
            }
        } else if (2002 == requestCode && -1 == resultCode && null != data) {
            data.getIntExtra("EXTRA_DIALOG_ID", 0);
        }
    }

    public void startObserving() {
        if (wifiDisposable == null || wifiDisposable.isDisposed()) {
            wifiDisposable = new CompositeDisposable();
        }
        observeWifi();
    }

    private void stopDiscovery() {
        unsubscribe("TAKE_PICT_DISCOVER");
    }

    public void takePicture(Context context) {
        // The analytics event carries model and firmware, which are null if no camera has been
        // discovered.
        HashMap<String, Object> params = new HashMap<>();
        params.put("camera_model", cameraModel);
        params.put("camera_firmware", cameraFirmware);
        AppUtils.logAnalyticsEvent(AnalyticsEvent.CAMERA_360_SHOOT, params);

        // Discovery and polling stop before the shot, and nothing here restarts them after the
        // download.
        stopDiscovery();
        stopPing();

        // Subscribing triggers onTakePictStarted, which shows the progress state. The bytes go to
        // onPictureTaken, and errors go to onTakePictError.
        executeInternal(
                "TAKE_PICT_TAKE",
                oscRepository.takePictureAndDownload()
                        .doOnSubscribe(TakePictPresenter.this::onTakePictStarted)
                        .doOnError(TakePictPresenter.this::onTakePictError),
                (byte[] t) -> TakePictPresenter.this.onPictureTaken(t),
                Loader.empty(),
                true
        );
    }
    
    /**
     * Only relays to the view, which opens wifi settings through Navigator.
     */
    public void openWifiSettings() {
        getView().openWifiSettings();
    }
}
