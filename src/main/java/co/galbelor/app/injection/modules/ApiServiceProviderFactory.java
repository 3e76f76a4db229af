package co.galbelor.app.injection.modules;

import android.content.Context;

import co.galbelor.app.data.api.OscApi;

import co.galbelor.app.util.HostOverrideInterceptor;

import co.galbelor.app.util.scheduler.SchedulerProvider;

import e.a.c;

import i.a.a;

/**
 * Supplies the OscApi that ApiModule builds from a context, a SchedulerProvider and a
 * HostOverrideInterceptor.
 */
public final class ApiServiceProviderFactory implements a<OscApi> {
  private final ApiModule module;

  private final a<Context> contextProvider;

  private final a<SchedulerProvider> configProvider;

  private final a<HostOverrideInterceptor> interceptorProvider;

  public ApiServiceProviderFactory(ApiModule module, a<Context> contextProvider,
      a<SchedulerProvider> configProvider, a<HostOverrideInterceptor> interceptorProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.interceptorProvider = interceptorProvider;
  }

  @Override
  public OscApi get() {
    // Nothing is cached here, and createService builds a fresh Retrofit and OkHttpClient each
    // time, so every get() yields an API with its own client.
    return provideService(module, contextProvider.get(), configProvider.get(), interceptorProvider.get());
  }

  public static ApiServiceProviderFactory create(ApiModule module,
      a<Context> contextProvider, a<SchedulerProvider> configProvider,
      a<HostOverrideInterceptor> interceptorProvider) {
    return new ApiServiceProviderFactory(module, contextProvider, configProvider, interceptorProvider);
  }

  /**
   * The module receives the context, scheduler and interceptor in that order.
   */
  public static OscApi provideService(ApiModule instance, Context context,
      SchedulerProvider config, HostOverrideInterceptor interceptor) {
    OscApi api = instance.createService(context, config, interceptor);
    c.f(api);
    return api;
  }
}
