/*
 * Holds the user id and token taken from a reset-link path and uses them to submit a new password.
 * parseResetLink must run before changePassword, or the update call receives null values.
 */
package co.galbelor.app.ui.password.confirm;

import android.app.Activity;
import android.text.TextUtils;

import co.galbelor.app.base.mvp.BasePresenter;
import co.galbelor.app.data.repository2.RealisticoRepository;

public class PasswordRecoverConfirmPresenter extends BasePresenter<PasswordRecoverConfirmView> {

    private RealisticoRepository apiService;

    private String userId;
    private String resetToken;


    public PasswordRecoverConfirmPresenter(RealisticoRepository apiService) {
        this.apiService = apiService;
    }

    public void changePassword(String password, String confirmedPassword){
        // The checks run in order, so only the message for the first failing rule is shown.
        if (TextUtils.isEmpty(password)) {
            getView().showMessageRes(2131689542);
        } else if (TextUtils.isEmpty(confirmedPassword)) {
            getView().showMessageRes(2131689543);
        } else if (!password.equals(confirmedPassword)) {
            getView().showMessageRes(2131689546);
        } else {
            executeInternal("PWD_CHANGE", apiService.updateAccount(userId, resetToken, password), this::onPasswordChanged, standardLoader, true);
        }
    }

    
    void handleActivityResult(int requestCode, int resultCode) {
        if (2002 == requestCode && Activity.RESULT_OK == resultCode) {
            onCancel();
        }
    }

    private void onPasswordChanged(Boolean result){
        getView().showSuccess();
    }
    
    void parseResetLink(String path){
        // Example: "/reset/42/abc" splits into "", "reset", "42" and "abc", giving token "abc" and
        // userId "42". "/" splits into an empty array, which closes the screen.
        String[] arr = path.split("/");
        if (arr.length > 0){
            resetToken = arr[arr.length - 1];
            // An expired link leaves userId as it was, and the token is still set to "expired".
            if ("expired".equals(resetToken)){
                getView().showLinkExpired();
            } else {
                userId = arr[arr.length - 2];
            }
        } else {
            getView().close();
        }
    }

    public void onCancel() {
        getView().close();
    }
}
