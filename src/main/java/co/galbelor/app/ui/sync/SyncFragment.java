/*
 * Drives a two-stage screen: a connection speed test run through SyncPresenter, then a sync run by
 * SyncingIntentService whose progress arrives as JSON broadcasts. The presenter reports test
 * progress and the final speed. A fast result opens the confirm dialog, and a slow one opens a
 * dialog whose positive answer leads to the same confirm dialog. That dialog's answer comes back
 * through onActivityResult and starts the service. ActivityResponseReceiver parses each
 * SyncStatus, and handleSyncStatus moves the donut and text and ends in showSpeedResult or
 * showFailure; showSpeedResult sets the presenter's result flag, which closing uses.
 */
package co.galbelor.app.ui.sync;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.galbelor.app.RealisticoManager;
import co.galbelor.app.AppUtils;
import co.galbelor.app.R;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.navigation.Navigator;
import co.galbelor.app.services.SyncingIntentService;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.Gson;

import java.util.HashMap;

public class SyncFragment extends MvpFragment implements SyncView {

    @BindView(R.id.progressTextView)
    TextView progressTextView;

    @BindView(R.id.donut_progress)
    DonutProgress donutProgress;

    @BindView(R.id.label_tv)
    TextView descTv;

    @BindView(R.id.title_tv)
    TextView titleTextView;

    @BindView(R.id.connection_status_iv)
    ImageView connectionStatusView;

    @BindView(R.id.message_tv)
    TextView messageTextView;

    @BindView(R.id.bt__close_btn)
    Button closeBtn;

    /**
     * The last bandwidth class applied by the listener, compared with each new reading so the icon
     * is replaced only when the class changes; reset to EXCELLENT in onViewCreated.
     */
    private ConnectionQuality connectionQuality;

    /**
     * Set once showSpeed receives a final speed, so onResume does not run the test again; cleared
     * in onViewCreated, so a new view tests again.
     */
    private boolean speedTested;

    private void showConfirmDialog() {
        // Request id 9875 is matched in SyncPresenter.handleActivityResult; a positive answer
        // starts the sync deleting the uploaded views' gallery pictures, any other keeps them.
        Navigator.showTextDialogWithStyle(this,
                getString(R.string.cancel_dialog_title),
                getString(R.string.cancel_dialog_message),
                getString(R.string.continue_due),
                getString(R.string.cancel_dialog_cancel),
                9875);
    }

