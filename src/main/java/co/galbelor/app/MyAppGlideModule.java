/*
 * Configures the app's Glide instance. registerComponents routes every GlideUrl fetch through an
 * OkHttp client with a logging interceptor that is set to log nothing. applyOptions sizes the
 * in-memory resource cache from a memory calculator tuned to two screens of pixels.
 */
package co.galbelor.app;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class MyAppGlideModule extends AppGlideModule {
  @Override
  public void registerComponents(Context context, Glide glide, Registry registry) {
    HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
    // At Level.NONE the interceptor records no requests or responses.
    httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

    OkHttpClient client = new OkHttpClient.Builder()
      .addInterceptor(httpLoggingInterceptor)
      .build();

    // replace makes GlideUrl-to-InputStream loads go through this OkHttp client instead of Glide's
    // default URL loader.
    registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
  }

  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
    com.bumptech.glide.load.engine.cache.MemorySizeCalculator.Builder calculatorBuilder = new com.bumptech.glide.load.engine.cache.MemorySizeCalculator.Builder(context);
    // Asks for room for two full screens of pixels. For example, a 1080x1920 screen at 4 bytes per
    // pixel is 8,294,400 bytes, so about 16.6 MB, within the calculator's own limits.
    calculatorBuilder.setMemoryCacheScreens(2f);
    com.bumptech.glide.load.engine.cache.MemorySizeCalculator calculator = calculatorBuilder.build();

    // The byte count comes from the calculator as built above with setMemoryCacheScreens(2f) and goes to LruResourceCache
    // unchanged.
    int myMemoryCacheSizeBytes = calculator.getMemoryCacheSize();
    builder.setMemoryCache(new com.bumptech.glide.load.engine.cache.LruResourceCache(myMemoryCacheSizeBytes));
  }
}
