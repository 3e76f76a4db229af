package co.galbelor.app;

import androidx.annotation.NonNull;

import co.galbelor.app.data.repository.PreferencesStore;

import net.openid.appauth.d_2;

import org.json.JSONException;

/**
 * Serializes and persists OAuth {@link d_2}s.
 */
public class AuthStateStore {
  public static final String TAG = "h";

    /**
   * Reads the current authorization state from the store.
   */
  @NonNull
  public static d_2 readAuthState(@NonNull PreferencesStore store) {
      // Never returns null: a missing or unparsable stored state both yield a new d_2, so callers
      // cannot tell them apart.
      AppUtils.logCrashlyticsMessage(TAG, "readAuthState from prefs");
    String stateJson = store.getAuthState();
    try {
        if (stateJson != null) {
            AppUtils.logCrashlyticsMessage(TAG, "stateJson != null");
            return d_2.f(stateJson);
        } else {
            AppUtils.logCrashlyticsMessage(TAG, "stateJson == null");
            return new d_2();
        }
    } catch (JSONException ex) {
        AppUtils.logCrashlyticsMessage(TAG, "readAuthState ex: " + ex.getMessage());
        return new d_2();
    }
  }

  /**
   * Writes a {@link d_2} to the store.
   */
  public static void writeAuthState(@NonNull PreferencesStore store, @NonNull d_2 state) {
      AppUtils.logCrashlyticsMessage(TAG, "writeAuthState");
      // Whatever state.i() produces is what readAuthState later hands to d_2.f.
      store.setAuthState(state.i());
  }
}
