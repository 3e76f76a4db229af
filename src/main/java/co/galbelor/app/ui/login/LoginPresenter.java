package co.galbelor.app.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import co.galbelor.app.AppUtils;
import co.galbelor.app.R;
import co.galbelor.app.base.mvp.BasePresenter;
import co.galbelor.app.data.models.response.RUser;
import co.galbelor.app.data.repository2.RealisticoRepository;
import co.galbelor.app.data.repository2.MenuManager2;
import co.galbelor.app.util.AnalyticsEvent;

import g.a.r.b.l;

import java.util.HashMap;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.d_2;
import net.openid.appauth.h_2;
import net.openid.appauth.i_2;
import net.openid.appauth.j_2;
import net.openid.appauth.v;

/**
 * Presenter of {@link LoginFragment}.
 */

public class LoginPresenter extends BasePresenter<LoginView> {

    private final MenuManager2 userStore;
    private final RealisticoRepository authStore;

    public LoginPresenter(MenuManager2 userStore, RealisticoRepository authStore) {
        this.userStore = userStore;
        this.authStore = authStore;
    }

    private g.a.r.b.o<Boolean> loginWithToken(v tokenResponse) {
        return authStore.tokenExchange(tokenResponse);
    }

    /**
     * The Boolean from the token exchange is not inspected. Any emitted value leads to the profile
     * fetch.
     */
    private g.a.r.b.o<RUser> fetchUserProfile(Boolean tokenRes) {
        return authStore.getCurrentUser();
    }

    /**
     * No consent value leads to sign-up. Consent but not locked shows the account error dialog.
     * Only the locked case logs a sign-in and goes home.
     */
    private void onUserLoaded(RUser user) {
        if (userStore.hasConsentValue()) {
            if (userStore.isLocked()) {
                HashMap<String, Object> loginParams = new HashMap<>();
                loginParams.put("method", "manual");
                loginParams.put("login_type", "password");
                AppUtils.logAnalyticsEvent(AnalyticsEvent.SIGN_IN, loginParams);
                getView().navigateToHome();
            } else {
                getView().showAccountErrorDialog();
            }
        } else {
            getView().navigateToSignUp();
        }
    }

    private g.a.r.b.o<Pair<j_2, h_2>> loadAuthConfig(d_2 authorizationService) {
        return l.r0(authStore.getAuthService(), authStore.getCodeAuthRequest(), Pair::new);
    }

    private void launchAuthIntent(Pair<j_2, h_2> pair) {
        Intent intent = pair.first.c(pair.second);
        // 3496 must match the request code checked in handleAuthResult, or the result is treated
        // as cancelled.
        getView().startIntentForResult(intent, 3496);
    }

    private g.a.r.b.o<RUser> fetchUserAfterToken(Boolean tokenRes) {
        return authStore.getCurrentUser();
    }

    /**
     * Unlike the password path, there is no consent check here. Only isLocked decides between home
     * and the error dialog.
     */
    private void onCodeLoginSuccess(RUser user) {
        if (userStore.isLocked()) {
            HashMap<String, Object> loginParams = new HashMap<>();
            loginParams.put("method", "manual");
            loginParams.put("login_type", "code");
            AppUtils.logAnalyticsEvent(AnalyticsEvent.SIGN_IN, loginParams);
            getView().navigateToHome();
        } else {
            getView().showAccountErrorDialog();
        }
    }

    private g.a.r.b.o<v> requestPasswordLogin(String username, String password, d_2 service) {
        return authStore.getPasswordAuthRequest(username, password);
    }

    void onViewResumed() {
        // nothing to load
    }

    public void loginWithPassword(String username, String password) {
        // TextUtils.isEmpty covers both null and "". Whitespace-only input passes. If both fields
        // are empty, only the username error is shown.
        if (TextUtils.isEmpty(username)) {
            getView().showMessageRes(R.string.error_empty_username);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            getView().showMessageRes(R.string.error_empty_password);
            return;
        }
        // Steps run in order: auth state, password request, token exchange, then profile load. The
        // result goes to onUserLoaded.
        executeInternal("LOGIN_PWD", authStore.createAuthRequestState()
                        .H(service -> requestPasswordLogin(username, password, service))
                        .H(value -> loginWithToken(value))
                        .H(user -> fetchUserProfile(user)),
                user -> onUserLoaded(user),
                standardLoader, true);
    }

    public void loginWithProviders() {
        // The loader is shown here by hand. It is hidden by handleAuthResult when the flow is
        // cancelled, or by showError and showMessageRes.
        getView().showLoader();
        executeInternal("LOGIN_PROVIDERS", authStore.createAuthRequestState().H(service -> loadAuthConfig(service)),
                pair -> launchAuthIntent(pair),
                emptyLoader, true);
    }

    public void forgotPassword() {
        getView().openForgotPassword();
    }

    void handleAuthResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a non-OK result such as a cancel, only hides the loader
        // started by loginWithProviders.
        if (3496 == requestCode && Activity.RESULT_OK == resultCode) {
            i_2 authResponse = i_2.h(data);
            AuthorizationException authException = AuthorizationException.g(data);
            executeInternal("LOGIN_TOKEN_REQUEST", authStore.handleAuthorizationResponse(authResponse, authException).H(value -> fetchUserAfterToken(value)),
                    user -> onCodeLoginSuccess(user),
                    emptyLoader, true);
        } else {
            getView().hideLoader();
        }
    }
}
