/*
 * Callbacks the sign-up presenter uses to flag empty inputs one by one, close the screen, and
 * report a completed sign-up.
 */
package co.galbelor.app.ui.signup;

import co.galbelor.app.base.mvp.MvpView;

public interface SignUpView extends MvpView {

    void setNameError(boolean show);

    void setLastNameError(boolean show);

    void setEmailError(boolean show);

    void setPhoneError(boolean show);

    void setAgencyError(boolean show);

    void closeScreen();

    void onSignUpSuccess();
}
