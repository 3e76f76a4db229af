/*
 * Shows the web page named by the about_link string resource in a WebView and reports each page
 * start and finish to the presenter, which shows or hides a loader. The presenter is injected in
 * onCreate, views are bound in onCreateView, and the page loads only in onViewCreated, so the
 * bound webView exists by then. On rotation the root layout's top margin is toggled between zero
 * and the toolbar height.
 */
package co.galbelor.app.ui.about;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.galbelor.app.AppUtils;
import co.galbelor.app.R;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.base.mvp.MvpView;

public class AboutFragment extends MvpFragment implements AboutView {
    public static AboutFragment newInstance() {
        return new AboutFragment();
    }
    @BindView(R.id.about_webview)
    WebView webView;
    @BindView(R.id.rootRelativeLayout)
    RelativeLayout rootRelativeLayout;

    /**
     * The client is installed before loadUrl so that the start and finish callbacks of this very
     * load reach the presenter; the cast assumes the injected presenter is an AboutPresenter.
     */
    private void loadPage(String url) {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ((AboutPresenter) presenter).onLoadFinished();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ((AboutPresenter) presenter).onLoadStarted();
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every visit fetch the page from the network instead of the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(url);
    }

    protected AboutView getAboutView() {
        return this;
    }

    @Override
    protected MvpView getPresenterView() {
        getAboutView();
        return this;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The null check skips the adjustment when the config change arrives while no view is
        // bound.
        if (rootRelativeLayout != null) {
            // The cast requires the root layout to sit in a FrameLayout parent; any other parent
            // throws ClassCastException.
            FrameLayout.LayoutParams rootLayout2Params = (FrameLayout.LayoutParams) rootRelativeLayout.getLayoutParams();
            // In landscape the top margin is 0; in any other orientation it is
            // R.dimen.toolbar_height, truncated to whole pixels.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rootLayout2Params.setMargins(0, 0, 0, 0);
            } else {
                rootLayout2Params.setMargins(0, (int) getResources().getDimension(R.dimen.toolbar_height), 0, 0);
            }
            rootRelativeLayout.setLayoutParams(rootLayout2Params);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs here so the presenter is in place before any WebView callback can use it.
        createComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_about, container, false);
        // The Unbinder is kept so the bound fields can be cleared later.
        unbinder = ButterKnife.bind(this, inflate);
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.setCurrentScreen(getActivity(), getString(R.string.about_title));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading waits for onViewCreated because webView is only bound once onCreateView returns.
        loadPage(getString(R.string.about_link));
    }

}
