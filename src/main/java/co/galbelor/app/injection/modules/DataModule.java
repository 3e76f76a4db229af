/*
 * Builds the data layer: SharedPreferences, a Gson with custom Date and Map handling, one OkHttp
 * client shared by every Retrofit instance, the Retrofit services, and the local and remote
 * repositories that wrap them. A request passes through the client's application interceptors,
 * which add headers and the bearer token from the stored AuthState and retry failed calls. It then
 * passes a network interceptor that rewrites Cache-Control. On a 401, the authenticator, which
 * OkHttp runs beneath the application interceptors, refreshes the token and replays the request.
 * The token lives in one place, the AuthState kept in PreferencesStore: the header interceptor
 * reads it and the authenticator rewrites it.
 */
package co.galbelor.app.injection.modules;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import co.galbelor.app.AppUtils;
import co.galbelor.app.AuthStateStore;
import co.galbelor.app.R;
import co.galbelor.app.RealmProvider;
import co.galbelor.app.data.datasources.base.RequestInterceptor;
import co.galbelor.app.data.api.ConfigService;
import co.galbelor.app.data.api.DraftService;
import co.galbelor.app.data.api.HouseApi;
import co.galbelor.app.data.repository.AssetReader;
import co.galbelor.app.data.repository.LocalModelSource;
import co.galbelor.app.data.repository.PreferencesStore;
import co.galbelor.app.data.repository.RealmHouseRepository;
import co.galbelor.app.data.repository.RemoteHouseDataSource;
import co.galbelor.app.data.repository.RemoteModelSource;
import co.galbelor.app.util.gson.GsonExclusionStrategy;
import co.galbelor.app.util.scheduler.AppSchedulerProvider;
import co.galbelor.app.util.scheduler.SchedulerProvider;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Dagger module for models
 */
public class DataModule {

    /**
     * Returns the app-wide default preferences file, so every caller reads and writes the same
     * values.
     */
    SharedPreferences createSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    AssetReader createAppStorage(Context context) {
        return new AssetReader(context);
    }

    /**
     * Each call builds a new Gson from createGsonBuilder, so it carries the Date, exclusion and
     * Map rules defined there.
     */
    public Gson createGson() {
        return createGsonBuilder().create();
    }

    /**
     * The local model source and RealmHouseRepository below share the same injected RealmProvider.
     */
    LocalModelSource createOscRepository(RealmProvider repository) {
        return new LocalModelSource(repository);
    }

    /**
     * The remote model source gets both the config service and the DraftService, whose calls run
     * synchronously on the subscribing thread.
     */
    RemoteModelSource createSyncRepository(ConfigService client, DraftService service) {
        return new RemoteModelSource(client, service);
    }

    RealmHouseRepository createRealmDataStore(RealmProvider repository) {
        return new RealmHouseRepository(repository);
    }

    /**
     * Retrofit generates the HouseApi implementation from the interface, using the base URL,
     * client and converters of the Retrofit it is given.
     */
    HouseApi createDataService(Context context, retrofit2.Retrofit retrofit) {
        return retrofit.create(HouseApi.class);
    }

    RemoteHouseDataSource createRepository(ConfigService configService,HouseApi service) {
        return new RemoteHouseDataSource(configService, service);
    }

    /**
     * Its io scheduler is what createRxRetrofit attaches to every API call.
     */
    SchedulerProvider createEnvironment() {
        return AppSchedulerProvider.getInstance();
    }


    /**
     * Main API Retrofit: base URL from a string resource, the shared OkHttp client, Gson
     * conversion, and RxJava 3 call adapters.
     */
    retrofit2.Retrofit createRxRetrofit(Context context, SchedulerProvider environment, Gson gson,
        OkHttpClient httpClient) {
        retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
        // Retrofit rejects a base URL that does not end in a slash, so the resource value must
        // keep one.
        builder.baseUrl(context.getString(R.string.realistico_api_endpoint));
        builder.client(httpClient);
        // createWithScheduler makes every returned Observable or Single subscribe on
        // environment.io(), so network calls leave the caller's thread.
        builder.addCallAdapterFactory(retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory.createWithScheduler(environment.io()));
        builder.addConverterFactory(GsonConverterFactory.create(gson));
        return builder.build();
    }

