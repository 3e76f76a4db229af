/*
 * Drives the shared loader from the WebView's page events: it shows on page start and hides on
 * page finish.
 */
package co.galbelor.app.ui.terms;

import co.galbelor.app.base.mvp.BasePresenter;

public class TermsPresenter extends BasePresenter<TermsView> {

    void onLoadStarted() {
        // Any exception from the loader action is printed and swallowed, so it never propagates
        // back into the WebView callback.
        try {
            standardLoader.showAction.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void onLoadFinished() {
        try {
            standardLoader.hideAction.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
