/*
 * Supplies the SchedulerProvider by calling DataModule.createEnvironment with no other inputs.
 * Each get() calls the module again, and the static provideConfig does the same without a factory
 * instance.
 */
package co.galbelor.app.injection.modules;

import co.galbelor.app.util.scheduler.SchedulerProvider;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConfigFactory implements Provider<SchedulerProvider> {
  private final DataModule module;

  public ConfigFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public SchedulerProvider get() {
    return provideConfig(module);
  }

  public static ConfigFactory create(DataModule module) {
    return new ConfigFactory(module);
  }

  public static SchedulerProvider provideConfig(DataModule instance) {
    SchedulerProvider schedulerProvider = instance.createEnvironment();
    // A null environment fails here rather than later in a consumer.
    Preconditions.checkNotNullFromProvides(schedulerProvider);
    return schedulerProvider;
  }
}