    /**
     * Builds the client used by all services; preferencesStore is read on every request for the
     * current access token and written after a token refresh.
     */
    OkHttpClient createHttpClient(Context context, PreferencesStore preferencesStore) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();

        // Level NONE keeps the logging interceptor in the chain but logs nothing.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Connects may take up to 20 s, reads 60 s and writes 180 s, making the write timeout the
        // longest.
        return new OkHttpClient.Builder()

            .connectTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(180, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            // On 401, refreshes the access token once and retries with the current token
            .authenticator((route, response) -> {
                // Anything other than 401 returns the same request unchanged, so OkHttp sends it
                // again as it was.
                if (response.code() == 401) {
                    AppUtils.logCrashlyticsMessage("DataModule", "Response with code 401");

                    // The AuthState is read fresh from preferences, so a refresh already stored by
                    // another request is visible here.
                    net.openid.appauth.AuthState authState = AuthStateStore.readAuthState(preferencesStore);
                    final Request request = response.request();
                    final String authHeader = request.header("Authorization");
                    // Captured before any refresh, so it names the token the failed request should
                    // have carried.
                    String accessToken = authState.getAccessToken();
                    // The latch lets this OkHttp thread block until the asynchronous token
                    // callback has run.
                    final CountDownLatch doneSignal = new CountDownLatch(1);

                    // Refreshes only if the failed request carried the token still stored;
                    // otherwise another call already refreshed it and the request is just replayed
                    // with the newer one. Example: header Bearer A with A stored leads to a
                    // refresh; header Bearer A with B stored skips the refresh and retries with B.
                    if (authHeader != null && authHeader.equals("Bearer " + accessToken)) {
                        net.openid.appauth.ClientSecretBasic responseType;
                        // Chooses which string resource is handed to ClientSecretBasic: a last
                        // authorization made with response type code uses the code resource, and
                        // anything else, including no prior authorization, uses the token
                        // resource.
                        if (authState.getLastAuthorizationResponse() != null
                            && "code".equals(
                                authState.getLastAuthorizationResponse().request.responseType)) {
                            AppUtils.logCrashlyticsMessage("DataModule", "ResponseTypeValues.CODE");
                            responseType = new net.openid.appauth.ClientSecretBasic(
                                context.getString(R.string.response_type_values_code));
                        } else {

                            AppUtils.logCrashlyticsMessage("DataModule", "ResponseTypeValues else");

                            responseType = new net.openid.appauth.ClientSecretBasic(
                                context.getString(R.string.response_type_values_token));
                        }

                        AppUtils.logCrashlyticsMessage("DataModule", "createTokenRefreshRequest");
                        // The refresh request is built from whatever refresh token and endpoint
                        // the current AuthState holds.
                        net.openid.appauth.TokenRequest tokenRefreshRequest
                            = authState.createTokenRefreshRequest();
                        // A new AuthorizationService is created for each refresh and disposed on
                        // both exit paths below.
                        net.openid.appauth.AuthorizationService authorizationService
                            = new net.openid.appauth.AuthorizationService(
                            context);
                        AppUtils.logCrashlyticsMessage("DataModule", "performTokenRequest");
                        // Runs asynchronously and calls back once with either a token response or
                        // an exception.
                        authorizationService.performTokenRequest(
                            tokenRefreshRequest,
                            responseType,
                            (res, ex) -> {
                                AppUtils.logCrashlyticsMessage("DataModule", "performTokenRequest received response");
                                if (res != null) {

                                    AppUtils.logCrashlyticsMessage("DataModule", "res != null");

                                    // update folds the new tokens into authState, and writing it
                                    // back lets the header interceptor and later 401s see them.
                                    authState.update(res, ex);
                                    AuthStateStore.writeAuthState(preferencesStore, authState);
                                } else {
                                    // On failure authState is left unchanged, so the token check
                                    // below still sees the rejected token and gives up.
                                    String message;
                                    if (ex != null) {
                                        message = ex.errorDescription;
                                    } else {
                                        message = "";
                                    }
                                    AppUtils.logCrashlyticsMessage("DataModule",
                                        "Unable to refresh token, performTokenRequest res is null: " + message);
                                }
                                // Counting down in both branches releases the waiting thread
                                // whatever the outcome.
                                doneSignal.countDown();
                            });
                        try {
                            // Waits with no timeout, so the request thread stays blocked until the
                            // callback fires.
                            doneSignal.await();
                        } catch (InterruptedException e) {
                            // On interrupt no retry is made.
                            AppUtils.logCrashlyticsMessage("DataModule",
                                "Unable to refresh token, doneSignal.await() raised exception: " + e.getMessage());
                            authorizationService.dispose();
                            // Restores the interrupt flag that catching InterruptedException
                            // cleared, so callers up the stack still see it.
                            Thread.currentThread().interrupt();
                            // Returning null tells OkHttp to stop and deliver the 401 response to
                            // the caller.
                            return null;
                        }
                        authorizationService.dispose();
                    }
                    // The retry carries the token now in authState. If the refresh failed, no
                    // retry is made with the rejected token.
                    if (authHeader != null && authHeader.equals("Bearer " + authState.getAccessToken())) {
                        // The token has not changed, so there is nothing new to try; null hands
                        // the 401 back.
                        return null;
                    }
                    // Copies the failed request with only the Authorization header replaced by the
                    // current token.
                    return request.newBuilder()
                        .header("Authorization", "Bearer " + authState.getAccessToken())
                        .build();
                }

                return response.request();
            })
            .addNetworkInterceptor(chain -> {
                // As a network interceptor it sees each response as it arrives from the network,
                // before the retry and follow-up handling above it.
                Response response = chain.proceed(chain.request());
                // Responses whose URL contains viewcategory/ keep the server's caching headers.
                // Every other response gets Cache-Control: no-cache, replacing any value the
                // server sent.
                if((response.request().url().toString().contains("viewcategory/"))){
                    return response;
                } else {
                    return response
                        .newBuilder()
                        .header("Cache-Control", "no-cache")
                        .build();
                }
            })
            .addInterceptor(loggingInterceptor)
            .addInterceptor(new RequestInterceptor())
            .addInterceptor(chain -> {
                Request original = chain.request();
                // Full config file URL, matched against the whole URL string below, whereas
                // migrate_token is matched against the path alone.
                String configURL = context.getString(R.string.realistico_config_file_endpoint) + "config/realistico.json";

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder()
                    .header("Accept", "application/json")
                    .header("User-Agent", AppUtils.getUserAgent())
                    .header("Accept-Language", Locale.getDefault().getLanguage());

                // Accept-Language is sent as the device language. Token migration and config
                // fetches go out without an Authorization header.
                if(!original.url().url().getPath().endsWith("auth/migrate_token/") && !original.url().url().toString().endsWith(configURL)) {
                    // The token is read from preferences on every request, so a token the
                    // authenticator has stored applies to the next call.
                    requestBuilder = requestBuilder.header(
                        "Authorization",
                        "Bearer " + AuthStateStore.readAuthState(preferencesStore).getAccessToken()
                    );
                }

                // Keeps the original method and body, so only the headers differ from the incoming
                // request.
                Request request = requestBuilder
                    .method(original.method(), original.body())
                    .build();

                Response response = null;
                // Counts attempts, not retries, so at most three calls go out in total.
                int tryCount = 0;
                // Non-multipart requests are retried up to three times unless they succeed or return 404
                if (!(original.body() instanceof MultipartBody)) {
                    // Example: 500, 500, 200 stops on the third try with 200; a 404 stops after
                    // the first; three 503s return the third 503.
                    do {
                        if (response != null) {
                            // Each discarded response is closed before the next proceed so its
                            // connection is released for the next attempt.
                            response.close();
                        }
                        response = chain.proceed(request);
                        tryCount++;
                    } while (!response.isSuccessful() && tryCount < 3 && response.code() != 404);
                } else {
                    // Multipart bodies are sent once, and any failure is returned as it is.
                    response = chain.proceed(request);
                }

                return response;
            })
            .build();
    }

