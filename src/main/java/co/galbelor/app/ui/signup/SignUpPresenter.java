/*
 * Validates the sign-up form and submits it. signUp checks each of the five user-entered values
 * for emptiness and reports every result to the view. It sends the profile to the repository only
 * when none is empty, and a response tells the view that sign-up succeeded. Activity results
 * forwarded by the fragment can close the screen.
 */
package co.galbelor.app.ui.signup;

import android.app.Activity;
import android.text.TextUtils;

import co.galbelor.app.base.mvp.BasePresenter;
import co.galbelor.app.data.models.response.RUser;
import co.galbelor.app.data.repository2.RealisticoRepository;

public class SignUpPresenter extends BasePresenter<SignUpView> {

    private RealisticoRepository repository;

    public SignUpPresenter(RealisticoRepository repoSource) {
        this.repository = repoSource;
    }

    void handleActivityResult(int requestCode, int resultCode) {
        // Both conditions must hold: any other request code, or RESULT_OK under another code, is
        // ignored.
        if (2002 == requestCode && Activity.RESULT_OK == resultCode) {
            getView().closeScreen();
        }
    }

    /**
     * The returned user is not read; only the arrival of a response matters.
     */
    private void onSignUpResponse(RUser data) {
        getView().onSignUpSuccess();
    }

    public void signUp(String name, String lastName, String email, String country, String phone, String agencyName) {

        boolean emptyName = TextUtils.isEmpty(name);
        boolean emptyLastName = TextUtils.isEmpty(lastName);
        boolean emptyEmail = TextUtils.isEmpty(email);
        boolean emptyPhone = TextUtils.isEmpty(phone);
        boolean emptyAgency = TextUtils.isEmpty(agencyName);

        // Every flag is sent, including false, so a field fixed since the last attempt has its
        // error cleared.
        getView().setNameError(emptyName);
        getView().setLastNameError(emptyLastName);
        getView().setEmailError(emptyEmail);
        getView().setPhoneError(emptyPhone);
        getView().setAgencyError(emptyAgency);

        // For example, an empty phone and four filled fields calls setPhoneError(true) and sends
        // no request. country is not checked here.
        if (!emptyName && !emptyLastName && !emptyEmail && !emptyPhone && !emptyAgency) {

            // The request runs under the "SIGN_UP" key with the standard loader, and
            // onSignUpResponse handles its result.
            executeInternal("SIGN_UP",
                    repository.updateProfile(name, lastName, email, country, phone, agencyName), this::onSignUpResponse, standardLoader, true);
        }
    }
}
