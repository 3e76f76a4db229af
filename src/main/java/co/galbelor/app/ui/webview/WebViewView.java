/*
 * Contract through which the presenter drives loading, titles, results, finishing and the login
 * dialog.
 */
package co.galbelor.app.ui.webview;

import co.galbelor.app.base.mvp.MvpView;

import java.util.Map;

public interface WebViewView extends MvpView {
    void setResultOk();
    void loadPage(String url, Map<String, String> headers, boolean withAuth);
    void finishActivity();

    void onLoginDetected();

    void setTitle(String title);
}
