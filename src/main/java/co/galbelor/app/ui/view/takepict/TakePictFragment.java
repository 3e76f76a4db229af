/*
 * Shows the camera-connection screen and carries out what its presenter asks. Each show* method
 * sets the two buttons, the spinner, the wifi icon, the background and the status text for one
 * connection state. onResume starts the presenter observing and onPause stops it, and the two
 * buttons forward their clicks to the presenter. Picture bytes come back through
 * onPreviewReceived, which stores them before opening the 360 view. Activity results are handed to
 * the presenter, which may call closeWizard to finish the host with an OK result.
 */
package co.galbelor.app.ui.view.takepict;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.galbelor.app.AppUtils;
import co.galbelor.app.R;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.navigation.Navigator;

import java.io.IOException;

public class TakePictFragment extends MvpFragment implements TakePictView {

    /**
     * TakePictFragment_ViewBinding fills these when onCreateView binds the layout, and its unbind
     * sets them back to null.
     */
    @BindView(R.id.bgColorImageView) ImageView bgColorImageView;
    @BindView(R.id.cameraBatteryTextView) TextView cameraBatteryTextView;
    @BindView(R.id.cameraConnectionStateTextView) TextView cameraConnectionStateTextView;
    @BindView(R.id.openWifiBtn) Button openWifiBtn;
    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(R.id.takePictBtn) Button takePictBtn;
    @BindView(R.id.wifiImageView) ImageView wifiImageView;
    @BindView(R.id.cameraImageView) ImageView cameraImageView;

    /**
     * Kept as fields so that onViewCreated attaches these same instances. Each one forwards to a
     * private handler that calls the presenter.
     */
    private View.OnClickListener takePictClickListener = view -> onTakePictClicked(view);

    private View.OnClickListener openWifiClickListener = view -> onOpenWifiClicked(view);

    public static TakePictFragment newInstance() {
        return new TakePictFragment();
    }

