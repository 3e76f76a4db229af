package co.galbelor.app;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.d_2;
import com.bumptech.glide.e_2;
import com.bumptech.glide.integration.okhttp3.c;
import com.bumptech.glide.load.m.g_2;
import com.bumptech.glide.o.a;

import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * The interceptor is attached with level NONE, so it logs nothing; every call through this client
 * passes it.
 */
public final class MyAppGlideModule extends a {
  @Override
  public void a(Context context, d_2 glide, Registry registry) {
    HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
    httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

    OkHttpClient client = new OkHttpClient.Builder()
      .addInterceptor(httpLoggingInterceptor)
      .build();

    registry.r(g_2.class, InputStream.class, new c.a(client));
  }

  @Override
  public void b(Context context, e_2 builder) {
    com.bumptech.glide.load.engine.a0.i_2.a calculatorBuilder = new com.bumptech.glide.load.engine.a0.i_2.a(context);
    calculatorBuilder.b(2f);
    com.bumptech.glide.load.engine.a0.i_2 calculator = calculatorBuilder.a();

    // The byte count comes from the calculator as built above with b(2f) and goes to g_2
    // unchanged.
    int myMemoryCacheSizeBytes = calculator.d();
    builder.b(new com.bumptech.glide.load.engine.a0.g_2(myMemoryCacheSizeBytes));
  }
}
