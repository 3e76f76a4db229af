/*
 * Supplies a HostOverrideInterceptor from ApiModule.createInterceptor, which builds a new one per
 * call. This is the interceptor type that ApiServiceProviderFactory takes and passes into the
 * OkHttp client.
 */
package co.galbelor.app.injection.modules;

import co.galbelor.app.util.HostOverrideInterceptor;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InterceptorFactory implements Provider<HostOverrideInterceptor> {
  private final ApiModule module;

  public InterceptorFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public HostOverrideInterceptor get() {
    return provideInterceptor(module);
  }

  public static InterceptorFactory create(ApiModule module) {
    return new InterceptorFactory(module);
  }

  public static HostOverrideInterceptor provideInterceptor(ApiModule instance) {
    HostOverrideInterceptor interceptor = instance.createInterceptor();
    // Guards against a null interceptor with a NullPointerException.
    Preconditions.checkNotNullFromProvides(interceptor);
    return interceptor;
  }
}
