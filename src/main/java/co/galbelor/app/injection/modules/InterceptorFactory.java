package co.galbelor.app.injection.modules;

import co.galbelor.app.util.HostOverrideInterceptor;

import e.a.c;

import i.a.a;

/**
 * Supplies the HostOverrideInterceptor from ApiModule.
 */
public final class InterceptorFactory implements a<HostOverrideInterceptor> {
  private final ApiModule module;

  public InterceptorFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public HostOverrideInterceptor get() {
    // createInterceptor returns a new instance each time, so two consumers share one only if the
    // same instance is handed to both.
    return provideInterceptor(module);
  }

  public static InterceptorFactory create(ApiModule module) {
    return new InterceptorFactory(module);
  }

  public static HostOverrideInterceptor provideInterceptor(ApiModule instance) {
    HostOverrideInterceptor interceptor = instance.createInterceptor();
    c.f(interceptor);
    return interceptor;
  }
}
