package co.galbelor.app;

import android.content.Context;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Test helper: the demo user signed in as a premium user (the saved flag set here, in test code
 * only) with tokens from the sign-in stand-in, and calls to the backend stand-in as that user.
 */
public final class SignedIn {

    private static String token;

    /** The HTTP status of the last api() reply. */
    public static int status;

    private SignedIn() {
    }

    /** Clears the backend, saves the demo user as signed in and premium; answers the user's id. */
    public static long premiumUser() throws Exception {
        standin.Backend.start();
        standin.SignIn.start();
        standin.Backend.clear();
        long userId = standin.Backend.user(standin.Backend.DEMO_EMAIL).get("id").getAsLong();
        String[] tokens = standin.SignIn.issueTokens(userId);
        token = tokens[0];
        AuthorizationServiceConfiguration config = new AuthorizationServiceConfiguration(
                Uri.parse(standin.SignIn.ROOT + standin.SignIn.AUTHORIZE_PATH), Uri.parse(standin.SignIn.ROOT + standin.SignIn.TOKEN_PATH));
        TokenRequest request = new TokenRequest.Builder(config, "test").setGrantType("password").build();
        AuthState state = new AuthState(config);
        state.update(new TokenResponse.Builder(request).setTokenType("Bearer").setAccessToken(tokens[0])
                .setRefreshToken(tokens[1]).setAccessTokenExpirationTime(System.currentTimeMillis() + 3600000L).build(), null);
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("KEY_TUTORIAL_SEEN", true)
                .putBoolean("KEY_USER_ACCEPT_TERMS", true)
                .putBoolean("KEY_USER_PREMIUM", true)
                .putLong("KEY_USER_ID", userId)
                .putLong("KEY_LAST_TIME_USER_REFRESHED", System.currentTimeMillis())
                .putString("KEY_USER", standin.Backend.DEMO_EMAIL)
                .putString("KEY_AUTH_STATE", state.jsonSerializeString())
                .commit();
        return userId;
    }

    /** Sends a request to the backend's API as the signed-in user; answers the reply's JSON. */
    public static JsonObject api(String method, String path, String json) throws Exception {
        Request.Builder request = new Request.Builder().url(standin.Backend.ROOT + "api/v4/" + path)
                .header("Authorization", "Bearer " + token)
                .method(method, RequestBody.create(json, MediaType.get("application/json")));
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            status = response.code();
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}