    /**
     * Config service: its own Gson that also writes null fields, the config base URL, the shared
     * client, and synchronous Rx calls that run on the subscribing thread.
     */
    ConfigService createConfigService(Context context, OkHttpClient httpClient) {

        // serializeNulls makes null fields appear as JSON null in request bodies instead of being
        // dropped.
        Gson gson = createGsonBuilder().serializeNulls().create();
        retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
        builder.baseUrl(context.getString(R.string.realistico_config_file_endpoint));
        builder.client(httpClient);
        builder.addCallAdapterFactory(retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory.createSynchronous());
        builder.addConverterFactory(GsonConverterFactory.create(gson));
        retrofit2.Retrofit retrofit = builder.build();

        return retrofit.create(ConfigService.class);
    }

    /**
     * Same endpoint and Gson as the main Retrofit, but no io scheduler is passed to the call
     * adapter: calls run on the subscribing thread, where the workers hold their Realm.
     */
    DraftService createApiService(Context context, Gson gson, OkHttpClient httpClient) {

        retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
        builder.baseUrl(context.getString(R.string.realistico_api_endpoint));
        builder.client(httpClient);
        builder.addCallAdapterFactory(retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory.createSynchronous());
        builder.addConverterFactory(GsonConverterFactory.create(gson));
        retrofit2.Retrofit retrofit = builder.build();

        return retrofit.create(DraftService.class);
    }


