/*
 * Builds the one Retrofit instance and DraftApi proxy used for draft calls, on an OkHttp client
 * that adds headers, retries failed calls and refreshes the OAuth token after a 401. Gson reads
 * Date fields from epoch milliseconds and drops excluded fields when writing request bodies. Each
 * request reads the AuthState from shared preferences through PreferencesStore, and the
 * authenticator writes a refreshed state back to that store. The interceptor and the authenticator
 * therefore agree on the current token without holding it in memory. The constructor does all the
 * setup, and the getters only expose what it built.
 */
package co.galbelor.app.oldnetwork;

import android.content.Context;

import androidx.preference.PreferenceManager;

import co.galbelor.app.AppUtils;
import co.galbelor.app.AuthStateStore;
import co.galbelor.app.R;
import co.galbelor.app.data.repository.PreferencesStore;
import co.galbelor.app.util.gson.GsonExclusionStrategy;
import co.galbelor.app.util.scheduler.AppSchedulerProvider;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import io.realm.RealmObject;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.ClientSecretBasic;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Both fields are set once in the constructor. api is the proxy created from retrofit, and
     * NetworkManager uses retrofit to reach its converters for error bodies.
     */
    private Retrofit retrofit;
    private DraftApi api;

    public ApiClient(Context baseContext) {

        // The exclusion strategies are added for serialization only, so they shape request bodies
        // and leave response parsing alone. The Date adapter expects a numeric value: 1000 becomes
        // the Date one second after the epoch, and a non-numeric value throws.
        Gson gson =
                new GsonBuilder()
                    .registerTypeAdapter(Date.class,
                            (JsonDeserializer<Date>) (json, typeOfT, context) -> new Date(json.getAsJsonPrimitive().getAsLong()))
                    .addSerializationExclusionStrategy(new GsonExclusionStrategy())
                    .addSerializationExclusionStrategy(new ExclusionStrategy() {
                            @Override
                            public boolean shouldSkipField(FieldAttributes f) {
                            // Skips only fields declared on RealmObject itself. Fields of its subclasses
                            // are still serialised.
                            return f.getDeclaringClass().equals(RealmObject.class);
                        }

                            @Override
                            public boolean shouldSkipClass(Class<?> clazz) {
                            // No whole class is skipped, so only the field rule above applies.
                            return false;
                        }})
                    .create();

        // Wraps the default shared preferences. The authenticator and the interceptor both read
        // AuthState through this store on every use.
        PreferencesStore preferencesStore = new PreferencesStore(PreferenceManager.getDefaultSharedPreferences(baseContext));

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // With level NONE the logging interceptor passes requests through without logging
        // anything.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .authenticator(
                        (route, response) -> {

                            // OkHttp calls the authenticator when a 401 comes back. Returning null
                            // hands that 401 to the caller, and returning a request makes OkHttp
                            // send it in place of the failed one.
                            if (response.code() == 401) {

                                AppUtils.logCrashlyticsMessage("DataModule", "Response with code 401");

                                // Reads the latest persisted state, which another request may
                                // already have refreshed.
                                AuthState state = AuthStateStore.readAuthState(preferencesStore);

                                Request request = response.request();

                                String requestToken = request.header("Authorization");
                                String stateToken = state.getAccessToken();

                                // The AppAuth callback runs on another thread. The latch blocks
                                // this OkHttp thread until the callback counts down, which turns
                                // the asynchronous refresh into a synchronous step.
                                final CountDownLatch doneSignal = new CountDownLatch(1);

                                // Refresh only if the rejected request carried the current token
                                if (requestToken != null && requestToken.equals("Bearer " + stateToken)) {

                                    // The client authentication depends on the last authorization
                                    // response. When its request used response type "code", the
                                    // authorization_code resource is passed to ClientSecretBasic;
                                    // otherwise the refresh_token resource is passed.
                                    ClientSecretBasic responseTypeValues;

                                    if (state.getLastAuthorizationResponse() != null &&  "code".equals(state.getLastAuthorizationResponse().request.responseType)) {
                                        AppUtils.logCrashlyticsMessage("DataModule", "ResponseTypeValues.CODE");
                                        responseTypeValues = new ClientSecretBasic(baseContext.getString(R.string.authorization_code));
                                    } else  {
                                        AppUtils.logCrashlyticsMessage("DataModule", "ResponseTypeValues else");
                                        responseTypeValues = new ClientSecretBasic(baseContext.getString(R.string.refresh_token));
                                    }

                                    AppUtils.logCrashlyticsMessage("DataModule", "createTokenRefreshRequest");

                                    // Builds the token request from the refresh token held in the
                                    // state.
                                    TokenRequest tokenRefreshRequest = state.createTokenRefreshRequest();

                                    // A new AuthorizationService is created for each refresh and
                                    // disposed in the callback once the response arrives.
                                    AuthorizationService service = new AuthorizationService(baseContext);

                                    AppUtils.logCrashlyticsMessage("DataModule", "performTokenRequest");

                                    service.performTokenRequest(tokenRefreshRequest, responseTypeValues,
                                            (res, ex) -> {

                                                AppUtils.logCrashlyticsMessage("DataModule", "performTokenRequest received response");

                                                if (res != null) {

                                                    AppUtils.logCrashlyticsMessage("DataModule", "res != null");

                                                    // update merges the new tokens into state. Writing
                                                    // the state back lets the interceptor of every later
                                                    // request pick up the new access token.
                                                    state.update(res, ex);
                                                    AuthStateStore.writeAuthState(preferencesStore, state);
                                                } else {
                                                    // On failure the state is left unchanged, so the
                                                    // check below still sees the rejected token and
                                                    // gives up.
                                                    AppUtils.logCrashlyticsMessage("DataModule", "Unable to refresh token, performTokenRequest res is null: " + (ex != null ? ex.code : ""));

                                                }
                                                service.dispose();
                                                // Counting down after dispose, in both branches, is
                                                // what releases the waiting thread. A path that
                                                // skipped it would block this thread forever.
                                                doneSignal.countDown();
                                            });

                                    try {
                                        // Waits with no timeout. If interrupted, no retry is made.
                                        doneSignal.await();
                                    } catch (InterruptedException e) {
                                        AppUtils.logCrashlyticsMessage("DataModule", "Unable to refresh token, doneSignal.await() raised exception: " + e.getMessage());
                                        // Restores the interrupt flag for the caller, and null
                                        // makes OkHttp return the 401.
                                        Thread.currentThread().interrupt();
                                        return null;
                                    }
                                }

                                // Retries with the stored token. This is the fresh one or one
                                // refreshed earlier by another request. If the refresh failed,
                                // no retry is made with the rejected token.
                                if (requestToken != null && requestToken.equals("Bearer " + state.getAccessToken())) {
                                    // The stored token is still the rejected one, for instance
                                    // when the refresh failed. Returning null stops OkHttp from
                                    // looping on 401.
                                    return null;
                                }
                                // Example: the request was sent with "Bearer A" and the stored
                                // state now holds B, so the retry carries "Bearer B".
                                request = request.newBuilder()
                                        .header("Authorization", "Bearer " + state.getAccessToken())
                                        .build();

                                return request;
                            } else {
                                // Any other status gets the same request back unchanged.
                                return response.request();
                            }
                        })
                .addInterceptor(logging)
                .addInterceptor(chain -> {

                    // This is added as an application interceptor, so it runs once per call and
                    // not again for the authenticator's resent request.
                    Request original = chain.request();

                    Request.Builder requestBuilder = original.newBuilder();

                    AuthState state = AuthStateStore.readAuthState(preferencesStore);
                    // Accept-Language carries the locale language. Authorization is read from
                    // stored state on every call, so a
                    // refreshed token applies without rebuilding the client.
                    Request request = requestBuilder
                            .header("Accept", "application/json")
                            .header("User-Agent", AppUtils.getUserAgent())
                            .header("Accept-Language", Locale.getDefault().getLanguage())
                            .header("Authorization", "Bearer " + state.getAccessToken())
                            .method(original.method(), original.body())
                            .build();

                    // If file uploading
                    Response response = null;
                    // Multipart bodies are sent once, with no retry loop.
                    if (original.body() instanceof MultipartBody) {
                        return chain.proceed(request);
                    } else {
                        // Makes up to three attempts in total and stops early on success or on
                        // 404. Example: 500, 500, 200 returns the 200 after three tries, and 500
                        // then 404 returns the 404 after two.
                        int tryCount = 0;
                        do {
                            if (null != response) {
                                // Closes the failed response before sending again, since OkHttp
                                // needs each response body closed.
                                response.close();
                            }
                            response = chain.proceed(request);
                            tryCount++;

                        } while (!response.isSuccessful() && tryCount < 3 && response.code() != 404);
                        // After three failures the last unsuccessful response is returned, and
                        // Retrofit exposes it as an error body.
                        return response;
                    }
                })
                .build();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // The base URL comes from a string resource, and Retrofit requires it to end in "/" so the
        // relative paths in DraftApi resolve under it.
        retrofitBuilder.baseUrl(baseContext.getString(R.string.base_url));
        retrofitBuilder.client(client);
        // Call adapter for Rx return types, which subscribes them on the IO scheduler.
        retrofitBuilder.addCallAdapterFactory(RxJava3CallAdapterFactory.createWithScheduler(AppSchedulerProvider.getInstance().io()));
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));

        retrofit = retrofitBuilder.build();

        // Creates the DraftApi proxy, whose methods go through the client and gson configured
        // above.
        api = retrofit.create(DraftApi.class);
    }

    public DraftApi getApi() {
        return api;
    }
    public Retrofit getRetrofit() {
        return retrofit;
    }

}
