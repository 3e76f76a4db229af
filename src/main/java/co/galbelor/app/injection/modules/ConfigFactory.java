package co.galbelor.app.injection.modules;

import co.galbelor.app.util.scheduler.SchedulerProvider;

import e.a.c;

import i.a.a;

/**
 * Supplies the SchedulerProvider that DataModule returns from createEnvironment.
 */
public final class ConfigFactory implements a<SchedulerProvider> {
  private final DataModule module;

  public ConfigFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public SchedulerProvider get() {
    // Takes no dependencies, and every get() asks the module again.
    return provideConfig(module);
  }

  public static ConfigFactory create(DataModule module) {
    return new ConfigFactory(module);
  }

  public static SchedulerProvider provideConfig(DataModule instance) {
    SchedulerProvider schedulerProvider = instance.createEnvironment();
    c.f(schedulerProvider);
    return schedulerProvider;
  }
}
