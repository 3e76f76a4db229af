/*
 * Serves as the data layer for user, auth and configuration work, combining the remote API,
 * PreferencesStore, bundled assets and the AppAuth library. Many methods wrap a single preference
 * read or write in Observable.create, so nothing runs until subscription, and most of those
 * subscribe on the Android main thread. The OAuth methods share the AuthState kept through
 * AuthStateStore. createAuthRequestState writes a state holding the endpoints, the request and
 * exchange methods read that configuration back, and successful token exchanges write the updated
 * state again. initializeConfig picks the first non-empty of the remote, stored and bundled config
 * maps and saves it when its version beats the stored one. loadConfig reads only the stored and
 * bundled maps.
 */
package co.galbelor.app.data.repository2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.webkit.CookieManager;

import co.galbelor.app.AppUtils;
import co.galbelor.app.AuthStateStore;
import co.galbelor.app.R;
import co.galbelor.app.data.models.request.RAcceptTermsRequest;
import co.galbelor.app.data.models.response.RUser;
import co.galbelor.app.data.repository.AssetReader;
import co.galbelor.app.data.repository.PreferencesStore;
import co.galbelor.app.data.repository.RemoteHouseDataSource;
import co.galbelor.app.injection.modules.DataModule;
import co.galbelor.app.util.scheduler.SchedulerProvider;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

/**
 * Repository class that handles auth state and enhanced token operations.
 */
public class RealisticoRepository {

    /**
     * Tag passed with the Crashlytics message logged by migrateLegacyAuth.
     */
    public static final String TAG = "f4";

    private Context context;
    private RemoteHouseDataSource api;
    private SchedulerProvider schedulers;
    private PreferencesStore localStore;
    private AssetReader assets;
    private Gson gson;

    public RealisticoRepository(
            Context context,
            RemoteHouseDataSource api,
            SchedulerProvider schedulers,
            PreferencesStore localStore,
            AssetReader assets
    ) {
        this.context = context;
        this.api = api;
        this.schedulers = schedulers;
        this.localStore = localStore;
        this.assets = assets;
        // Built from DataModule's shared builder plus serializeNulls. parseJson uses this instance
        // to read config JSON into maps.
        this.gson = DataModule.createGsonBuilder().serializeNulls().create();

    }

    /**
     * Clears stored preferences through PreferencesStore.clear, then emits true once and completes.
     */
    public Observable<Boolean> clearUserData() {
        return Observable.create(emitter -> {
            localStore.clear();
            emitter.onNext(true);
            emitter.onComplete();
        });
    }

    /**
     * Stores whatever boolean the API emits, so a false reply also overwrites the stored accepted
     * flag. An error skips doOnNext and leaves the flag unchanged.
     */
    public Observable<Boolean> acceptTerms(long userId, RAcceptTermsRequest acceptTermsRequest) {
        return api.acceptTerms(userId, acceptTermsRequest).doOnNext(isOK -> {
            localStore.setAcceptTerms(isOK);
        });
    }

