/*
 * Checks the entered email, and when it is not empty runs apiService.login with it under the tag
 * PWD_RECOVER. The Boolean result is not inspected; the view then shows the sent notice. Cancel
 * and a confirmed result for request code 2002 close the screen.
 */
package co.galbelor.app.ui.password.recover;

import android.app.Activity;
import android.text.TextUtils;

import co.galbelor.app.base.mvp.BasePresenter;
import co.galbelor.app.data.repository2.RealisticoRepository;

public class PasswordRecoverPresenter extends BasePresenter<PasswordRecoverView> {

    private RealisticoRepository apiService;

    public PasswordRecoverPresenter(RealisticoRepository apiService) {
        this.apiService = apiService;
    }

    public void requestRecover(String email) {
        // TextUtils.isEmpty treats null and "" alike, so both show the message without a request;
        // text made only of spaces passes.
        if (TextUtils.isEmpty(email)) {
            getView().showMessageRes(2131689539);
        } else {
            executeInternal("PWD_RECOVER", apiService.login(email), this::onRecoverSent, standardLoader, true);
        }
    }
    
    void handleActivityResult(int requestCode, int resultCode) {
        if (2002 == requestCode && Activity.RESULT_OK == resultCode) {
            onCancel();
        }
    }

    private void onRecoverSent(Boolean result){
        getView().showRecoverSent();
    }

    public void onCancel() {
        getView().close();
    }
}
