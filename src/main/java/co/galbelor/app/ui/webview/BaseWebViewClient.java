/*
 * Extends the compat WebView client so that every link loads inside the same WebView, page start
 * and finish reach the presenter, and a link containing "/login/" is reported instead of loaded.
 * The presenter may be null, in which case only the loading and origin tracking run. The origin is
 * captured on the first page start that has a scheme and authority. After that, each finish on a
 * page with the same origin replaces the page's localStorage.
 */
package co.galbelor.app.ui.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import androidx.webkit.WebViewClientCompat;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Passes page start and finish to the presenter for the loader. It also seeds localStorage after
 * each page load from the origin of the first page this client loaded.
 */
public class BaseWebViewClient extends WebViewClientCompat {

    protected Context context;
    protected WebView webView;
    protected WebViewPresenter presenter;
    private String appOrigin;

    public BaseWebViewClient(Context context, WebView webView, WebViewPresenter presenter) {
        super();
        this.context = context;
        this.webView = webView;
        this.presenter = presenter;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (presenter != null) {
            presenter.handlePageFinished();

            final HashMap<String, String> params = presenter.getLocalStorageParams();
            // Storage is written only when the map is non-empty and the finished page's origin
            // equals the captured one, so pages reached on another host never receive the values.
            if (params != null && params.size() > 0 && appOrigin != null && appOrigin.equals(originOf(url))) {
                // The script clears storage first, so keys missing from the map do not survive
                // from an earlier load.
                String script = "javascript: localStorage.clear();";
                for (Map.Entry<String, String> keyValue: params.entrySet()) {
                    // quote keys and values so they cannot break out of the script
                    script = script + " localStorage.setItem(" + JSONObject.quote(String.valueOf(keyValue.getKey())) + ", " + JSONObject.quote(String.valueOf(keyValue.getValue())) + ");";
                }
                view.evaluateJavascript(script, null);
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The first origin sticks for the client's lifetime. A URL without a scheme or authority
        // yields null, which leaves the next page start free to try again.
        if (appOrigin == null) {
            appOrigin = originOf(url);
        }
        if (presenter != null) {
            presenter.handlePageStarted();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The method returns true on both branches, so the WebView never loads the URL by itself.
        // Only the explicit loadUrl call does.
        if (url.contains("/login/")) {
            if (presenter != null) {
                presenter.notifyLoginDetected();
            }
        } else {
                view.loadUrl(url);
        }
        return true;
    }

    private static String originOf(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getAuthority() == null) {
            return null;
        }
        // The authority keeps any port, so the same host on two ports gives two different origins.
        return uri.getScheme() + "://" + uri.getAuthority();
    }
}
