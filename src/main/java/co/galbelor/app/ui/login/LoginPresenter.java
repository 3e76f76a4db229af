/*
 * Runs the two sign-in flows for the login screen and decides where the user lands. The password
 * flow chains four steps into one stream: creating auth state, building a password token request,
 * exchanging it for tokens, and fetching the current user. The provider flow builds an
 * authorization intent that the view launches, and handleAuthResult takes the returned result on
 * to the code exchange and profile fetch. Both flows end by checking userStore flags and routing
 * to home, the account error dialog or sign-up, always through LoginView methods.
 */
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

import io.reactivex.rxjava3.core.Observable;

import java.util.HashMap;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.TokenRequest;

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

    /**
     * The argument is the token request built from the credentials; the emitted Boolean is passed
     * along to the next step unread.
     */
    private io.reactivex.rxjava3.core.ObservableSource<Boolean> loginWithToken(TokenRequest tokenResponse) {
        return authStore.tokenExchange(tokenResponse);
    }

    /**
     * Ignores the exchange result and loads the current user from the auth store.
     */
    private io.reactivex.rxjava3.core.ObservableSource<RUser> fetchUserProfile(Boolean tokenRes) {
        return authStore.getCurrentUser();
    }

    /**
     * Without accepted terms the user goes to sign-up. With accepted terms, the user goes home
     * only when isLocked returns true, and otherwise sees the account error dialog. The user
     * object itself is never read.
     */
    private void onUserLoaded(RUser user) {
        if (userStore.hasAcceptedTerms()) {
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

    private io.reactivex.rxjava3.core.ObservableSource<Pair<AuthorizationService, AuthorizationRequest>> loadAuthConfig(AuthState authorizationService) {
        // zip waits for both sources and emits one Pair per matching emission, with the service
        // first and the code request second.
        return Observable.zip(authStore.getAuthService(), authStore.getCodeAuthRequest(), Pair::new);
    }

    private void launchAuthIntent(Pair<AuthorizationService, AuthorizationRequest> pair) {
        Intent intent = pair.first.getAuthorizationRequestIntent(pair.second);
        // The same request code is what handleAuthResult checks for when the sign-in activity
        // returns.
        getView().startIntentForResult(intent, 3496);
    }

    private io.reactivex.rxjava3.core.ObservableSource<RUser> fetchUserAfterToken(Boolean tokenRes) {
        return authStore.getCurrentUser();
    }

    /**
     * Unlike onUserLoaded, this path skips the terms check and logs login_type "code".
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

    /**
     * Only the credentials are used; the auth state argument only makes this call run after state
     * creation.
     */
    private io.reactivex.rxjava3.core.ObservableSource<TokenRequest> requestPasswordLogin(String username, String password, AuthState service) {
        return authStore.getPasswordAuthRequest(username, password);
    }

    void onViewResumed() {
        // nothing to load
    }

    /**
     * Null or empty input stops here with a message and sends no request. The username is checked
     * first, so when both are empty only the username message shows.
     */
    public void loginWithPassword(String username, String password) {
        if (TextUtils.isEmpty(username)) {
            getView().showMessageRes(R.string.error_empty_username);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            getView().showMessageRes(R.string.error_empty_password);
            return;
        }
        // flatMap runs the steps in order, and an error in any step skips the later ones. Success
        // passes the user to onUserLoaded.
        executeInternal("LOGIN_PWD", authStore.createAuthRequestState()
                        .flatMap(service -> requestPasswordLogin(username, password, service))
                        .flatMap(value -> loginWithToken(value))
                        .flatMap(user -> fetchUserProfile(user)),
                user -> onUserLoaded(user),
                standardLoader, true);
    }

    public void loginWithProviders() {
        // The loader shown here is paired with emptyLoader below, so it stays up until
        // handleAuthResult or the fragment's showError hides it.
        getView().showLoader();
        executeInternal("LOGIN_PROVIDERS", authStore.createAuthRequestState().flatMap(service -> loadAuthConfig(service)),
                pair -> launchAuthIntent(pair),
                emptyLoader, true);
    }

    public void forgotPassword() {
        getView().openForgotPassword();
    }

    void handleAuthResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as a cancelled sign-in, only hides the loader left over from
        // loginWithProviders.
        if (3496 == requestCode && Activity.RESULT_OK == resultCode) {
            // Both values are read from the returned intent and handed together to the auth store,
            // which turns them into the token result.
            AuthorizationResponse authResponse = AuthorizationResponse.fromIntent(data);
            AuthorizationException authException = AuthorizationException.fromIntent(data);
            executeInternal("LOGIN_TOKEN_REQUEST", authStore.handleAuthorizationResponse(authResponse, authException).flatMap(value -> fetchUserAfterToken(value)),
                    user -> onCodeLoginSuccess(user),
                    emptyLoader, true);
        } else {
            getView().hideLoader();
        }
    }
}
