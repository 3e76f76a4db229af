/*
 * Supplies OscApi by passing a Context, a SchedulerProvider and a HostOverrideInterceptor to
 * ApiModule.createService. get() draws each dependency from its provider on every call, so each
 * call yields a new Retrofit proxy unless an outer provider caches it. provideService is the
 * static entry that skips the providers.
 */
package co.galbelor.app.injection.modules;

import android.content.Context;

import co.galbelor.app.data.api.OscApi;

import co.galbelor.app.util.HostOverrideInterceptor;

import co.galbelor.app.util.scheduler.SchedulerProvider;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApiServiceProviderFactory implements Provider<OscApi> {
  private final ApiModule module;

  private final Provider<Context> contextProvider;

  /**
   * Supplies the SchedulerProvider whose io() scheduler ApiModule sets as the default subscribe
   * scheduler for Rx calls.
   */
  private final Provider<SchedulerProvider> configProvider;

  private final Provider<HostOverrideInterceptor> interceptorProvider;

  public ApiServiceProviderFactory(ApiModule module, Provider<Context> contextProvider,
      Provider<SchedulerProvider> configProvider, Provider<HostOverrideInterceptor> interceptorProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.interceptorProvider = interceptorProvider;
  }

  @Override
  public OscApi get() {
    return provideService(module, contextProvider.get(), configProvider.get(), interceptorProvider.get());
  }

  public static ApiServiceProviderFactory create(ApiModule module,
      Provider<Context> contextProvider, Provider<SchedulerProvider> configProvider,
      Provider<HostOverrideInterceptor> interceptorProvider) {
    return new ApiServiceProviderFactory(module, contextProvider, configProvider, interceptorProvider);
  }

  public static OscApi provideService(ApiModule instance, Context context,
      SchedulerProvider config, HostOverrideInterceptor interceptor) {
    OscApi api = instance.createService(context, config, interceptor);
    // Rejects a null OscApi with a NullPointerException before it is returned.
    Preconditions.checkNotNullFromProvides(api);
    return api;
  }
}
