/*
 * Supplies a RealmHouseRepository by passing a RealmProvider to DataModule.createRealmDataStore.
 * It takes the same input type as ProviderStoreFactory, which builds a LocalModelSource instead.
 * get() resolves the provider on each call, and provideRepository is the static form.
 */
package co.galbelor.app.injection.modules;

import co.galbelor.app.RealmProvider;

import co.galbelor.app.data.repository.RealmHouseRepository;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoryFactory implements Provider<RealmHouseRepository> {
  private final DataModule module;

  private final Provider<RealmProvider> appProvider;

  public RepositoryFactory(DataModule module, Provider<RealmProvider> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public RealmHouseRepository get() {
    return provideRepository(module, appProvider.get());
  }

  public static RepositoryFactory create(DataModule module,
      Provider<RealmProvider> appProvider) {
    return new RepositoryFactory(module, appProvider);
  }

  public static RealmHouseRepository provideRepository(DataModule instance, RealmProvider app) {
    RealmHouseRepository repository = instance.createRealmDataStore(app);
    // Throws a NullPointerException on a null repository before it is returned.
    Preconditions.checkNotNullFromProvides(repository);
    return repository;
  }
}
