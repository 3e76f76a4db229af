/*
 * Presenter that closes its tutorial view when an activity started with request code 2000 returns
 * RESULT_OK; any other code or result is ignored.
 */
package co.galbelor.app.ui.photo.tutorial;

import android.app.Activity;

import co.galbelor.app.base.mvp.BasePresenter;

public class PhotoTutorialResultHandler extends BasePresenter<PhotoTutorialView> {
    void handleActivityResult(int requestCode, int resultCode) {
        if (2000 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                getView().close();
            }
        }
    }
}
