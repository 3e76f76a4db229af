/*
 * Shows a web page in a WebView, choosing the client from the auth flag. With auth, the presenter
 * first fetches a token and calls loadPage back with an Authorization header, which the
 * intercepting client adds to requests. Without auth, the page loads at once with the base client,
 * and a share menu appears. Each resume hands the URL, title and localStorage values to the
 * presenter, which the clients read when a page finishes. The fragment also reports results to the
 * activity, shows dialogs when offline or when a login link appears, and moves the root margin
 * when the orientation changes.
 */
package co.galbelor.app.ui.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.galbelor.app.AppUtils;
import co.galbelor.app.R;
import co.galbelor.app.navigation.Navigator;
import co.galbelor.app.base.ToolbarBaseActivity;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.base.mvp.MvpView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

public class WebViewFragment extends MvpFragment implements WebViewView {

    private static final String TAG = WebViewFragment.class.getSimpleName();
    private static final String ARG_URL = "ARG_URL";
    public static final String ARG_WITH_AUTH = "ARG_WITH_AUTH";
    public static final String ARG_LOCAL_STORAGE_PARAMS = "ARG_LOCAL_STORAGE_PARAMS";
    public static final String ARG_TITLE = "ARG_TITLE";

    /**
     * Stays false until onViewCreated reads the argument. The options menu relies on it.
     */
    private boolean withAuth;

    @BindView(R.id.root_layout)
    RelativeLayout rootRelativeLayout;

    @BindView(R.id.web_view)
    WebView webView;

    public WebViewFragment() {

    }

    /**
     * The storage map is stored as a Serializable, so it must be a HashMap.
     */
    public static WebViewFragment newInstance(String url, String title, boolean withAuth, HashMap<String, String> localStorageParams) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_TITLE, title);
        args.putBoolean(ARG_WITH_AUTH, withAuth);
        args.putSerializable(ARG_LOCAL_STORAGE_PARAMS, localStorageParams);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setResultOk() {
        // Reached through the presenter when the intercepting client sees a non-GET request for a
        // draft URL.
        requireActivity().setResult(Activity.RESULT_OK);
    }

    @Override
    public void loadPage(String url, Map<String, String> params, boolean withAuth) {
        ConnectivityManager conMgr = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        // No active network counts as offline. A network that is still connecting counts as
        // online.
        boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();

        if (isConnected) {
            if (withAuth) {
                // With auth, params carries the Authorization header built by the presenter, and
                // the intercepting client adds it to every request it proxies.
                webView.setWebViewClient(new InterceptingWebViewClient(
                    this.requireContext(),
                    webView,
                    (WebViewPresenter) presenter,
                    params
                ));
            } else {
                webView.setWebViewClient(new BaseWebViewClient(this.requireContext(),
                    webView,
                    (WebViewPresenter) presenter
                ));
            }

            webView.setWebChromeClient(new WebChromeClient());

            webView.getSettings().setJavaScriptEnabled(true);
            // LOAD_NO_CACHE makes every load fetch from the network instead of the WebView cache.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.loadUrl(url);
        } else {
            // When offline, nothing loads. Pages are only loaded from onViewCreated or the session
            // callback, so resuming does not retry.
            Navigator.showIconDialog(
                this,
                R.drawable.ic_no_internet_36dp,
                getString(R.string.common_label_no_internet_connection),
                getString(R.string.common_label_no_internet_instruction),
                ""
            );
        }
    }

    @Override
    public void finishActivity() {
        requireActivity().finish();
    }

    @Override
    public void onLoginDetected() {
        // Reached when a navigation URL contains "/login/". The event is logged and recorded as a
        // non-fatal exception, then the load-failed dialog is shown.
        AppUtils.logCrashlyticsMessage(TAG,"detected login page");
        FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Webview login issu"));
        Navigator.showIconDialog(
            this,
            R.drawable.ic_no_internet_36dp,
            getString(R.string.common_label_no_internet_connection),
            getString(R.string.web_view_error_message_load_failed),
            ""
        );
    }

    @Override
    protected MvpView getPresenterView() {
        // The contract's return value is unused, and the fragment itself is the view.
        getViewContract();
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter finishes the activity only for the request code it checks and a RESULT_OK
        // result.
        super.onActivityResult(requestCode, resultCode, data);
        ((WebViewPresenter) presenter).handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The binding sets the layout to null on unbind, so the margin change is skipped when no
        // view is bound.
        if (rootRelativeLayout != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootRelativeLayout.getLayoutParams();
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.setMargins(0, 0, 0, 0);
            } else {
                // In portrait, the top margin is one tab height. In landscape it is zero, because
                // the activity hides its toolbar.
                params.setMargins(0, (int) getResources().getDimension(R.dimen.common_size_tab_height), 0, 0);
            }
            rootRelativeLayout.setLayoutParams(params);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Component injection runs here, before any of the view callbacks.
        createComponent().inject(this);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Authenticated pages get no share menu.
        if (!withAuth) {
            inflater.inflate(R.menu.menu_shared_webview, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        // Binds the root layout and web view fields through the view binding class.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_share) {
             ((WebViewPresenter) presenter).openInBrowser(getContext());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so the presenter's URL, title and storage map are refreshed
        // each time the fragment returns.
        String url = getArguments().getString(ARG_URL);
        String title = getArguments().getString(ARG_TITLE);
        HashMap<String, String> localStorageParams = (HashMap) getArguments().getSerializable(ARG_LOCAL_STORAGE_PARAMS);
        ((WebViewPresenter) presenter).setupPage(url, title, localStorageParams);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            withAuth = getArguments().getBoolean(ARG_WITH_AUTH);
            // The query is appended as text, so a URL such as "/tour" becomes "/tour?viewMode=app"
            // here, or "/tour?viewMode=embed&hideFullscreen&showVR" below.
            if (withAuth) {
                ((WebViewPresenter) presenter).prepareSession(getArguments().getString(ARG_URL) + "?viewMode=app");
            } else {
                loadPage(getArguments().getString(ARG_URL) + "?viewMode=embed&hideFullscreen&showVR", null, false);
            }
        }
    }

    protected WebViewView getViewContract() {
        return this;
    }

    @Override
    public void setTitle(String title) {
        // A null or empty title leaves the activity's current title in place.
        if (!TextUtils.isEmpty(title)) {
            ((ToolbarBaseActivity)requireActivity()).setTitleHtml(title);
        }
    }

}
