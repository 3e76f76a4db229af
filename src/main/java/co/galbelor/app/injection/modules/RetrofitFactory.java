/*
 * Supplies the Retrofit that DataModule.createRxRetrofit assembles from a Context, a
 * SchedulerProvider, a Gson and an OkHttpClient. get() resolves all four providers on every call,
 * in the order context, scheduler, Gson, client, and passes them to the static provideRetrofit,
 * which can also be called directly. This Retrofit is the input that LocalStoreFactory hands to
 * createDataService.
 */
package co.galbelor.app.injection.modules;

import android.content.Context;

import co.galbelor.app.util.scheduler.SchedulerProvider;

import com.google.gson.Gson;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitFactory implements Provider<Retrofit> {
  private final DataModule module;

  private final Provider<Context> contextProvider;

  /**
   * Supplies the SchedulerProvider, the type that ConfigFactory builds through createEnvironment.
   */
  private final Provider<SchedulerProvider> configProvider;

  private final Provider<Gson> gsonProvider;

  /**
   * Supplies the OkHttpClient, the type that HttpClientFactory builds from a Context and a
   * PreferencesStore.
   */
  private final Provider<OkHttpClient> clientProvider;

  public RetrofitFactory(DataModule module, Provider<Context> contextProvider,
      Provider<SchedulerProvider> configProvider, Provider<Gson> gsonProvider,
      Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.gsonProvider = gsonProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public Retrofit get() {
    return provideRetrofit(module, contextProvider.get(), configProvider.get(), gsonProvider.get(), clientProvider.get());
  }

  public static RetrofitFactory create(DataModule module, Provider<Context> contextProvider,
      Provider<SchedulerProvider> configProvider, Provider<Gson> gsonProvider,
      Provider<OkHttpClient> clientProvider) {
    return new RetrofitFactory(module, contextProvider, configProvider, gsonProvider, clientProvider);
  }

  public static Retrofit provideRetrofit(DataModule instance, Context context,
      SchedulerProvider config, Gson gson, OkHttpClient httpClient) {
    Retrofit retrofit = instance.createRxRetrofit(context, config, gson, httpClient);
    // A null from createRxRetrofit throws a NullPointerException here.
    Preconditions.checkNotNullFromProvides(retrofit);
    return retrofit;
  }
}
