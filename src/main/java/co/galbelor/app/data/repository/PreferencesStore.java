/*
 * Keeps the signed-in user's details, auth values, one-off flags, refresh timestamps, a device id
 * and a JSON app config in SharedPreferences under fixed string keys. Setters go through putLong,
 * putString and putBoolean, which commit synchronously and return whether the write succeeded;
 * clear and the token removals use apply instead. Getters fall back to fixed defaults when a key
 * is absent. saveUser writes several keys at once and then asks RealisticoManager to refresh its
 * user data.
 */
package co.galbelor.app.data.repository;

import android.content.SharedPreferences;

import co.galbelor.app.RealisticoManager;
import co.galbelor.app.data.models.response.RUser;
import co.galbelor.app.injection.modules.DataModule;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

public class PreferencesStore {

    private final SharedPreferences prefs;
    /**
     * Built with serializeNulls, so null values in a saved app config map are written as JSON null
     * rather than dropped.
     */
    private Gson gson;

    public PreferencesStore(SharedPreferences sharedPreferences) {
        this.prefs = sharedPreferences;
        gson = DataModule.createGsonBuilder().serializeNulls().create();
    }

    /**
     * This also removes KEY_UUID, so the next getUuid call makes a new id.
     */
    public void clear() {
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }

    /**
     * commit writes synchronously on the caller's thread and returns false if the write failed.
     */
    private boolean putLong(String key, long val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, val);
        return editor.commit();
    }

    private boolean putString(String key, String val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, val);
        return editor.commit();
    }

    private boolean putBoolean(String key, boolean val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, val);
        return editor.commit();
    }

    public boolean setShowLoginTooltip(boolean value) {
        return putBoolean("KEY_SHOW_LOGIN_TOOLTIP", value);
    }

    public boolean setMapOnboarding(boolean value) {
        return putBoolean("KEY_MAP_ONBOARDING", value);
    }

    public boolean getShowLoginTooltip() {
        // Defaults to true, so the tooltip shows until false is saved.
        return prefs.getBoolean("KEY_SHOW_LOGIN_TOOLTIP", true);
    }

    public boolean getMapOnboarding() {
        return prefs.getBoolean("KEY_MAP_ONBOARDING", false);
    }

    public boolean setAcceptTerms(boolean acceptTerms) {
        return putBoolean("KEY_USER_ACCEPT_TERMS", acceptTerms);
    }

    public boolean getAcceptTerms() {
        return prefs.getBoolean("KEY_USER_ACCEPT_TERMS", false);
    }

    public boolean setGuest(boolean guest) {
        return putBoolean("KEY_USER_GUEST", guest);
    }

    public boolean setPremium(boolean guest) {
        return putBoolean("KEY_USER_PREMIUM", guest);
    }

    private boolean setUserId(long id) {
        return putLong("KEY_USER_ID", id);
    }

    public long getUserId() {
        // Returns -1 when no user has been saved.
        return prefs.getLong("KEY_USER_ID", -1);
    }

    public void setOpenPhotos() {
        putBoolean("KEY_USER_OPEN_PHOTOS", true);
    }

    public boolean getOpenPhotos() {
        return prefs.getBoolean("KEY_USER_OPEN_PHOTOS", false);
    }

    private boolean putUser(String value) {
        return putString("KEY_USER", value);
    }

    public String getUser() {
        // Keeps only the part before the first "::": a stored "a::b" reads as "a", and with
        // nothing stored the result is the empty string.
        String businessUserName = prefs.getString("KEY_USER", "");
        if (businessUserName.contains("::")) {
            String[] split = businessUserName.split("::");
            businessUserName = split[0];
        }
        return businessUserName;
    }

    public void saveUser(RUser user) {
        setUserId(user.getId());
        putUser(user.getUsername());
        // Premium when the agency is not freemium, or when its registration source is exactly
        // "OAuth2(doris)"; a freemium agency with any other source is saved as not premium.
        setPremium(!user.getAgency().isFreemium() || "OAuth2(doris)".equals(user.getAgency().getRegistrationSource()));
        setAcceptTerms(user.isAcceptedTerms());
        // These updates run only after the four writes above.
        RealisticoManager.getInstance().updateCrashlyticsUserId();
        RealisticoManager.getInstance().updateMixpanelUser();
    }

    public boolean markTutorialSeen() {
        return putBoolean("KEY_TUTORIAL_SEEN", true);
    }

    public boolean isTutorialSeen() {
        return prefs.getBoolean("KEY_TUTORIAL_SEEN", false);
    }

    public boolean isGuest() {
        return prefs.getBoolean("KEY_USER_GUEST", false);
    }

    public boolean isPremium() {
        return prefs.getBoolean("KEY_USER_PREMIUM", false);
    }

    public String getAuthRefreshToken() {
        return prefs.getString("KEY_AUTH_REFRESH_TOKEN", null);
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so
     * getAuthRefreshToken returns null right after this call.
     */
    public void clearAuthRefreshToken() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("KEY_AUTH_REFRESH_TOKEN");
        editor.apply();
    }

    public String getAuthToken() {
        return prefs.getString("KEY_AUTH_TOKEN", null);
    }

    public void clearAuthToken() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("KEY_AUTH_TOKEN");
        editor.apply();
    }

    public boolean saveAppConfig(Map<String, Object> appConfig) {
        return putString("KEY_APP_CONFIG", gson.toJson(appConfig));
    }

    public LinkedTreeMap<String, Object> getAppConfig() {
        // With nothing saved, the empty string is parsed and the method returns null.
        String appConfig = prefs.getString("KEY_APP_CONFIG", "");
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        return gson.fromJson(appConfig, type);
    }

    public boolean saveAuthState(String authState) {
        return putString("KEY_AUTH_STATE", authState);
    }

    public String getAuthState() {
        return prefs.getString("KEY_AUTH_STATE", null);
    }

    /**
     * Times are stored exactly as given; the getters return 0 before any save.
     */
    public boolean saveHouseRefreshTime(long time) {
        return putLong("KEY_LAST_TIME_HOUSE_REFRESHED", time);
    }

    public long getLastHouseRefreshTime() {
        return prefs.getLong("KEY_LAST_TIME_HOUSE_REFRESHED", 0L);
    }

    public boolean saveUserRefreshTime(long time) {
        return putLong("KEY_LAST_TIME_USER_REFRESHED", time);
    }

    public long getLastUserRefreshTime() {
        return prefs.getLong("KEY_LAST_TIME_USER_REFRESHED", 0L);
    }

    public void saveLast360CameraUse() {
        // Stores the current time in milliseconds since the epoch; the getter's 0 means no use has
        // been recorded.
        Date now = new Date();
        putLong("KEY_LAST_360_CAMERA_USE", now.getTime());
    }

    public long getLast360CameraUse() {
        return prefs.getLong("KEY_LAST_360_CAMERA_USE", 0L);
    }

    /**
     * A random id made on first use and kept, for uploads made without a user id.
     */
    public String getUuid() {
        String uuid = prefs.getString("KEY_UUID", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            putString("KEY_UUID", uuid);
        }
        return uuid;
    }
}
