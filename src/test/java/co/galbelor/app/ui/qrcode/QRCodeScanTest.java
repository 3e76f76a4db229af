/*
 * Starts the QR scanner activity from its manifest entry and feeds it decoded codes. With no VR
 * app present, a scan is expected to open that app's store page; once the app's launcher activity
 * exists, a scan launches it with the code.
 */
package co.galbelor.app.ui.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import co.galbelor.app.Launcher;
import co.galbelor.app.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/** Nothing in the app opens the scanner, so it starts from its manifest entry. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeScanTest {

    /**
     * Package of the VR app: the store URI names this id, and the launcher activity is registered
     * under it.
     */
    private static final String VR_APP = "co.galbelor.app.vr";

    @After
    public void endProcess() throws ReflectiveOperationException {
        Launcher.ownProcess();
    }

    @Test
    public void scannedCodeOpensTheVrAppOrElseItsStorePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.ownProcess();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        Intent entry = new Intent().setClassName(app, "co.galbelor.app.ui.qrcode.QRCodeActivity");
        // Fails early if the manifest does not declare the scanner activity.
        assertNotNull(app.getPackageManager().resolveActivity(entry, 0));
        Activity scanner = Launcher.follow(entry);
        assertEquals(QRCodeActivity.class, scanner.getClass());

        scan(scanner, "TOUR-42");
        // While nothing in the VR package resolves, the scan starts a market URI for that package.
        assertEquals(Uri.parse("market://details?id=" + VR_APP), shadowOf(app).getNextStartedActivity().getData());

        ComponentName vr = new ComponentName(VR_APP, VR_APP + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering Main with a MAIN/LAUNCHER filter makes the package's launcher resolvable, so
        // the next scan launches Main with the scanned text in the "code" extra.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(vr);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(vr, launcher);
        scan(scanner, "TOUR-42");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(vr, opened.getComponent());
        assertEquals("TOUR-42", opened.getStringExtra("code"));
    }

    /** Hands a decoded code to the scanner view the way its decoder thread does. */
    private static void scan(Activity scanner, String text) throws Exception {
        BarcodeView view = scanner.findViewById(R.id.scanView);
        // resultHandler is a private field of BarcodeView, so it is read by reflection.
        Field field = BarcodeView.class.getDeclaredField("resultHandler");
        field.setAccessible(true);
        // The result carries only the text and the QR format, with no raw bytes and an empty point
        // array.
        Result code = new Result(text, null, new ResultPoint[0], BarcodeFormat.QR_CODE);
        // sendToTarget() only queues the message; idling the main looper runs the handler before
        // the caller asserts.
        Message.obtain((Handler) field.get(view), com.google.zxing.client.android.R.id.zxing_decode_succeeded, new BarcodeResult(code, null)).sendToTarget();
        ShadowLooper.idleMainLooper();
    }
}