    /**
     * The drawable is looked up through the fragment's context, so the fragment must be attached.
     * Every caller checks isAdded first.
     */
    private void setDrawable(ImageView imageView, @DrawableRes int resId) {
        imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), resId));
    }

    @Override
    public void setBatteryVisible(boolean visible) {
        // Presenter callbacks can arrive after the fragment is detached. isAdded is then false,
        // and the call is dropped instead of touching views and resources.
        if (!isAdded()) return;

        // true shows the fixed low-battery text in place of a percentage. false hides the label
        // and frees its space with GONE.
        if (visible) {
            cameraBatteryTextView.setText(getString(R.string.take_pict_battery_low));
            cameraBatteryTextView.setVisibility(View.VISIBLE);
        } else {
            cameraBatteryTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPreviewReceived(byte[] pictureBytes) {
        // Null bytes do nothing. Otherwise the bytes are saved through AppUtils with "tmp" and the
        // name imagePreview, and the preview opens only once that save has succeeded.
        if (null != pictureBytes) {
            String imageName = "imagePreview";
            try {
                AppUtils.saveImageBytesAs("tmp", imageName, pictureBytes);
            } catch (Exception e) {
                // A failed save is printed and no preview opens; the shoot button is offered again.
                e.printStackTrace();
                showConnectionError();
                return;
            }

            openPreview();
        }
    }

    @Override
    public void showWifiConnected(String model, String firmware) {
        if (!isAdded()) return;

        // Connected state: shooting is offered, the wifi button and spinner are hidden, and the
        // icon and background switch to their connected look.
        takePictBtn.setEnabled(true);
        takePictBtn.setVisibility(View.VISIBLE);
        openWifiBtn.setEnabled(false);
        openWifiBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        wifiImageView.setImageResource(R.drawable.ic_wifi_black_look_camera);
        wifiImageView.setVisibility(View.VISIBLE);
        setDrawable(bgColorImageView, R.drawable.camera_bg_gradient);
        cameraConnectionStateTextView.setText(getString(R.string.take_pict_camera_state_wifi_connected_template, ""));

        // Models are checked in this order, ignoring case: a name containing theta, then an exact
        // lg-r105, then an exact gear 360 (split further by firmware prefix), then an exact yi360,
        // then a name containing insta360. A null or any other model gets the generic picture. For
        // example, model "Gear 360" with firmware "r210b" uppercases to "R210B" and picks
        // shot_gear360r210.
        if (model != null && model.toLowerCase().contains("theta")) {
            cameraImageView.setImageResource(R.drawable.shot_theta);
        } else if (model != null && model.toLowerCase().equals("lg-r105")) {
            cameraImageView.setImageResource(R.drawable.shot_lgr105);
        } else if (model != null && model.toLowerCase().equals("gear 360")) {
            if (firmware != null && firmware.toUpperCase().startsWith("C200")) {
                cameraImageView.setImageResource(R.drawable.shot_gear360c200);
            } else if (firmware != null && firmware.toUpperCase().startsWith("R210")) {
                cameraImageView.setImageResource(R.drawable.shot_gear360r210);
            } else {
                cameraImageView.setImageResource(R.drawable.shot_samsung360);
            }
        } else if (model != null && model.toLowerCase().equals("yi360")) {
            cameraImageView.setImageResource(R.drawable.shot_yi360);
        } else if (model != null && model.toLowerCase().contains("insta360")) {
            cameraImageView.setImageResource(R.drawable.shot_ins360);
        } else {
            cameraImageView.setImageResource(R.drawable.shot_generic360);
        }
        // This second setText replaces the earlier one, so the status ends up showing the template
        // filled with the model.
        cameraConnectionStateTextView.setText(getString(R.string.take_pict_camera_state_wifi_connected_template, model));
    }

    @Override
    public void setBatteryLevel(int level) {
        // level arrives already rounded to a percentage by the presenter and is filled into the
        // battery template.
        if (!isAdded()) return;

        cameraBatteryTextView.setText(getString(R.string.take_pict_battery_template, level));
        cameraBatteryTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showWifiDisconnected() {
        if (!isAdded()) return;

        // Disconnected state: shooting is hidden and disabled, the wifi-settings button is
        // offered, and the camera picture falls back to the default image.
        takePictBtn.setEnabled(false);
        takePictBtn.setVisibility(View.GONE);
        openWifiBtn.setEnabled(true);
        openWifiBtn.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        cameraImageView.setImageResource(R.drawable.image);
        wifiImageView.setImageResource(R.drawable.ic_wifi_black_disconnected);
        wifiImageView.setVisibility(View.VISIBLE);
        setDrawable(bgColorImageView, R.drawable.camera_bg_gradient_wait);
        cameraConnectionStateTextView.setText(getString(R.string.take_pict_camera_state_wifi_disconnected));
    }

    @Override
    public void showConnectionError() {
        if (!isAdded()) return;

        // The shoot button stays enabled and visible, as in the connected state. The camera
        // picture and the battery label keep whatever they last showed, and only the icon,
        // background and status text change.
        takePictBtn.setEnabled(true);
        takePictBtn.setVisibility(View.VISIBLE);
        openWifiBtn.setEnabled(false);
        openWifiBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        wifiImageView.setImageResource(R.drawable.ic_wifi_black);
        wifiImageView.setVisibility(View.VISIBLE);
        setDrawable(bgColorImageView, R.drawable.camera_bg_gradient_wait);
        cameraConnectionStateTextView.setText(getString(R.string.take_pict_camera_state_error));
    }

    @Override
    public void closeWizard() {
        // The activity field is copied and null-checked first, so a call made after the host is
        // gone returns without effect.
        Activity host = activity;
        if (host == null) {
            return;
        }
        // The host's own launch intent is reused as the result, with EXTRA_MESSAGE set to
        // closeWizard. This is the same message that TakePictPresenter.onActivityResult checks
        // for.
        Intent currentIntent = host.getIntent();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_MESSAGE", "closeWizard");
        currentIntent.putExtras(bundle);
        activity.setResult(Activity.RESULT_OK, currentIntent);
        activity.finish();
    }

    @Override
    protected MvpView getPresenterView() {
        return getTakePictView();
    }

    protected TakePictView getTakePictView() {
        return this;
    }

    @Override
    public void openWifiSettings() {
        Navigator.openWifiSettings(this);
    }

    public void openPreview() {
        Navigator.openView360(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter handles the close-wizard message. The cast throws ClassCastException if
        // presenter is of another type.
        super.onActivityResult(requestCode, resultCode, data);
        ((TakePictPresenter) presenter).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any of the lifecycle steps below that call presenter.
        createComponent().inject(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_take_pict, container, false);
        // The Unbinder is kept in the inherited unbinder field so the bindings can be released
        // later. Until this line, the @BindView fields are null.
        unbinder = ButterKnife.bind(this, view);

        // SRC_IN keeps the spinner's shape and paints it white. The null check covers a bar that
        // has no indeterminate drawable.
        if (progressBar.getIndeterminateDrawable() != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
        // This is the starting background before any state call arrives; showConnecting and
        // showCameraConnecting return to the same drawable.
        bgColorImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.camera_bg_default));
        return view;
    }

    @Override
    public void onPause() {
        // Ends the wifi, discovery and ping subscriptions while the screen is paused. onResume
        // starts the wifi observation again.
        super.onPause();
        ((TakePictPresenter) presenter).stopObserving();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After reporting the screen name, this starts the presenter's wifi observation, which in
        // turn calls showConnecting.
        AppUtils.setCurrentScreen(getActivity(), getString(R.string.screen_360_take));
        ((TakePictPresenter) presenter).startObserving();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listeners are attached here because the buttons exist only after onCreateView has
        // bound them.
        takePictBtn.setOnClickListener(takePictClickListener);
        openWifiBtn.setOnClickListener(openWifiClickListener);
    }

    @Override
    public void showError(Throwable error) {
    }

    @Override
    public void showConnecting() {
        // Connecting state while waiting for the network: the wifi-settings button and the spinner
        // are shown, and the wifi icon and battery label are hidden.
        if (!isAdded()) return;

        takePictBtn.setEnabled(false);
        takePictBtn.setVisibility(View.GONE);
        openWifiBtn.setEnabled(true);
        openWifiBtn.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        wifiImageView.setVisibility(View.GONE);
        cameraBatteryTextView.setVisibility(View.GONE);
        setDrawable(bgColorImageView, R.drawable.camera_bg_default);
        cameraConnectionStateTextView.setText(getString(R.string.take_pict_camera_state_connecting));
    }

    @Override
    public void showCameraConnecting() {
        // Shown while a picture is taken and downloaded. Both buttons are disabled, but
        // takePictBtn keeps its current visibility, and the spinner replaces the wifi icon.
        if (!isAdded()) return;

        takePictBtn.setEnabled(false);
        openWifiBtn.setEnabled(false);
        openWifiBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        wifiImageView.setVisibility(View.GONE);
        setDrawable(bgColorImageView, R.drawable.camera_bg_default);
        cameraConnectionStateTextView.setText(getString(R.string.take_pict_camera_state_fetching));
    }

    /**
     * Passes the activity field as the Context that the presenter's takePicture receives.
     */
    private void onTakePictClicked(View view) {
        ((TakePictPresenter) presenter).takePicture(activity);
    }

    /**
     * Goes through the presenter, which calls openWifiSettings back on this view to open the
     * settings through Navigator.
     */
    private void onOpenWifiClicked(View view) {
        ((TakePictPresenter) presenter).openWifiSettings();
    }
}
