/*
 * Shows a web page whose address comes from a string resource, inside a WebView bound by
 * ButterKnife. The WebView's page start and finish events pass through a WebViewClient into
 * TermsPresenter, which shows and hides a loader. The screen name is reported on every resume. In
 * portrait the root layout gets a top margin from a dimension resource; in landscape it gets none.
 * The WebView must be bound in onCreateView before onViewCreated loads the page.
 */
package co.galbelor.app.ui.terms;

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

public class TermsFragment extends MvpFragment implements TermsView {

    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.rootRelativeLayout)
    RelativeLayout rootRelativeLayout;

    public TermsFragment() {
    }

    public static TermsFragment newInstance() {
        TermsFragment fragment = new TermsFragment();
        return fragment;
    }

    private void loadTerms(String urlString) {
        // The client is installed before loadUrl, so the first page's start and finish events
        // already reach the presenter.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                ((TermsPresenter) presenter).onLoadFinished();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ((TermsPresenter) presenter).onLoadStarted();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // With LOAD_NO_CACHE every load fetches the page from the network rather than a stored
        // copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(urlString);
    }


    @Override
    protected MvpView getPresenterView() {
        asView();
        return this;
    }

    protected TermsView asView() {
        return this;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes can arrive while no view is bound, before onCreateView or after
        // unbinding, so the margins are only touched when the root exists.
        if (rootRelativeLayout != null) {
            // The cast assumes the root's parent is a FrameLayout; with any other parent this
            // throws ClassCastException.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootRelativeLayout.getLayoutParams();
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lp.setMargins(0, 0, 0, 0);
            } else {
                // getDimension returns pixels as a float, and the cast drops the fraction, so for
                // example 56.75 becomes a 56 pixel margin.
                lp.setMargins(0, (int) getResources().getDimension(2131099789), 0, 0);
            }
            // The params are set again so the root requests a new layout with the changed margin.
            rootRelativeLayout.setLayoutParams(lp);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createComponent().inject(this);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(2131427418, container, false);

        unbinder = ButterKnife.bind(this, view);

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.setCurrentScreen(getActivity(), getString(2131689883));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This runs after binding in onCreateView, so webView is non-null here.
        loadTerms(getString(2131689887));

    }
}