    /**
     * The flag is saved through setShowLoginTooltip, and isRegistered reads the same preference
     * back.
     */
    public Observable<Boolean> setAnalyticsEnabled(boolean analyticsEnabled) {
        return Observable.<Boolean>create(emitter -> {
            this.localStore.setShowLoginTooltip(analyticsEnabled);
            emitter.onNext(true);
            emitter.onComplete();
        }).subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * The flag is saved through setMapOnboarding, and hasConsent reads the same preference back.
     */
    public Observable<Boolean> setNotificationsEnabled(boolean notificationsEnabled) {
        return Observable.<Boolean>create(emitter -> {
            this.localStore.setMapOnboarding(notificationsEnabled);
            emitter.onNext(true);
            emitter.onComplete();
        }).subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Observable<AuthState> createAuthRequestState() {
        return Observable.create(emitter -> {
            // clear cookies before login
            CookieManager.getInstance().removeAllCookies(null);
            // flush writes the cookie removal to persistent storage right away instead of waiting
            // for the periodic sync.
            CookieManager.getInstance().flush();

            // authorization and token endpoints share the same host
            String url = context.getString(R.string.oauth2_connect_access_host);

            // Plain string concatenation with no separator added, so the host and path resources
            // must join correctly exactly as written.
            Uri authorizeUri = Uri.parse(url + context.getString(R.string.oauth2_connect_access_path));
            Uri tokenUri = Uri.parse(url + context.getString(R.string.oauth2_connect_access_token));

            AuthorizationServiceConfiguration configuration = new AuthorizationServiceConfiguration(authorizeUri, tokenUri);

            // A fresh AuthState holds only the endpoint configuration. Its access token stays null
            // until a token response is applied.
            AuthState authState = new AuthState(configuration);

            // store authState in persistent store
            AuthStateStore.writeAuthState(localStore, authState);
            emitter.onNext(authState);
            emitter.onComplete();
        });
    }

    /**
     * Calls the sign-up endpoint and saves each returned user to preferences before the log step
     * runs. Unlike saveUser, it leaves the guest flag and the refresh time untouched.
     */
    public Observable<RUser> updateProfile(String firstName, String lastName, String email, String password, String confirmation, String vendor) {
        return api.signUp(firstName, lastName, email, password, confirmation, vendor)
        .doOnNext(response -> {
            localStore.saveUser(response);
        }).compose(logFetchResult("NETWORK"));
    }

    /**
     * Builds an authorization-code request from the stored configuration and the code client id.
     * The redirect URI joins the redirect host and scheme resources, and is_mobile_app=true is
     * sent as an extra parameter.
     */
    public Observable<AuthorizationRequest> getCodeAuthRequest() {
        return Observable.create(emitter -> {
            AuthState authState = AuthStateStore.readAuthState(localStore);
            String rootUrl = context.getString(R.string.oauth2_connect_redirect_host) + context.getString(R.string.oauth2_connect_redirect_scheme);
            AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(authState.getAuthorizationServiceConfiguration(),
                    context.getString(R.string.oauth2_connect_code_client_id),
                    "code", Uri.parse(rootUrl));

            Map<String, String> additional = new HashMap<>();
            additional.put("is_mobile_app", "true");

            builder.setScope("read write drafts publish");
            builder.setAdditionalParameters(additional);
            AuthorizationRequest payload = builder.build();
            emitter.onNext(payload);
            emitter.onComplete();
        });
    }

    /**
     * Each subscription creates a new AuthorizationService. The subscriber owns it and has to
     * dispose it once finished.
     */
    public Observable<AuthorizationService> getAuthService() {
        return Observable.create(emitter -> {
            emitter.onNext(new AuthorizationService(context));
            emitter.onComplete();
        });
    }

    /**
     * Username and password are added only when non-empty. This lets migrateLegacyAuth pass null
     * for both and get a password-grant request with no credentials, which it uses only to seed a
     * TokenResponse.
     */
    public Observable<TokenRequest> getPasswordAuthRequest(String username, String password) {
        return Observable.create(emitter -> {
            AuthState authState = AuthStateStore.readAuthState(localStore);
            TokenRequest.Builder builder = new TokenRequest.Builder(authState.getAuthorizationServiceConfiguration(),
                    context.getString(R.string.oauth2_connect_client_id));
            Map<String, String> additional = new HashMap<>();
            if (!TextUtils.isEmpty(username)) {
                additional.put("username", username);
            }
            if (!TextUtils.isEmpty(password)) {
                additional.put("password", password);
            }
            builder.setScope("read write drafts publish");
            builder.setGrantType("password");
            builder.setAdditionalParameters(additional);
            TokenRequest payload = builder.build();

            emitter.onNext(payload);
            emitter.onComplete();
        });
    }

    public Observable<Boolean> handleAuthorizationResponse(AuthorizationResponse response, AuthorizationException error) {
        return Observable.create(emitter -> {
            // 2. Get authState tracking authorizations and their status
            AuthState authState = AuthStateStore.readAuthState(localStore);
            AuthorizationService service = new AuthorizationService(context);
            // Records the redirect result, either the response or the error, on the state read
            // from storage before the code exchange.
            authState.update(response, error);

            // Authenticates with the code client's secret, while tokenExchange uses the password
            // client's secret.
            net.openid.appauth.ClientSecretBasic clientAuth = new net.openid.appauth.ClientSecretBasic(context.getString(R.string.oauth2_connect_code_client_secret));
            // createTokenExchangeRequest is called on response directly, so a null response throws
            // inside create and reaches the subscriber as onError.
            service.performTokenRequest(response.createTokenExchangeRequest(), clientAuth, (tokenResponse, exception) -> {
                // Disposed inside the callback, so the service lives exactly as long as this one
                // request.
                service.dispose();
                // On success the token response is applied and the whole state is written back. On
                // failure the redirect update made above is never persisted and the exception is
                // passed on.
                if (tokenResponse != null) {
                    authState.update(tokenResponse, exception);
                    AuthStateStore.writeAuthState(localStore, authState);
                    emitter.onNext(true);
                    emitter.onComplete();
                } else {
                    emitter.onError(exception);
                }
            });
        });
    }

    public Observable<Boolean> login(String email) {
        // Delegates to the password-recovery endpoint and passes its boolean stream through
        // unchanged.
        return api.recoverPassword(email);
    }

    public Observable<Boolean> updateAccount(String token, String password, String confirmation) {
        // Delegates to the recovery-confirmation endpoint with the token and both password fields.
        return api.confirmPasswordRecovery(token, password, confirmation);
    }

    public Single<Map<String, Object>> loadConfig() {
        // Uses the stored config unless it is empty. Because loadStoredConfig substitutes an empty
        // map when nothing is stored, that case also falls back to parsing the bundled
        // app_config.json. No remote call is made here.
        return loadStoredConfig()
        .flatMap(appConfig -> {
            if (appConfig.size() == 0) {
                return loadAppConfig();
            } else {
                return Single.just(appConfig);
            }
        })
        .doOnSuccess(config -> {
            HashMap<String, String> properties = new HashMap<>();
            // String.valueOf turns a missing version into the text "null" instead of throwing.
            properties.put("app_config_version", String.valueOf(config.get("version")));
            AppUtils.logEventWithParams(context.getString(R.string.app_config_loaded), properties);
        })
        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Single<Boolean> initializeConfig() {
        // Single.zip subscribes to all three sources, so the remote call, the stored read and the
        // asset parse all run even when the first one wins. An error from any of them fails the
        // whole result.
        List<Single<Map<String, Object>>> sources = Arrays.asList(
                getRemoteConfig(),
                loadStoredConfig(),
                loadAppConfig()
        );

        return Single.zip(sources, items -> {
            Map<String, Object> live = (Map<String, Object>) items[0];
            Map<String, Object> persisted = (Map<String, Object>) items[1];
            Map<String, Object> bundled = (Map<String, Object>) items[2];
            // -1 means no stored config, so a chosen config with version 0 or more always counts
            // as newer and gets saved.
            long persistedVersion = -1;

            if (persisted != null && persisted.size() > 0) {
                // The cast needs the stored version to be a boxed Long. Any other number type
                // throws ClassCastException, and a missing key throws NullPointerException, which
                // fails the Single.
                persistedVersion = (long) persisted.get("version");
            }

            // Priority is live, then persisted, then bundled. For example, with an empty remote
            // map and a stored version of 4, the stored map is chosen and paired with 4, and it is
            // not saved again because 4 is not greater than 4.
            if (live != null && live.size() > 0) {
                return new Pair<Map, Long>(live, persistedVersion);
            } else if (persisted != null && persisted.size() > 0) {
                return new Pair<Map, Long>(persisted, persistedVersion);
            } else {
                return new Pair<Map, Long>(bundled, persistedVersion);
            }

        }).map(config -> {
            Map localConfig = config.first;
            long persistedVersion = config.second;

            if (localConfig != null) {
                if (localConfig.size() > 0) {
                    long newVersion = (long) localConfig.get("version");

                    // If the remote version is 7 and the stored one is 5, the remote map is saved.
                    // If the remote version is 3 and the stored one is 5, storage is left alone
                    // but the remote map is still returned and reported as true.
                    if (newVersion > persistedVersion) {
                        localStore.saveAppConfig(localConfig);
                    }
                }

                return localConfig;
            }

            return null;
        }).map(config -> config != null && config.size() > 0)
        .subscribeOn(schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
    }

    private Single<Map<String, Object>> loadStoredConfig() {
        // Substitutes an empty map when nothing is stored, so callers test size() instead of null.
        return Single.create(emitter -> {
            LinkedTreeMap cachedConfig = localStore.getAppConfig();

            if (cachedConfig == null) {
                emitter.onSuccess(new LinkedTreeMap());
            } else {
                emitter.onSuccess(cachedConfig);
            }
        });
    }

    private Observable<RUser> fetchUserWithLevels() {
        // Requests the current user with levels=3, and for each user emitted runs saveUser before
        // the log step.
        Map<String, Object> queryParams = new HashMap<>();
        queryParams.put("levels", 3);

        return this.api.getCurrentUser(queryParams)
        .doOnNext(user -> { saveUser(user); })
        .compose(logFetchResult("NETWORK"));
    }

    public Observable<RUser> getCurrentUser() {
        return fetchUserWithLevels();
    }

    /**
     * Moves tokens kept by the older auth storage into an AppAuth state. Runs only when the value
     * from getAccessToken() of the persisted AuthState is empty and both legacy tokens are present; otherwise
     * it emits true and changes nothing.
     */
    public Observable<Boolean> migrateLegacyAuth() {
        return Observable.<Boolean>create(emitter -> {
            // A null or empty access token in the stored AuthState means there is no AppAuth
            // session yet.
            String isEmptyJson = AuthStateStore.readAuthState(localStore).getAccessToken();

            // if we have an existing session, convert it to new auth schema
            boolean shouldMigrate = TextUtils.isEmpty(isEmptyJson) &&
                    !TextUtils.isEmpty(localStore.getAuthToken()) &&
                    !TextUtils.isEmpty(localStore.getAuthRefreshToken());

            emitter.onNext(shouldMigrate);
            emitter.onComplete();
        }).flatMap(shouldMigrate -> {
            if (shouldMigrate) {
                AppUtils.logCrashlyticsMessage(TAG, "do migration from old oauth2 lib");
                // createAuthRequestState replaces the stored state with a fresh one holding only
                // the endpoints. getPasswordAuthRequest(null, null) then yields a credential-less
                // token request that only serves as the base for the TokenResponse below.
                return this.createAuthRequestState().flatMap(state -> {
                    return this.getPasswordAuthRequest(null, null);
                }).map(authReq -> {
                    // Read back after createAuthRequestState wrote it, so the state carries the
                    // new endpoint configuration.
                    AuthState authState = AuthStateStore.readAuthState(localStore);
                    String oldAccessToken = localStore.getAuthToken();
                    String oldRefreshToken = localStore.getAuthRefreshToken();
                    String rootUrl = context.getString(R.string.oauth2_connect_redirect_host) + context.getString(R.string.oauth2_connect_redirect_scheme);

                    AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(authState.getAuthorizationServiceConfiguration(),
                            context.getString(R.string.oauth2_connect_client_id),
                            "token", Uri.parse(rootUrl));

                    // Gives the state a last authorization response built locally from the
                    // password client id and the redirect URI, with no browser round trip.
                    AuthorizationResponse authResponse = new AuthorizationResponse.Builder(builder.build()).build();
                    authState.update(authResponse, null);

                    // Wraps the legacy access and refresh tokens in a TokenResponse tied to the
                    // password request, so the state holds them as if they came from a token
                    // exchange.
                    TokenResponse.Builder networkBuilder = new TokenResponse.Builder(authReq);
                    networkBuilder.setAccessToken(oldAccessToken);
                    networkBuilder.setRefreshToken(oldRefreshToken);
                    TokenResponse tokenResponse = networkBuilder.build();

                    authState.update(tokenResponse, null);

                    // store authState in persistent store
                    AuthStateStore.writeAuthState(localStore, authState);

                    // The legacy tokens are removed only after the new state is written. If
                    // anything fails earlier, they stay and the stored token is still empty, so
                    // the next call migrates again.
                    localStore.clearAuthRefreshToken();
                    localStore.clearAuthToken();

                    return true;
                });
            } else {
                return Observable.just(true);
            }
        });
    }

    /**
     * Reads the stored state on every subscription and emits its getAccessToken() value, so it follows the
     * latest persisted token exchange.
     */
    public Observable<String> getAccessToken() {
        // subscribeOn(newThread) moves the stored-state read off the caller's thread, and the
        // result is delivered on the main thread.
        return Observable.<String>create(emitter -> {
            AuthState authState = AuthStateStore.readAuthState(localStore);
            String accessToken = authState.getAccessToken();

            emitter.onNext(accessToken);
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Observable<Boolean> clearSession() {
        return Observable.<Boolean>create(emitter -> {
            // Only marks the tutorial as seen; isOnboarded reads that same flag.
            localStore.markTutorialSeen();
            emitter.onNext(true);
            emitter.onComplete();
        }).subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Observable<Long> getLastLoginTime() {
        return Observable.<Long>create(emitter -> {
            // Reads the house refresh time, the same value setLastSyncTime writes.
            long time = localStore.getLastHouseRefreshTime();
            emitter.onNext(time);
            emitter.onComplete();
        }).subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Observable<Long> getLastFetchTime() {
        return Observable.<Long>create(emitter -> {
            // Reads the user refresh time. MenuManager2.isDataStale compares this value against a
            // one-hour window.
            long time = localStore.getLastUserRefreshTime();
            emitter.onNext(time);
            emitter.onComplete();
        }).subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Observable<Boolean> setLastSyncTime(long syncTime) {
        return Observable.<Boolean>create(emitter -> {
           localStore.saveHouseRefreshTime(syncTime);
           emitter.onNext(true);
           emitter.onComplete();
        }).subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Observable<Boolean> isRegistered() {
        return Observable.<Boolean>create(emitter -> {
            // Emits the preference that setAnalyticsEnabled writes.
            boolean hasShownLoginTooltip = localStore.getShowLoginTooltip();
            emitter.onNext(hasShownLoginTooltip);
            emitter.onComplete();
        }).subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Observable<Boolean> hasConsent() {
        return Observable.<Boolean>create(emitter -> {
            // Emits the preference that setNotificationsEnabled writes.
            boolean hasConsent = localStore.getMapOnboarding();
            emitter.onNext(hasConsent);
            emitter.onComplete();
        }).subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Observable<Boolean> isOnboarded() {
        return Observable.<Boolean>create(emitter -> {
            boolean isTutorialSeen = localStore.isTutorialSeen();
            emitter.onNext(isTutorialSeen);
            emitter.onComplete();
        }).subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Runs any prepared TokenRequest, typically the password grant from getPasswordAuthRequest,
     * against the stored configuration. The updated state is persisted only when a token response
     * arrives.
     */
    public Observable<Boolean> tokenExchange(TokenRequest authTokenRequest) {
        return Observable.create(emitter -> {
           AuthState authState = AuthStateStore.readAuthState(localStore);
           String rootUrl = context.getString(R.string.oauth2_connect_redirect_host) + context.getString(R.string.oauth2_connect_redirect_scheme);

           AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(authState.getAuthorizationServiceConfiguration(),
                   context.getString(R.string.oauth2_connect_client_id),
                   "token", Uri.parse(rootUrl));

            // Attaches a locally built authorization response for the password client before the
            // token call. The same construction appears in migrateLegacyAuth.
            AuthorizationResponse authResponse = new AuthorizationResponse.Builder(builder.build()).build();
            authState.update(authResponse, null);

            AuthorizationService service = new AuthorizationService(context);
            service.performTokenRequest(
                    authTokenRequest,
                    new net.openid.appauth.ClientSecretBasic(context.getString(R.string.oauth2_connect_client_secret)),
                    (tokenResponse, exception) -> {
                        service.dispose();
                        if (tokenResponse != null) {
                            authState.update(tokenResponse, exception);

                            // store authState in persistent store
                            AuthStateStore.writeAuthState(localStore, authState);
                            emitter.onNext(true);
                            emitter.onComplete();
                        } else {
                            // On failure the state, already updated with the local authorization
                            // response, is not written back and the exception goes to the
                            // subscriber.
                            emitter.onError(exception);
                        }
                    });
        });
    }

    private Map parseJson(String json) {
        // The TypeToken keeps the Map<String, Object> target type at runtime. Malformed JSON makes
        // Gson throw, which fails the asset Single.
        Type mapType = new TypeToken<Map<String, Object>>(){}.getType();
        return gson.fromJson(json, mapType);
    }

    private Single<Map<String, Object>> loadAppConfig() {
        // Turns the asset text from AssetReader into a map through parseJson.
        return assets.readAsset("app_config.json").map(json -> parseJson(json));
    }

    private Single<Map<String, Object>> getRemoteConfig() {
        return api.getConfig();
    }

    /**
     * Marks the user as not a guest, stores it and stamps the current time as the user refresh
     * time.
     */
    private void saveUser(RUser user) {
        this.localStore.setGuest(false);
        this.localStore.saveUser(user);
        this.localStore.saveUserRefreshTime(new Date().getTime());
    }

    /**
     * A side effect only: items pass through unchanged, and a response with a non-null getError()
     * is logged as having no data.
     */
    private ObservableTransformer<RUser, RUser> logFetchResult(String tag) {
        return observable -> observable.doOnNext(response -> {
            if (response == null || response.getError() != null) {
                Log.d("RealisticoRepository", tag + " does not have any data.");
            } else {
                Log.d("RealisticoRepository", tag + " has the data you are looking for!");
            }
        });
    }
}
