/*
 * Supplies DraftService by passing a Context, a Gson and an OkHttpClient to
 * DataModule.createApiService. It requests the same Gson and OkHttpClient types as RetrofitFactory
 * but no SchedulerProvider. get() resolves the three providers on each call, and
 * provideServiceClient is the static form that takes them directly.
 */
package co.galbelor.app.injection.modules;

import android.content.Context;

import co.galbelor.app.data.api.DraftService;

import com.google.gson.Gson;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ServiceClientFactory implements Provider<DraftService> {
  private final DataModule module;

  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient> clientProvider;

  public ServiceClientFactory(DataModule module, Provider<Context> contextProvider,
      Provider<Gson> gsonProvider, Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public DraftService get() {
    // Java evaluates arguments left to right, so the context provider runs first, and if it fails,
    // the Gson and client providers are never asked.
    return provideServiceClient(module, contextProvider.get(), gsonProvider.get(), clientProvider.get());
  }

  public static ServiceClientFactory create(DataModule module, Provider<Context> contextProvider,
      Provider<Gson> gsonProvider, Provider<OkHttpClient> clientProvider) {
    return new ServiceClientFactory(module, contextProvider, gsonProvider, clientProvider);
  }

  public static DraftService provideServiceClient(DataModule instance, Context context, Gson gson,
      OkHttpClient httpClient) {
    DraftService service = instance.createApiService(context, gson, httpClient);
    Preconditions.checkNotNullFromProvides(service);
    return service;
  }
}