    /**
     * Shared Gson setup: Dates read from epoch milliseconds, two serialization exclusion rules,
     * and a Map<String,Object> deserializer that yields plain Java values.
     */
    public static GsonBuilder createGsonBuilder() {
        // A Date is read from a JSON number as milliseconds since the epoch; a non-primitive value
        // makes getAsJsonPrimitive throw.
        return new GsonBuilder()
            .registerTypeAdapter(Date.class,
                (JsonDeserializer<Date>) (json, typeOfT, context) -> new Date(json.getAsJsonPrimitive().getAsLong()))
            .addSerializationExclusionStrategy(new GsonExclusionStrategy())
            .addSerializationExclusionStrategy(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // Fields declared on io.realm.RealmObject are left out of serialized JSON.
                    return f.getDeclaringClass().equals(io.realm.RealmObject.class);
                }

                // Exclusion works per field only; no class is skipped as a whole.
                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .registerTypeAdapter(new TypeToken<Map<String, Object>>() {
                }.getType(),
                new JsonDeserializer<Map<String, Object>>() {
                    // Registered for exactly Map<String,Object>, so it applies wherever that type
                    // is the declared target. Without it, Gson's default handling gives Double for
                    // every number.
                    @Override
                    public Map<String, Object> deserialize(JsonElement json,
                                                           Type typeOfT,
                                                           JsonDeserializationContext context) {
                        // The input is expected to be a JSON object, since only that branch of
                        // convert returns a Map.
                        return (Map<String, Object>) convert(json);
                    }

                    // Recursively maps JSON to Java: arrays become an ArrayList, objects an
                    // insertion-ordered LinkedTreeMap, and primitives a Boolean, String, Long or
                    // Double.
                    private Object convert(JsonElement json) {
                        if (json.isJsonArray()) {
                            List<Object> list = new ArrayList<Object>();
                            JsonArray arr = json.getAsJsonArray();
                            for (JsonElement anArr : arr) {
                                list.add(convert(anArr));
                            }
                            return list;
                        } else if (json.isJsonObject()) {
                            Map<String, Object> map = new LinkedTreeMap<String, Object>();
                            JsonObject obj = json.getAsJsonObject();
                            Set<Map.Entry<String, JsonElement>> entitySet = obj.entrySet();
                            for (Map.Entry<String, JsonElement> entry : entitySet) {
                                map.put(entry.getKey(), convert(entry.getValue()));
                            }
                            return map;
                        } else if (json.isJsonPrimitive()) {
                            JsonPrimitive prim = json.getAsJsonPrimitive();
                            if (prim.isBoolean()) {
                                return prim.getAsBoolean();
                            } else if (prim.isString()) {
                                return prim.getAsString();
                            } else if (prim.isNumber()) {
                                // The raw text is kept because the numeric value alone cannot tell
                                // 2 from 2.0.
                                String s = prim.getAsString();
                                Number n = prim.getAsNumber();
                                // Whole-valued numbers written without a decimal point become
                                // Long, and everything else becomes Double. Example: 42 gives 42L
                                // and 42.0 gives 42.0. 4.5 gives 4.5, since ceil(4.5) = 5 differs
                                // from its long value 4.
                                if (Math.ceil(n.doubleValue()) == n.longValue()) {
                                    if ((s != null) && !s.contains(".")) {
                                        return n.longValue();
                                    } else {
                                        return n.doubleValue();
                                    }
                                } else {
                                    return n.doubleValue();
                                }
                            }
                        }
                        // Reached for JSON null, which leaves a null entry in the enclosing list
                        // or map.
                        return null;
                    }
                });
    }
}
