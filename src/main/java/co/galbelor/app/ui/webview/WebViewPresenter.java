/*
 * Connects the fragment and its WebView clients. It fetches an access token, turns it into a
 * Bearer header and asks the view to load the page with it. It also holds the URL, title and
 * localStorage values that the fragment sets on each resume. Page start and finish drive the
 * standard loader, and login detection, draft results and activity results pass on to the view.
 */
package co.galbelor.app.ui.webview;

import android.content.Context;
import android.content.Intent;

import co.galbelor.app.AppUtils;
import co.galbelor.app.data.repository2.RealisticoRepository;
import co.galbelor.app.base.mvp.BasePresenter;

import java.util.HashMap;
import java.util.Map;

public class WebViewPresenter extends BasePresenter<WebViewView> {

    private String url;
    private HashMap<String, String> localStorageParams;
    private RealisticoRepository repository;

    public WebViewPresenter(RealisticoRepository repository) {
        super();
        this.repository = repository;
    }

    // MARK: - authorization
    private Map authorizationHeaders(String token) {
        HashMap<String, String> headers = new HashMap<>();
        // A token "abc" yields the header value "Bearer abc".
        headers.put("Authorization", "Bearer " + token);
        return headers;
    }

    private void loadUrlWithHeaders(String url, Map headers) {
        // This path always passes true, so the fragment picks the intercepting client.
        getView().loadPage(url, headers, true);
    }

    // MARK: - navigation
    void notifyLoginDetected() {
        getView().onLoginDetected();
    }

    void handlePageFinished() {
        // Errors from the loader are printed and swallowed, so page callbacks never throw back
        // into the WebView client.
        try { standardLoader.hideAction.run(); } catch (Exception e) { e.printStackTrace(); }
    }

    void handlePageStarted() {
        try { standardLoader.showAction.run(); } catch (Exception e) { e.printStackTrace(); }
    }

    void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity finishes only for request code 2002 and result -1, which is
        // Activity.RESULT_OK.
        if (2002 == requestCode && -1 == resultCode) {
            getView().finishActivity();
        }
    }

    void setupPage(String url, String title, HashMap<String, String> localStorageParams) {
        this.url = url;
        this.localStorageParams = localStorageParams;
        getView().setTitle(title);
    }

    void notifyResultOk() {
        getView().setResultOk();
    }

    void openInBrowser(Context context) {
        AppUtils.shareUrl(context, this.url);
    }

    void prepareSession(final String url) {
        // The token stream is mapped to the header map. On success, the view loads the URL with
        // those headers through the standard loader.
        executeInternal("PREPARE_SESSION",
            repository.getAccessToken().map(result -> authorizationHeaders(result)),
            headers -> loadUrlWithHeaders(url, headers), standardLoader, true);
    }

    public HashMap<String, String> getLocalStorageParams() {
        // The value is null until setupPage first runs, and the base client skips storage seeding
        // while it is null.
        return this.localStorageParams;
    }
}
