/*
 * Supplies WorkManager factories from five dependency providers in the style of a generated
 * injection factory. create only stores the providers; each get asks every provider for its value
 * and builds a new WorkerRequest, so how much is shared between calls depends on the providers.
 */
package co.galbelor.app.workers.factory;

import co.galbelor.app.RealmProvider;
import co.galbelor.app.data.repository.LocalModelSource;
import co.galbelor.app.data.repository.PreferencesStore;
import co.galbelor.app.data.repository.RemoteModelSource;
import co.galbelor.app.util.scheduler.SchedulerProvider;

import javax.inject.Provider;

/**
 * Resolves the five dependencies on every get and builds a WorkerRequest with them.
 */
public final class WorkerFactoryBuilder implements Provider<WorkerRequest> {
  /**
   * Kept as providers and resolved only in get, so building this object touches none of the
   * dependencies.
   */
  private final Provider<RealmProvider> realmProvider;
  private final Provider<SchedulerProvider> schedulerProvider;
  private final Provider<PreferencesStore> preferencesStoreProvider;
  private final Provider<LocalModelSource> localModelSourceProvider;
  private final Provider<RemoteModelSource> remoteModelSourceProvider;

  private WorkerFactoryBuilder(Provider<RealmProvider> realmProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<PreferencesStore> preferencesStoreProvider,
      Provider<LocalModelSource> localModelSourceProvider,
      Provider<RemoteModelSource> remoteModelSourceProvider) {
    this.realmProvider = realmProvider;
    this.schedulerProvider = schedulerProvider;
    this.preferencesStoreProvider = preferencesStoreProvider;
    this.localModelSourceProvider = localModelSourceProvider;
    this.remoteModelSourceProvider = remoteModelSourceProvider;
  }

  @Override
  public WorkerRequest get() {
    // Each call returns a new factory; whether the five dependencies are the same objects across
    // calls depends on each provider's own scope.
    return new WorkerRequest(realmProvider.get(), schedulerProvider.get(),
        preferencesStoreProvider.get(), localModelSourceProvider.get(),
        remoteModelSourceProvider.get());
  }

  /**
   * Static entry to the private constructor; the providers are stored as passed, with no null
   * check.
   */
  public static WorkerFactoryBuilder create(Provider<RealmProvider> realmProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<PreferencesStore> preferencesStoreProvider,
      Provider<LocalModelSource> localModelSourceProvider,
      Provider<RemoteModelSource> remoteModelSourceProvider) {
    return new WorkerFactoryBuilder(realmProvider, schedulerProvider, preferencesStoreProvider,
        localModelSourceProvider, remoteModelSourceProvider);
  }
}
