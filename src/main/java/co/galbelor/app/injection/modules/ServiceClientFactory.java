package co.galbelor.app.injection.modules;

import android.content.Context;

import co.galbelor.app.data.api.DraftService;

import com.google.gson.Gson;

import e.a.c;

import i.a.a;

import okhttp3.OkHttpClient;

/**
 * Supplies the DraftService that DataModule builds from a Context, a Gson and an OkHttpClient.
 */
public final class ServiceClientFactory implements a<DraftService> {
  private final DataModule module;

  private final a<Context> contextProvider;

  private final a<Gson> gsonProvider;

  private final a<OkHttpClient> clientProvider;

  public ServiceClientFactory(DataModule module, a<Context> contextProvider,
      a<Gson> gsonProvider, a<OkHttpClient> clientProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public DraftService get() {
    // Providers are queried left to right (context, then Gson, then client) on every call, and the
    // result is not cached here.
    return provideServiceClient(module, contextProvider.get(), gsonProvider.get(), clientProvider.get());
  }

  public static ServiceClientFactory create(DataModule module, a<Context> contextProvider,
      a<Gson> gsonProvider, a<OkHttpClient> clientProvider) {
    return new ServiceClientFactory(module, contextProvider, gsonProvider, clientProvider);
  }

  /**
   * Usable without a factory instance when the caller already holds all three dependencies.
   */
  public static DraftService provideServiceClient(DataModule instance, Context context, Gson gson,
      OkHttpClient httpClient) {
    DraftService service = instance.createApiService(context, gson, httpClient);
    c.f(service);
    return service;
  }
}
