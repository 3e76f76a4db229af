/*
 * Decides what the scanner screen shows and handles a scanned code. checkCameraPermission runs on
 * each resume and requests camera access once through the base class. It then reads the current
 * grant and tells the view to scan, show the sensor error or show the denied message. handleResult
 * stops the scanner, logs the text and passes it to the view. onActivityResult re-requests pending
 * permissions after request 2002 returns RESULT_OK.
 */
package co.galbelor.app.ui.qrcode;

import android.Manifest;
import android.app.Activity;

import androidx.core.app.ActivityCompat;

import co.galbelor.app.AppUtils;
import co.galbelor.app.R;
import co.galbelor.app.base.mvp.BasePresenter;
import co.galbelor.app.data.repository2.RealisticoRepository;

import com.journeyapps.barcodescanner.BarcodeResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QRCodePresenter extends BasePresenter<QRCodeView> {

    // region Lifecycle methods

    public QRCodePresenter(RealisticoRepository repository) {
    }

    // endregion

    // region Public methods

    public void checkCameraPermission(Activity activity) {
        // The request runs only while the inherited flag is set. The flag is cleared at the end,
        // so later calls only re-check.
        if (permissionsEnabled) {
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.CAMERA);
            requestPermissions(activity, 2131165417, permissions, activity.getString(R.string.ACCESS_CAMERA_REQUEST_TITLE), activity.getString(R.string.ACCESS_CAMERA_REQUEST_MESSAGE), activity.getString(R.string.ACCESS_CAMERA_REQUEST_MSG_POSITIVE_BTN));
        }
        // The grant is read at once, not after the request is answered, so a later resume is what
        // picks up a newly granted permission.
        boolean permissionGranted = hasPermission(activity, Manifest.permission.CAMERA);
        if (permissionGranted) {
            // Scanning also needs rotation sensors; without them the error message is shown
            // instead of starting the camera.
            if (AppUtils.hasRotationSensors(activity)) {
                getView().hideError();
                getView().startScanner();
            } else {
                getView().showError();
            }
        } else {
            getView().showPermissionDenied();
        }
        permissionsEnabled = false;
    }

    public void handleResult(BarcodeResult result, Activity activity) {
        // The scanner is stopped first, so continuous decoding delivers no further results while
        // this one is handled.
        getView().stopScanner();
        final String text = result.getText();
        AppUtils.logEventWithParams(activity.getString(R.string.analytics_event_scanner_qr_complete), new HashMap<String, String>() {{
            put("text", text);
        }});
        getView().showResult(text);
    }

    // endregion

    // region Activity callbacks

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode) {
        if (2002 == requestCode) {
            if (pendingPermissions != null && pendingPermissions.length > 0) {
                if (Activity.RESULT_OK == resultCode) {
                    ActivityCompat.requestPermissions(activity, pendingPermissions, 92);
                }
            }
        }
    }

    // endregion

}
