/*
 * Supplies ApiService by wrapping an OscApi with ApiModule.createRepository, which returns an
 * ApiServiceImpl around it. The OscApi type is the one ApiServiceProviderFactory produces. get()
 * resolves the OscApi on each call.
 */
package co.galbelor.app.injection.modules;

import co.galbelor.app.data.api.OscApi;

import co.galbelor.app.data.repository.ApiService;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoryProviderFactory implements Provider<ApiService> {
  private final ApiModule module;

  private final Provider<OscApi> serviceProvider;

  public RepositoryProviderFactory(ApiModule module, Provider<OscApi> serviceProvider) {
    this.module = module;
    this.serviceProvider = serviceProvider;
  }

  @Override
  public ApiService get() {
    // Because serviceProvider.get() runs on each call, an OscApi provider that does not cache
    // gives each ApiService its own OscApi.
    return provideRepository(module, serviceProvider.get());
  }

  public static RepositoryProviderFactory create(ApiModule module,
      Provider<OscApi> serviceProvider) {
    return new RepositoryProviderFactory(module, serviceProvider);
  }

  public static ApiService provideRepository(ApiModule instance, OscApi service) {
    ApiService apiService = instance.createRepository(service);
    Preconditions.checkNotNullFromProvides(apiService);
    return apiService;
  }
}
