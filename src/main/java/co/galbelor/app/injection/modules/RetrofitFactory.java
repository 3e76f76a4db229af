package co.galbelor.app.injection.modules;

import android.content.Context;

import co.galbelor.app.util.scheduler.SchedulerProvider;

import com.google.gson.Gson;

import e.a.c;

import i.a.a;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Supplies the Retrofit that DataModule builds from a context, a SchedulerProvider, a Gson and an
 * OkHttpClient.
 */
public final class RetrofitFactory implements a<Retrofit> {
  private final DataModule module;

  private final a<Context> contextProvider;

  /**
   * Yields the SchedulerProvider passed to createRxRetrofit.
   */
  private final a<SchedulerProvider> configProvider;

  private final a<Gson> gsonProvider;

  private final a<OkHttpClient> clientProvider;

  public RetrofitFactory(DataModule module, a<Context> contextProvider,
      a<SchedulerProvider> configProvider, a<Gson> gsonProvider,
      a<OkHttpClient> clientProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.gsonProvider = gsonProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public Retrofit get() {
    // Providers are queried in argument order (context, scheduler, Gson, client) on every call,
    // with no caching here.
    return provideRetrofit(module, contextProvider.get(), configProvider.get(), gsonProvider.get(), clientProvider.get());
  }

  public static RetrofitFactory create(DataModule module, a<Context> contextProvider,
      a<SchedulerProvider> configProvider, a<Gson> gsonProvider,
      a<OkHttpClient> clientProvider) {
    return new RetrofitFactory(module, contextProvider, configProvider, gsonProvider, clientProvider);
  }

  /**
   * Static form for callers that already hold all four dependencies.
   */
  public static Retrofit provideRetrofit(DataModule instance, Context context,
      SchedulerProvider config, Gson gson, OkHttpClient httpClient) {
    Retrofit retrofit = instance.createRxRetrofit(context, config, gson, httpClient);
    c.f(retrofit);
    return retrofit;
  }
}
