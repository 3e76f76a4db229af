/*
 * Supplies ConfigService by passing a Context and an OkHttpClient to
 * DataModule.createConfigService. get() pulls fresh values from both providers on every call, and
 * provideApiService is the static path that takes those values directly.
 */
package co.galbelor.app.injection.modules;

import android.content.Context;

import co.galbelor.app.data.api.ConfigService;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ApiServiceFactory implements Provider<ConfigService> {
  private final DataModule module;

  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> clientProvider;

  public ApiServiceFactory(DataModule module, Provider<Context> contextProvider,
      Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public ConfigService get() {
    // Nothing is cached here: each get() reruns the module method, so any reuse must come from a
    // provider that wraps this factory.
    return provideApiService(module, contextProvider.get(), clientProvider.get());
  }

  public static ApiServiceFactory create(DataModule module, Provider<Context> contextProvider,
      Provider<OkHttpClient> clientProvider) {
    return new ApiServiceFactory(module, contextProvider, clientProvider);
  }

  public static ConfigService provideApiService(DataModule instance, Context context,
      OkHttpClient httpClient) {
    ConfigService service = instance.createConfigService(context, httpClient);
    // A null from the module method fails here with Dagger's NullPointerException, so it never
    // reaches a consumer.
    Preconditions.checkNotNullFromProvides(service);
    return service;
  }
}
