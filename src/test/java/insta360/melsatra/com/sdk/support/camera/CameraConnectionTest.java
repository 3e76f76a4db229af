/*
 * Drives SDKApi's camera jobs through a full cycle for each connection kind and checks the trail
 * of status changes they leave. Each test starts from a new One2Camera, made by clearing its
 * singleton field by reflection, and this test object is registered with EventBus so that
 * onStatusChange records every transition in order. openStreamClose runs the main looper after
 * each step that queues work, then checks the connect method, the status and the exact sequence of
 * transitions. The USB test adds devices to the shadow UsbManager and checks which one makes the
 * adapter check true.
 */
package insta360.melsatra.com.sdk.support.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import insta360.melsatra.com.sdk.support.SDKApi;
import insta360.melsatra.com.sdk.support.SDKApi.ConnectBy;
import insta360.melsatra.com.sdk.support.camera.One2Camera.CameraStatus;
import insta360.melsatra.com.sdk.support.camera.One2Camera.ConnectMethod;
import insta360.melsatra.com.sdk.support.camera.One2Camera.PreviewStatus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowUsbManager;

/**
 * SDKApi's camera jobs over each connection: open to READY, open and close the preview stream,
 * close; each camera status change reaches EventBus, each preview status change the SDK's callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraConnectionTest {

    /** Each status change as "old>new", as an EventBus subscriber sees it. */
    private final List<String> changes = new ArrayList<>();
    /** The preview status at each call of the SDK's status change callback, once READY. */
    private final List<PreviewStatus> previews = new ArrayList<>();

    /**
     * EventBus finds this handler through the annotation once register(this) has run. It pairs the
     * event's old status with the status the camera holds when the event is delivered, not with a
     * value carried by the event.
     */
    @Subscribe
    public void onStatusChange(CameraStatusChangeEvent event) {
        changes.add(event.getOldCameraStatus() + ">" + One2Camera.getInstance().getCameraStatus());
    }

    /**
     * Clearing sInstance makes One2Camera.getInstance() build a new camera, so a status or connect
     * method left by an earlier test cannot show up here. The subscription is added after the
     * reset, so only this test's transitions are recorded.
     */
    @Before
    public void freshCamera() throws Exception {
        Field instance = One2Camera.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        EventBus.getDefault().register(this);
    }

    /**
     * The default EventBus outlives each test object, so without this a finished test would stay
     * subscribed and keep filling its list.
     */
    @After
    public void unsubscribe() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void overWifiAp() {
        openStreamClose(ConnectBy.AP, ConnectMethod.WIFI_AP);
    }

    @Test
    public void overUsb() {
        openStreamClose(ConnectBy.USB, ConnectMethod.ADAPTER);
    }

    /**
     * With only the first vendor id attached the check is false. Once a device with the second
     * vendor id is added, it becomes true.
     */
    @Test
    public void onlyTheCameraMakersUsbDeviceIsTheCamera() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowUsbManager usb = shadowOf(app.getSystemService(UsbManager.class));

        usb.addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/002", 0x18D1), true);
        assertFalse(One2CameraDetector.isConnectCameraWithAdapter(app));
        usb.addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/003", 0x2E1A), true);
        assertTrue(One2CameraDetector.isConnectCameraWithAdapter(app));
    }

    /**
     * Only the device name and vendor id differ between calls. Every other argument is fixed, and
     * the configuration list is empty.
     */
    private static UsbDevice usbDevice(String name, int vendorId) {
        return new UsbDevice.Builder(name, vendorId, 1, 0, 0, 0, null, null, "1.0",
                new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    /**
     * Each idle() runs the work queued on the main looper, so the assertions that follow read
     * settled state.
     */
    private void openStreamClose(ConnectBy connectBy, ConnectMethod method) {
        SDKApi sdk = SDKApi.getInstance();
        One2Camera camera = One2Camera.getInstance();

        sdk.openCamera(RuntimeEnvironment.getApplication(), connectBy);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(method, camera.getConnectMethod());
        assertEquals(CameraStatus.READY, camera.getCameraStatus());
        // ABSENT>PLUGIN coming first shows that the new camera starts out ABSENT.
        assertEquals(Arrays.asList("ABSENT>PLUGIN", "PLUGIN>OPENING", "OPENING>SYNCING", "SYNCING>READY"), changes);

        // The stand-in answers the request (START_LIVE_STREAM) as opened; its stream sends no frames.
        camera.setOne2CameraCallback(() -> previews.add(camera.getPreviewStatus()));
        // The callback set just above records the preview status at each call, which gives the
        // order checked below.
        sdk.startPreviewStream();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PreviewStatus.OPENED, camera.getPreviewStatus());
        assertEquals(CameraStreamResolution.CAMERA_STREAM_1920P, camera.getCameraStreamResolution());
        // No looper run comes between this call and the assertion, so closing the preview takes
        // effect before the call returns.
        sdk.closePreviewStream();
        assertEquals(PreviewStatus.CLOSED, camera.getPreviewStatus());
        assertEquals(Arrays.asList(PreviewStatus.OPENING, PreviewStatus.OPENED, PreviewStatus.CLOSED), previews);

        // The list is cleared so that the close trail is checked without the open transitions.
        changes.clear();
        sdk.closeCamera(connectBy);
        shadowOf(Looper.getMainLooper()).idle();
        // Closing goes back through PLUGIN and ends at ABSENT with ConnectMethod.NONE, the state a
        // new camera starts from.
        assertEquals(CameraStatus.ABSENT, camera.getCameraStatus());
        assertEquals(ConnectMethod.NONE, camera.getConnectMethod());
        assertEquals(Arrays.asList("READY>CLOSING", "CLOSING>PLUGIN", "PLUGIN>ABSENT"), changes);
    }
}
