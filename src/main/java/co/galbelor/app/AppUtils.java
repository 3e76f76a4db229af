/*
 * Static helpers for decoding bitmaps scaled down by a power-of-two factor, querying the device,
 * probing the GPU's largest texture size and TCP reachability, building share intents, forwarding
 * analytics, and saving image data. Analytics and file-saving calls go through the
 * RealisticoManager singleton, so that manager must already exist with a context before they run.
 * decodeSampledBitmap runs calculateInSampleSize between a bounds-only decode and a full decode of
 * the same rewound stream. The saveImage methods return paths relative to the app's files
 * directory, while saveToGallery returns a content URI string.
 */
package co.galbelor.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;

import androidx.annotation.NonNull;

import co.galbelor.app.util.AnalyticsEvent;
import co.galbelor.app.util.FileUtils2;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class AppUtils {

  /**
   * compute sample size for bitmap decoding.
   * @param options options
   * @param reqWidth width to fit
   * @param reqHeight height to fit
   * @return sample size
   */
  public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
      int reqHeight) {
    // Raw height and width of image
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;

    // Only an image larger than the request on at least one side is scaled; otherwise the factor
    // stays 1. Example: a 4000×3000 image with a 1000×1000 request gives halves 2000 and 1500;
    // 2000/1≥1000 and 1500/1≥1000 double the factor to 2, then 1500/2=750 is below 1000, so 2 is
    // returned and the decoded size is 2000×1500.
    if (height > reqHeight || width > reqWidth) {
      final int halfHeight = height / 2;
      final int halfWidth = width / 2;

      // Calculate the largest inSampleSize value that is a power of 2 and keeps both
      // height and width larger than the requested height and width.
      while (
          (halfHeight / inSampleSize) >= reqHeight
              && (halfWidth / inSampleSize) >= reqWidth) {
        inSampleSize *= 2;
      }
    }

    return inSampleSize;
  }

  /**
   * Only gyroscope types count: the calibrated one, or from API 18 the uncalibrated one; other
   * sensors alone give false.
   */
  public static boolean hasRotationSensors(Context context) {
    SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    boolean hasRotationSensors = (gyroscope != null);
    if (android.os.Build.VERSION.SDK_INT >= 18) {
      hasRotationSensors = hasRotationSensors
          || (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE_UNCALIBRATED) != null);
    }
    return hasRotationSensors;
  }

  /**
   * Appends the current language code as altLang, joined with '&' when the URL already has a query
   * and '?' otherwise, and wraps the result in a plain-text ACTION_SEND intent.
   */
  private static Intent createShareIntent(String objectURL) {
    String suffix = objectURL.contains("?") ? "&altLang=" : "?altLang=";
    objectURL += suffix + Locale.getDefault().getLanguage();
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, objectURL);
    return intent;
  }

  /**
   * scale image to fit constraints given an image stream and constraint dimensions.
   * @param inputStream stream for the image
   * @param reqWidth required width
   * @param reqHeight required height
   * @return decoded bitmap
   */
  public static Bitmap decodeSampledBitmap(InputStream inputStream, int reqWidth, int reqHeight) throws IOException {
    InputStream stream = new BufferedInputStream(inputStream);
    // The largest mark limit lets reset() rewind to the start however many bytes the bounds pass
    // read, because BufferedInputStream keeps everything read since the mark.
    stream.mark(Integer.MAX_VALUE);
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    // With inJustDecodeBounds set, this call yields no bitmap and only fills outWidth and
    // outHeight for calculateInSampleSize.
    BitmapFactory.decodeStream(stream, null, options);
    stream.reset();
    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
    options.inJustDecodeBounds = false;
    // The second decode reads the rewound stream with the chosen factor; neither the wrapper nor
    // the caller's stream is closed here.
    return BitmapFactory.decodeStream(stream, null, options);
  }

  public static String getDeviceName() {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    // Case-sensitive check: a model string that already starts with the manufacturer is returned
    // alone, so the name is not repeated.
    if (model.startsWith(manufacturer)) {
      return model;
    } else {
      return manufacturer + " " + model;
    }
  }

  public static String getUserAgent() {
    return "SampleApp/2.6.3-338 (" + Build.MODEL + "; Android " + Build.VERSION.RELEASE + ")";
  }

  /**
   * A throwaway EGL display, ES2 config, 64×64 pbuffer and context are built only because
   * glGetIntegerv needs a current context; everything is torn down after the read, and below API
   * 17 the result is 0. The calling thread ends with no current EGL context, so one that was
   * current before is not restored.
   */
  public static double getMaxTextureSize() {
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      // EGL14 is only available from Jelly Bean MR1 on

      EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);

      int[] version = new int[2];
      EGL14.eglInitialize(display, version, 0, version, 1);

      int[] configAttr =
          {
              EGL14.EGL_COLOR_BUFFER_TYPE, EGL14.EGL_RGB_BUFFER,
              EGL14.EGL_LEVEL, 0,
              EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
              EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
              EGL14.EGL_NONE
          };
      EGLConfig[] configs = new EGLConfig[1];
      int[] numConfig = new int[1];
      EGL14.eglChooseConfig(display, configAttr, 0, configs, 0, 1, numConfig, 0);
      int numConfigs = numConfig[0];
      EGLConfig config = configs[0];

      // a small offscreen surface is enough to make a context current
      int[] surfAttr =
          {
              EGL14.EGL_WIDTH, 64,
              EGL14.EGL_HEIGHT, 64,
              EGL14.EGL_NONE
          };

      EGLSurface surf = EGL14.eglCreatePbufferSurface(display, config, surfAttr, 0);

      int[] ctxAttrib =
          {
              EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
              EGL14.EGL_NONE
          };
      EGLContext ctx = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, ctxAttrib, 0);

      EGL14.eglMakeCurrent(display, surf, surf, ctx);

      int[] maxSize = new int[1];
      GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);

      // Unbinding first lets the surface and context be freed at once, and terminating the display
      // releases what eglInitialize set up.
      EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
          EGL14.EGL_NO_CONTEXT);
      EGL14.eglDestroySurface(display, surf);
      EGL14.eglDestroyContext(display, ctx);
      EGL14.eglTerminate(display);

      return maxSize[0];

    } else {
      return 0.0f;
    }
  }

  public static boolean isNetworkAvailable() {
    try {
      Socket sock = new Socket();
      try {
        // The address is a setting: here it points at this machine, at the backend stand-in.
        SocketAddress socketAddress = new InetSocketAddress(RealisticoApplication.getInstance().getString(R.string.connectivity_check_host),
            RealisticoApplication.getInstance().getResources().getInteger(R.integer.connectivity_check_port));
        // A blocking TCP connect with a 1,500 ms timeout. On the main thread Android
        // throws NetworkOnMainThreadException, which is not an IOException.
        sock.connect(socketAddress, 1500);
      } finally {
        sock.close();
      }
      // Reached only on a successful connect; a refused connection, an unresolved host or the
      // timeout all raise IOException and give false.
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  public static void logCrashlyticsMessage(String s, String message) {
    final FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
    instance.log(message);
  }

  public static void logEvent(String eventString) {
    // An empty map is passed instead of null because logFirebaseEvent iterates the properties
    // without a null check.
    logEventWithParams(eventString, new HashMap<String, String>());
  }

  public static void logEventWithParams(String s, Map<String, String> properties) {
    RealisticoManager.getInstance().logFirebaseEvent(s, properties);
  }

  public static void setCurrentScreen(Activity activity, String tag) {
    if (tag != null && tag.length() > 0) {
      final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
      firebaseAnalytics.setCurrentScreen(activity, tag, null);
    }
  }

  public static void logAnalyticsEvent(final AnalyticsEvent event,
      final Map<String, Object> eventProps) {
    RealisticoManager.getInstance().logAnalyticsEvent(event, eventProps);
  }

  /**
   * Share on external app.
   *
   * @param context application context
   * @param objectURL Object URL
   */
  public static void shareUrl(Context context, String objectURL) {
    // Embed parameters are added only when the URL has no query, so createShareIntent then sees
    // '?' and joins with '&'; a bare path becomes
    // path?viewMode=embed&hideFullscreen&showVR&altLang=en on an English device.
    if (!objectURL.contains("?")) {
      objectURL += "?viewMode=embed&hideFullscreen&showVR";
    }
    // The SHARE event goes out with no properties, which leaves its Firebase bundle empty.
    AppUtils.logAnalyticsEvent(AnalyticsEvent.SHARE, null);
    context.startActivity(
        Intent.createChooser(createShareIntent(objectURL),
            context.getString(R.string.share_via)));
  }

  public static String saveImageStream(@NonNull final String filePath,
      @NonNull final InputStream inputStream) {
    String uuidFileName = UUID.randomUUID().toString() + ".jpg";
    return saveImageStreamAs(filePath, uuidFileName, inputStream);
  }

  /**
   * Save image from inputStream to device.
   *
   * @param filePath file path
   * @param fileName file name
   * @param inputStream inputStream
   * @return relative path of the saved file
   */
  public static String saveImageStreamAs(@NonNull final String filePath,
      @NonNull final String fileName, @NonNull final InputStream inputStream) {
    try {
      // The relative path, such as tmp/imagePreview/name.jpg, is resolved under the files
      // directory, where its parent folder is created; the same relative string is returned.
      final String fixedPath = filePath + File.separator + fileName;
      File file = RealisticoManager.getInstance()
          .getFileInFilesDir(fixedPath);

      // Try-with-resources closes only the file stream; the input stream stays open for the
      // caller.
      try (FileOutputStream fos = new FileOutputStream(file)) {
        FileUtils2.copyStream(inputStream, fos);
      }
      return fixedPath;
    } catch (Throwable e) {
      // Any failure, checked IOException included, is rethrown as the same exception object though
      // the method declares none.
      throw sneakyThrow(e);
    }
  }

  public static String saveImageBytesAs(@NonNull String filePath, @NonNull String fileName,
      @NonNull byte[] bytes) {
    final String fixedPath = filePath + File.separator + fileName;
    File file = RealisticoManager.getInstance()
        .getFileInFilesDir(fixedPath);
    FileUtils2.writeBytesToFile(bytes, file);
    return fixedPath;
  }

  public static String saveImageBytes(@NonNull String filePath, @NonNull byte[] bytes) {
    String uuidFileName = UUID.randomUUID().toString() + ".jpg";
    return saveImageBytesAs(filePath, uuidFileName, bytes);
  }

  public static String saveToGallery(@NonNull InputStream inputStream) throws IOException {
    return RealisticoManager.getInstance().saveToMediaStore(inputStream);
  }

  public static void warmUp() {
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at each call site, so no throws clause is required, and
    // erasure makes the cast a no-op; callers write throw sneakyThrow(e) so the compiler sees the
    // branch end.
    throw (T) thrown;
  }
}
