/*
 * Defines the callbacks LoginPresenter uses to drive the login screen: navigation, the account
 * error dialog and launching an intent for a result.
 */
package co.galbelor.app.ui.login;

import android.content.Intent;

import co.galbelor.app.base.mvp.MvpView;

public interface LoginView extends MvpView {

    void startIntentForResult(Intent intent, int requestCode);

    void navigateToHome();

    void navigateToSignUp();

    void openForgotPassword();

    void showAccountErrorDialog();
}
