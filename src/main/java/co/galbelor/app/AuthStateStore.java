package co.galbelor.app;

import androidx.annotation.NonNull;

import co.galbelor.app.data.repository.PreferencesStore;

import net.openid.appauth.AuthState;

import org.json.JSONException;

/**
 * Serializes and persists OAuth {@link AuthState}s.
 */
public class AuthStateStore {
  public static final String TAG = "h";

    /**
   * Reads the current authorization state from the store.
   */
  @NonNull
  public static AuthState readAuthState(@NonNull PreferencesStore store) {
      // Never returns null: a missing or unparsable stored state both yield a new AuthState, so callers
      // cannot tell them apart.
      AppUtils.logCrashlyticsMessage(TAG, "readAuthState from prefs");
    String stateJson = store.getAuthState();
    try {
        if (stateJson != null) {
            AppUtils.logCrashlyticsMessage(TAG, "stateJson != null");
            return AuthState.jsonDeserialize(stateJson);
        } else {
            AppUtils.logCrashlyticsMessage(TAG, "stateJson == null");
            return new AuthState();
        }
    } catch (JSONException ex) {
        AppUtils.logCrashlyticsMessage(TAG, "readAuthState ex: " + ex.getMessage());
        return new AuthState();
    }
  }

  /**
   * Writes a {@link AuthState} to the store.
   */
  public static void writeAuthState(@NonNull PreferencesStore store, @NonNull AuthState state) {
      AppUtils.logCrashlyticsMessage(TAG, "writeAuthState");
      // Whatever state.jsonSerializeString() produces is what readAuthState later hands to AuthState.jsonDeserialize.
      store.saveAuthState(state.jsonSerializeString());
  }
}
