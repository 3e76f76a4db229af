/*
 * Shows a camera preview that scans QR codes and serves as the view for QRCodePresenter. On each
 * resume the presenter checks camera permission and rotation sensors. It then starts the camera or
 * shows one of two messages in a shared error layout. A continuous decode callback, set once the
 * view exists, hands each decoded code to the presenter. The presenter stops the camera, logs the
 * text and calls showResult, which opens the text in the VR app. The camera is paused on every
 * pause, so it runs only while the screen is resumed.
 */
package co.galbelor.app.ui.qrcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.galbelor.app.AppUtils;
import co.galbelor.app.R;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.navigation.Navigator;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import java.util.List;

public class QRCodeFragment extends MvpFragment implements QRCodeView {

    @BindView(R.id.scanView)
    BarcodeView scanView;
    @BindView(R.id.layout_error)
    LinearLayout errorLayout;
    @BindView(R.id.error_message)
    TextView errorTextView;

    public static QRCodeFragment newInstance() {
        QRCodeFragment fragment = new QRCodeFragment();
        return fragment;
    }

    @Override
    protected MvpView getPresenterView() {
        return getQRCodeView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View fragmentView = inflater.inflate(R.layout.fragment_qr_code, container, false);

        unbinder = ButterKnife.bind(this, fragmentView);
        return fragmentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so the camera preview stops whenever the fragment leaves the
        // foreground.
        stopScanner();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records the screen, then re-runs the permission and sensor check on every resume, so a
        // permission changed while away takes effect on return.
        AppUtils.setCurrentScreen(getActivity(), getString(R.string.screen_qr_code));
        ((QRCodePresenter) presenter).checkCameraPermission(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // barcodeCallback is an instance field, set before any lifecycle method runs, so it is
        // non-null here. Results arrive only after startScanner resumes the view.
        scanView.decodeContinuous(barcodeCallback);
    }

    @Override
    public void startScanner() {
        scanView.resume();
    }

    @Override
    public void hideError() {
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        errorTextView.setText(R.string.ERROR_NO_PROPER_SENSORS);
        errorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showResult(String text) {
        Navigator.openVrApp(this, text);
    }

    @Override
    public void stopScanner() {
        scanView.pause();
    }

    @Override
    public void showPermissionDenied() {
        errorTextView.setText(R.string.ERROR_PERMISSION_DENIED);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Gets each decoded result. The presenter pauses the scanner before acting, which ends
     * continuous decoding for that scan.
     */
    private BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            ((QRCodePresenter) presenter).handleResult(result, getActivity());
        }

        // Candidate points are ignored.
        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * Supplies the view handed to the presenter through getPresenterView.
     */
    protected QRCodeView getQRCodeView() {
        return this;
    }

}