    /**
     * Animates the donut's progress property from its current value to the target over one second,
     * slowing near the end; the target counts against whatever max the donut holds at the time.
     */
    private void animateProgress(int to) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(donutProgress, "progress", to);

        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(1000);
        animation.start();
    }

    private View.OnClickListener closeClickListener = this::onCloseClicked;

    /**
     * Closing goes through the presenter, so the activity finishes with the flag set by
     * showSpeedResult, which is false until then.
     */
    private void onCloseClicked(final View view) {
        ((SyncPresenter) presenter).close();
    }

    public static SyncFragment newInstance() {
        return new SyncFragment();
    }

    @Override
    protected MvpView getPresenterView() {
        return getSyncView();
    }

    /**
     * Every result goes to the presenter, which matches request code 2002 and the dialog id extra
     * to choose between retry, starting the sync and finishing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((SyncPresenter) presenter).handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showSlowSpeed() {
        // Dialog id 3672 is matched in SyncPresenter.handleActivityResult; only a RESULT_OK answer
        // leads on, through onRetryRequested, to the confirm dialog.
        Navigator.showDialogWithFlag(this,
                R.drawable.icon_slow_internet_speed,
                getString(R.string.dialog_msg_slow_speed),
                getString(R.string.bt_retry_dialog),
                getString(R.string.bt_watch_due),
                getString(R.string.bt_cancel_dialog),
                3672,
                false);
    }

    @Override
    public void onRetryRequested() {
        showConfirmDialog();
    }

    @Override
    public void startSyncing(final boolean hasImages) {

        // Resets the donut to zero because the speed test left it at 100; hasImages is true only
        // when the confirm dialog returned RESULT_OK.
        donutProgress.setProgress(0f);
        SyncingIntentService.startSync(getActivity(), hasImages);

        // Sampling starts only here; showSpeedResult, showFailure and onPause stop it.
        DeviceBandwidthSampler.getInstance().startSampling();
        titleTextView.setText(getString(R.string.sync_metadata));
    }

    @Override
    public void updateProgress(final int progress) {
        // Progress only moves forward: if 40 is shown, a report of 35 or 40 is ignored and 41 is
        // applied.
        if (donutProgress.getProgress() < progress) {
            donutProgress.setProgress(progress);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createComponent().inject(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
       final View v = inflater.inflate(R.layout.fragment_sync, container, false);
       unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver stays registered from onViewCreated until here, so it keeps receiving while
        // the fragment is paused; nulling it makes any later check skip a second unregister.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            receiver = null;
        }
        bandwidthListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener and sampling stop whenever the screen leaves the foreground; onResume
        // registers the listener again but does not restart sampling.
        ConnectionClassManager.getInstance().remove(bandwidthListener);
        DeviceBandwidthSampler.getInstance().stopSampling();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.setCurrentScreen(getActivity(), getString(R.string.sync_screen_name));
        // Registers the listener built in onViewCreated, then cancels any WorkManager work tagged
        // SYNC before deciding whether to test.
        ConnectionClassManager.getInstance().register(bandwidthListener);
        ((SyncPresenter) presenter).cancelSpeedTest(requireActivity());
        // The test runs only when no sync is running and no speed has been received for this view;
        // otherwise a resume leaves the screen as it was.
        if (!RealisticoManager.getInstance().isSyncServiceRunning() && !speedTested) {
            ((SyncPresenter) presenter).startSpeedTest();
        } else {
            RealisticoManager.getInstance().isSyncServiceRunning();
        }
    }


    /**
     * Receives SyncStatus broadcasts from the sync service; it is created and registered in
     * onViewCreated and unregistered in onDestroy.
     */
    private ActivityResponseReceiver receiver;

    /**
     * A new listener is built in each onViewCreated and is registered with ConnectionClassManager
     * only between onResume and onPause.
     */
    private ConnectionClassManager.ConnectionClassStateChangeListener bandwidthListener;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new view starts untested, so the next onResume runs the speed test unless a sync is
        // running.
        speedTested = false;
        closeBtn.setOnClickListener(closeClickListener);
        donutProgress.setText("");

        // A receiver left from an earlier view is unregistered first, so only one instance is
        // registered for the action.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
        receiver = new ActivityResponseReceiver();
        // Starting at EXCELLENT means a first GOOD or EXCELLENT reading keeps the current icon,
        // while a first POOR or MODERATE reading replaces it.
        connectionQuality = ConnectionQuality.EXCELLENT;
        messageTextView.setText("");
        bandwidthListener = new ConnectionClassManager.ConnectionClassStateChangeListener() {

            @Override
            public void onBandwidthStateChange(final ConnectionQuality bandwidthState) {
                // Null and UNKNOWN readings are dropped, so the default branch below sees only
                // GOOD or EXCELLENT.
                if (bandwidthState != null && bandwidthState  != ConnectionQuality.UNKNOWN) {

                    // The views are changed only inside this runnable, on the UI thread.
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            switch (bandwidthState) {
                                case POOR:
                                    if (connectionQuality != ConnectionQuality.POOR) {
                                        setStatusIcon(R.drawable.poor_status);
                                    }
                                    messageTextView.setText(getString(R.string.speed_poor));
                                    break;
                                case MODERATE:
                                    if (connectionQuality !=ConnectionQuality.MODERATE) {
                                        setStatusIcon(R.drawable.moderate_status);

                                    }
                                    messageTextView.setText(getString(R.string.speed_moderate));
                                    break;
                                default:
                                    // GOOD and EXCELLENT share the excellent icon, so moving
                                    // between them keeps the icon but still refreshes the text.
                                    if (connectionQuality != ConnectionQuality.GOOD
                                            && connectionQuality != ConnectionQuality.EXCELLENT) {
                                        setStatusIcon(R.drawable.excellent_status);
                                    }
                                    messageTextView.setText(getString(R.string.speed_excellent));
                                    break;
                            }
                            // Stored after the switch, so each comparison above sees the previous
                            // reading.
                            connectionQuality = bandwidthState;
                        }
                    });
                }
            }
        };

        AppUtils.logEvent(getString(R.string.firebase_sync_opened));
        // Only broadcasts with this action and the default category reach the receiver;
        // LocalBroadcastManager keeps them inside the app's process.
        IntentFilter intentFilter = new IntentFilter("co.galbelor.app.intent.action.ActivityResponseReceiver.MESSAGE_PROCESSED");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);

    }

    /**
     * Returns whether the screen may be left; while the sync service runs it shows a dialog instead.
     */
    public boolean checkLoggedIn() {
        boolean canLeave = !RealisticoManager.getInstance().isSyncServiceRunning();
        if (!canLeave) {
            Navigator.showTextDialog(this,
                    getString(R.string.sync_running_title),
                    getString(R.string.sync_running_message),
                    getString(R.string.sync_running_button));
        }
        return canLeave;
    }

    /**
     * Reads the JSON string in the PARAM_OUT_MSG extra, parses it into a SyncStatus with a fresh
     * Gson for each broadcast, and hands it straight to handleSyncStatus.
     */
    public class ActivityResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            String data = intent.getStringExtra("co.galbelor.app.android.services.parameter.SyncingIntentService.PARAM_OUT_MSG");
            Log.d("sync.example", data);

            Gson gson = new Gson();
            SyncingIntentService.SyncStatus syncStatus = gson.fromJson(data, SyncingIntentService.SyncStatus.class);
            handleSyncStatus(syncStatus);
        }
    }



    private void handleSyncStatus(SyncingIntentService.SyncStatus syncStatus)  {

            // The max is reset from each status to the photo total plus the view total. Progress
            // is shown one below the count done: with 10 views and 5 photos, viewProgress 10 and
            // photoProgress 3 give 12 of 15, and viewProgress 4 alone gives 3. When neither count
            // is above zero the donut is left as it was.
            int max = syncStatus.getPhotoTotal() + syncStatus.getViewTotal();
            donutProgress.setMax(max);

            if (syncStatus.getPhotoProgress() > 0) {
                int progress = syncStatus.getPhotoProgress() + syncStatus.getViewProgress() -1;
                animateProgress(progress);
            } else if (syncStatus.getViewProgress() > 0) {
                int progress = syncStatus.getViewProgress() - 1;
                animateProgress(progress);
            }
            if (!syncStatus.isFailed()) {
                // A non-failed status counts as final only when its message equals the
                // sync_complete string; any other message is progress text shown as HTML.
                if (syncStatus.getMessage().equals(getString(R.string.sync_complete))) {
                    // The initializing message is cleared only while it is still shown; other
                    // progress text stays.
                    if (progressTextView.getText().equals(getString(R.string.syncing_initializing_message))) {
                        progressTextView.setText("");
                    }
                    // On completion the donut is filled to its max, since progress was shown one
                    // below each count.
                    animateProgress(donutProgress.getMax());
                    // Posted rather than run inline, so the final screen is set after this status
                    // has been handled.
                    postSpeedResult(syncStatus.isRefFailed(), syncStatus.isViewFailed(), syncStatus.isPhotoFailed());

                } else {
                    setHtmlText(progressTextView, syncStatus.getMessage());
                }
            } else {
                String message = syncStatus.getMessage();
                // A failed status with a null or empty message falls back to the failure title
                // text.
                if (TextUtils.isEmpty(message)) {
                    message = getString(R.string.syncing_failure_title);
                }

                setHtmlText(progressTextView, message);
                postFailure();
            }
    }

    private void setHtmlText(TextView textView, String text) {
        // From Android N on, the overload with flags is used; FROM_HTML_MODE_LEGACY parses the
        // same way as the older single-argument call below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setText(Html.fromHtml(text));
        }
    }



    /**
     * Both post to the main looper, so the final views are changed on the main thread whichever
     * thread calls them, showError included.
     */
    private void postSpeedResult(final boolean refFailed, final boolean viewFailed, final boolean photoFailed) {
        new Handler(Looper.getMainLooper()).post(() -> showSpeedResult(refFailed, viewFailed, photoFailed));
    }

    private void postFailure() {
        new Handler(Looper.getMainLooper()).post(() -> showFailure());
    }

    private void showSpeedResult(final boolean refFailed, final boolean viewFailed, final boolean photoFailed) {

        // refFailed picks only the title, description and icon, while viewFailed and photoFailed
        // decide the result flag and the dialog.
        DeviceBandwidthSampler.getInstance().stopSampling();
        closeBtn.setVisibility(View.VISIBLE);
        if (!refFailed) {
            titleTextView.setText(getString(R.string.sync_complete));
            descTv.setText(getString(R.string.sync_complete_msg));
            setStatusIcon(R.drawable.excellent_status);

        } else {
            titleTextView.setText(getString(R.string.text_warning_sync_title));
            descTv.setText(getString(R.string.sync_failed_msg));
            setStatusIcon(R.drawable.moderate_status);
        }

        // A view failure takes precedence over a photo failure and only one dialog is shown. The
        // flag is true only when neither failed, even if refFailed is set.
        if (viewFailed) {
            ((SyncPresenter) presenter).setResultOk( false);

            String m = getString(R.string.ref_failure_message);
            Navigator.showIconDialog(this,
                    R.drawable.icon_slow_internet_speed,
                    getString(R.string.download_view_failure_title),
                    m,
                    null);
        } else if (photoFailed) {
            ((SyncPresenter) presenter).setResultOk( false);
            String m = getString(R.string.photo_failure_message);
            Navigator.showIconDialog(this,
                    R.drawable.icon_slow_internet_speed,
                    getString(R.string.download_view_failure_title),
                    m,
                    null);
        } else {
            ((SyncPresenter) presenter).setResultOk( true);
        }
    }

    private void showFailure() {

        // Unlike showSpeedResult, this leaves the presenter's flag untouched, so closing after a
        // failure finishes with the flag set earlier, false by default.
        DeviceBandwidthSampler.getInstance().stopSampling();
        titleTextView.setText(getString(R.string.syncing_failure_title));
        descTv.setVisibility(View.INVISIBLE);
        messageTextView.setVisibility(View.INVISIBLE);
        closeBtn.setVisibility(View.VISIBLE);
        setStatusIcon(R.drawable.poor_status);
    }

    private void setStatusIcon(@DrawableRes int drawableId) {
        // Resolved against the host activity, so the fragment must be attached when this runs.
        Drawable drawable = ContextCompat.getDrawable(getActivity(), drawableId);
        connectionStatusView.setImageDrawable(drawable);
    }

    @Override
    public void showSpeed(final long speed) {
        // Fills the speed-test donut to the max of 100 set by showSpeedTesting.
        donutProgress.setProgress(100f);
        String str = "EXCELLENT";

        // Buckets the speed for the logged event: 70 or below is POOR, 71 to 250 is MODERATE and
        // anything above is EXCELLENT, so 120 logs MODERATE. The POOR bound matches the
        // presenter's slow-speed bound.
        if (speed <= 70) {
            str = "POOR";
        } else if (speed <= 250) {
            str = "MODERATE";
        }
        final String quality = str;
        // An anonymous HashMap subclass with an instance initializer fills both parameters inline.
        AppUtils.logEventWithParams(getString(R.string.firebase_connection_speed), new HashMap<String, String>() {{
            put("quality", quality);
            put("speed", String.valueOf(speed));
        }});
        speedTested = true;
    }

    @Override
    public void showSpeedTesting() {
        progressTextView.setText("");
        titleTextView.setText(R.string.labelCheckingConnection);
        // Sets the max to 100, so progress values the presenter forwards during the test count
        // against 100.
        donutProgress.setMax(100);
        donutProgress.setProgress(0f);
    }

    @Override
    public void showFastSpeed() {
        // A fast result sets the excellent icon and goes straight to the confirm dialog, with no
        // retry step.
        setStatusIcon(R.drawable.excellent_status);
        showConfirmDialog();
    }

    @Override
    public void finishWithResult(final boolean ok ) {
        // Without ok, no result is set here, so the caller gets the activity's default cancelled
        // result.
        if (ok) {
            Intent intent = new Intent();
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
        getActivity().finish();
    }

    /**
     * getPresenterView returns this, so the presenter receives this fragment as its view.
     */
    protected SyncView getSyncView() {
        return this;
    }

    @Override
    public void showError(Throwable throwable) {
        // Any presenter error shows the failure screen, posted to the main thread.
        postFailure();
    }
}
