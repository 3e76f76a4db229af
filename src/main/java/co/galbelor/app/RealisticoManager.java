/*
 * Process-wide singleton that keeps one Context and uses it for MediaStore image inserts,
 * files-directory paths, free-space logging, Mixpanel and Firebase analytics, and service and
 * Wi-Fi checks. getOrCreateInstance must run with a non-null context before getInstance, which
 * otherwise throws; the first context given is kept for the life of the process. saveToMediaStore
 * drives createImageMediaEntry, writes the bytes, then publishes or deletes the new row. Each
 * Mixpanel call fetches its client through the key stored in resources.
 */
package co.galbelor.app;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import co.galbelor.app.services.SyncingIntentService;
import co.galbelor.app.util.AnalyticsEvent;
import co.galbelor.app.util.ErrorUiHelper;
import co.galbelor.app.util.FileUtils2;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RealisticoManager {

  private static RealisticoManager instance = null;
  private final String logTag = RealisticoManager.class.getSimpleName();
  private Context context;

  private RealisticoManager(Context context) {
    this.context = context;
  }

  /**
   * Inserts an empty JPEG row and returns its URI with the values used. From Android 10 the row is
   * marked pending, which hides it until saveToMediaStore clears the flag, and sits under
   * Pictures/SampleApp; before that a file path with a random UUID name goes into the _data column
   * after its folder is created.
   */
  private Pair<Uri, ContentValues> createImageMediaEntry() throws IOException {
    ContentResolver contentResolver = context.getContentResolver();
    Uri collection;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
    } else {
      collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    // Publish a new image.
    ContentValues values = new ContentValues();
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // DATE_TAKEN is in milliseconds and DATE_ADDED in seconds, hence the division by 1000.
      values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
      values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
      values.put(MediaStore.Images.Media.IS_PENDING, true);
      values.put(MediaStore.Images.Media.RELATIVE_PATH,
          Environment.DIRECTORY_PICTURES + File.separator + "SampleApp" + File.separator);
    } else {
      String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
          + File.separator
          + "SampleApp"
          + File.separator + UUID.randomUUID().toString() + ".jpg";
      File dirs = new File(path).getParentFile();
      // mkdir creates only the last folder, so this throws IOException if the Pictures directory
      // above it is also missing.
      if (dirs != null && !dirs.exists() && !dirs.mkdir()) {
        throw new IOException("Error when trying to create dirs: " + dirs.getAbsolutePath());
      }
      values.put("_data", path);
    }

    Uri uri = contentResolver.insert(collection, values);
    if (uri == null) {
      throw new IOException("Unable to get uri for content resolver insert");
    }

    return new Pair<>(uri, values);
  }

  public static RealisticoManager getInstance() {
    return getOrCreateInstance(null);
  }

  /**
   * The argument is used only on first creation; later calls return the existing instance and
   * ignore it.
   */
  public static RealisticoManager getOrCreateInstance(Context context) {
    if (instance == null) {
      if (context == null) {
        throw new RuntimeException("Error, RealisticoManager with no context");
      }

      instance = new RealisticoManager(context);
    }
    return instance;
  }

  private boolean isServiceRunning(Class<?> serviceClass) {
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Matches by fully qualified class name; from Android 8 getRunningServices lists only the
    // caller's own services.
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(
        Integer.MAX_VALUE)) {
      if (serviceClass.getName().equals(service.service.getClassName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Logs the free internal space and reports when it is low.
   * @param extension tag and message prefix
   */
  public void logAvailableSpace(String extension) {
    long freeSpace = getAvailableSpace();
    AppUtils.logCrashlyticsMessage(extension, extension
        + " - Space left on device before shooting: "
        + ErrorUiHelper.formatBytes(freeSpace));

    // 200 × 1024 × 1024 = 209,715,200 bytes, within int range; with 4,096-byte blocks, 50,000 free
    // blocks give 204,800,000 bytes and trigger the non-fatal report.
    long sizeThreshold = 200 * 1024 * 1024;
    if (freeSpace < sizeThreshold) {
      final FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
      instance.recordException(
          new RuntimeException("internal space left on device is low"));
    }
  }

  public void deleteUri(@NonNull Uri uri) {
    ContentResolver resolver = context.getContentResolver();
    resolver.delete(uri, null, null);
  }

  public void deleteUriFromString(@NonNull String uriString) {
    deleteUri(Uri.parse(uriString));
  }

  public void flushMixpanel() {
    MixpanelAPI mpmetrics =
        MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_key));
    mpmetrics.flush();
  }

  public long getAvailableSpace() {
    File path = context.getFilesDir();
    final StatFs stat = new StatFs(path.getAbsolutePath());
    final long blockSize = stat.getBlockSizeLong();
    final long availableBlocks = stat.getAvailableBlocksLong();
    // Counts only blocks available to the app, times block size; the long getters keep large
    // volumes from overflowing.
    return availableBlocks * blockSize;
  }

  public boolean isConnectedToOscWifi() {
    WifiManager androidService =
        (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    WifiInfo wifiInfo = androidService.getConnectionInfo();
    String ssid = "";
    // The SSID is read only after association completes, so an idle or connecting radio leaves it
    // empty and gives false; the match is a case-sensitive substring, which still works when the
    // SSID comes back in quotes.
    if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
      ssid = wifiInfo.getSSID();
    }
    return ssid.contains(".OSC");
  }

  public boolean isSyncServiceRunning() {
    return isServiceRunning(SyncingIntentService.class);
  }

  /**
   * Resolves a relative path under the files directory and creates only its immediate parent; the
   * file itself is not created, and a missing higher folder leads to the IOException rethrown
   * unchecked.
   */
  public File getFileInFilesDir(@NonNull String dirs) {
    try {
      File file = new File(context.getFilesDir(), dirs);

      final File parentFile = file.getParentFile();
      if (parentFile != null && !parentFile.exists() && !parentFile.mkdir()) {
        throw new IOException("Error when trying to create dirs: " + parentFile.getAbsolutePath());
      }
      return file;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public InputStream openContentInputStream(@NonNull String uriString) throws IOException {
    // The numbered breadcrumbs show in a crash report which step was last reached.
    AppUtils.logCrashlyticsMessage(logTag, "publicImageInputStream_1");
    ContentResolver resolver = context.getContentResolver();
    AppUtils.logCrashlyticsMessage(logTag, "publicImageInputStream_2");
    final Uri uri = Uri.parse(uriString);
    AppUtils.logCrashlyticsMessage(logTag, "publicImageInputStream_3");
    final InputStream inputStream = resolver.openInputStream(uri);
    AppUtils.logCrashlyticsMessage(logTag, "publicImageInputStream_4");
    // A null stream from the resolver becomes an IOException; a returned stream belongs to the
    // caller, who closes it.
    if (inputStream == null) {
      AppUtils.logCrashlyticsMessage(logTag, "publicImageInputStream_5");
      throw new IOException(
          "Unable to open input stream from content resolver for uri string: " + uriString);
    }
    return inputStream;
  }

  public void updateCrashlyticsUserId() {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    final long userId = settings.getLong("KEY_USER_ID", -1);
    final FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
    // -1 is the default meaning no stored user, and then the Crashlytics user id is left
    // unchanged.
    if (userId != -1) {
      instance.setUserId(Long.toString(userId));
    }
  }

  public void resetMixpanel() {
    MixpanelAPI mpmetrics =
        MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_key));
    mpmetrics.reset();
  }

  void logAnalyticsEvent(final AnalyticsEvent event, final Map<String, Object> eventProps) {
    MixpanelAPI mpmetrics =
        MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_key));
    mpmetrics.trackMap(event.getMixpanel(), eventProps);
    mpmetrics.flush();

    Bundle firebaseBundle = new Bundle();
    if (eventProps != null) {
      for (Map.Entry<String, Object> entry : eventProps.entrySet()) {
        String key = entry.getKey();
        Object value = entry.getValue();
        // Integer, String and Boolean are tested before Serializable because all three are
        // Serializable too; other Serializable values such as Long go through putSerializable,
        // while null or non-serializable values are dropped, and null properties leave the bundle
        // empty.
        if (value instanceof Integer) {
          firebaseBundle.putInt(key, (Integer) value);
        } else if (value instanceof String) {
          firebaseBundle.putString(key, (String) value);
        } else if (value instanceof Boolean) {
          firebaseBundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof Serializable) {
          firebaseBundle.putSerializable(key, (Serializable) value);
        }
      }
    }
    FirebaseAnalytics.getInstance(this.context)
        .logEvent(event.getFirebase(), firebaseBundle);
  }

  void logFirebaseEvent(String eventName, Map<String, String> properties) {
    // A null or empty name is skipped; properties must be non-null because they are iterated
    // directly.
    if (eventName != null && eventName.length() > 0) {
      FirebaseAnalytics firebaseAnalytics;
      firebaseAnalytics = FirebaseAnalytics.getInstance(context);
      Bundle bundle = new Bundle();
      for (Map.Entry<String, String> entry : properties.entrySet()) {
        bundle.putString(entry.getKey(), entry.getValue());
      }
      firebaseAnalytics.logEvent(eventName, bundle);
    }
  }

  public void updateMixpanelUser() {
    AppUtils.logCrashlyticsMessage(logTag, "Update mixpanel user");
    AppUtils.logCrashlyticsMessage(logTag, "MIXPANEL_ENABLED: true");
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    final long userId = settings.getLong("KEY_USER_ID", -1);
    final String apiKey = settings.getString("KEY_USER", "");
    // Nothing is sent unless a user id is stored. A positive id becomes the Mixpanel distinct id,
    // while zero or a negative value other than -1 re-identifies with the current distinct id; the
    // profile then gets the KEY_USER value as $email and a fixed plan.
    if (userId != -1) {
      MixpanelAPI mpmetrics = MixpanelAPI.getInstance(context,
          context.getString(R.string.mixpanel_key));
      if (userId > 0) {
        mpmetrics.identify(String.valueOf(userId));
      } else {
        mpmetrics.identify(mpmetrics.getDistinctId());
      }
      final String mixpanelUserId = mpmetrics.getDistinctId();
      mpmetrics.getPeople().identify(mixpanelUserId);
      Map<String, Object> map = new HashMap<>();
      map.put("$email", apiKey);
      map.put("plan", "Premium");
      mpmetrics.getPeople().setMap(map);
      mpmetrics.flush();
    }
  }

  /**
   * Save image into MediaStore.
   * @param inputStream inputStream
   * @return saved image uri
   * @throws IOException if some of the operations fail.
   */
  public String saveToMediaStore(@NonNull final InputStream inputStream) throws IOException {
    ContentResolver contentResolver = context.getContentResolver();
    // If writing fails, the stream is closed quietly and the row deleted, so no half-written or
    // pending image stays in the gallery, and the IOException is rethrown.
    Pair<Uri, ContentValues> contentMeta = createImageMediaEntry();
    Uri uri = contentMeta.first;
    ContentValues values = contentMeta.second;
    OutputStream outputStream = contentResolver.openOutputStream(uri);
    if (outputStream == null) {
      throw new IOException("Unable to open output stream from content resolver for uri: " + uri);
    }
    try {
      FileUtils2.copyStream(inputStream, outputStream);
      outputStream.flush();
      outputStream.close();
    } catch (IOException e) {
      try {
        outputStream.close();
      } catch (IOException ignored) {
        // The original failure is rethrown below.
      }
      deleteUri(uri);
      throw e;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      //android >= 10
      values.clear();
      // With values cleared just above, only IS_PENDING is sent in this update, so the columns set
      // at insert are not rewritten.
      values.put(MediaStore.Images.Media.IS_PENDING, false);
      contentResolver.update(uri, values, null, null);
    } else {
      // Before Android 10 a media-scan broadcast asks the scanner to index the new entry; the
      // input stream is left open for the caller.
      Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
      intent.setData(uri);
      context.sendBroadcast(intent);
    }
    return uri.toString();
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
