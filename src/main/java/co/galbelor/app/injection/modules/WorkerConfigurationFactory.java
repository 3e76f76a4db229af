/*
 * Provides the WorkManager Configuration: each get resolves a WorkerRequest and passes it to
 * AppModule.provideWorkManagerConfiguration, which builds a configuration that uses it as the
 * worker factory. A null result fails with NullPointerException. The create method is a static
 * shorthand for the constructor.
 */
package co.galbelor.app.injection.modules;

import androidx.work.Configuration;

import co.galbelor.app.workers.factory.WorkerRequest;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class WorkerConfigurationFactory implements Provider {
  private final AppModule module;

  private final Provider<WorkerRequest> workerFactoryProvider;

  public WorkerConfigurationFactory(AppModule module,
      Provider<WorkerRequest> workerFactoryProvider) {
    this.module = module;
    this.workerFactoryProvider = workerFactoryProvider;
  }

  @Override
  public Configuration get() {
    // Nothing is cached here, so each get builds a new Configuration around the current
    // WorkerRequest.
    return provideConfiguration(module, workerFactoryProvider.get());
  }

  public static WorkerConfigurationFactory create(AppModule module,
      Provider<WorkerRequest> workerFactoryProvider) {
    return new WorkerConfigurationFactory(module, workerFactoryProvider);
  }

  public static Configuration provideConfiguration(AppModule instance,
      WorkerRequest workerFactory) {
    Configuration configuration = instance.provideWorkManagerConfiguration(workerFactory);
    Preconditions.checkNotNullFromProvides(configuration);
    return configuration;
  }
}
