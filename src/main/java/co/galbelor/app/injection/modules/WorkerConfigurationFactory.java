package co.galbelor.app.injection.modules;

import androidx.work.Configuration;

import co.galbelor.app.workers.factory.WorkerRequest;

import e.a.c;

import i.a.a;

/**
 * Resolves the WorkerRequest on every get and builds a fresh Configuration with it.
 */
public final class WorkerConfigurationFactory implements a {
  private final AppModule module;

  private final a<WorkerRequest> workerFactoryProvider;

  public WorkerConfigurationFactory(AppModule module,
      a<WorkerRequest> workerFactoryProvider) {
    this.module = module;
    this.workerFactoryProvider = workerFactoryProvider;
  }

  @Override
  public Configuration get() {
    return provideConfiguration(module, workerFactoryProvider.get());
  }

  /**
   * Static creation keeps callers from constructing the factory directly.
   */
  public static WorkerConfigurationFactory create(AppModule module,
      a<WorkerRequest> workerFactoryProvider) {
    return new WorkerConfigurationFactory(module, workerFactoryProvider);
  }

  public static Configuration provideConfiguration(AppModule instance,
      WorkerRequest workerFactory) {
    Configuration configuration = instance.provideWorkManagerConfiguration(workerFactory);
    c.f(configuration);
    return configuration;
  }
}
