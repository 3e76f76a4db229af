package co.galbelor.app.injection.modules;

import co.galbelor.app.RealmProvider;

import co.galbelor.app.data.repository.RealmHouseRepository;

import e.a.c;

import i.a.a;

/**
 * Supplies the RealmHouseRepository that DataModule builds from a RealmProvider.
 */
public final class RepositoryFactory implements a<RealmHouseRepository> {
  private final DataModule module;

  private final a<RealmProvider> appProvider;

  public RepositoryFactory(DataModule module, a<RealmProvider> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public RealmHouseRepository get() {
    // appProvider.get() runs first, so providing the repository also triggers building the
    // RealmProvider and whatever that needs, on every call.
    return provideRepository(module, appProvider.get());
  }

  public static RepositoryFactory create(DataModule module,
      a<RealmProvider> appProvider) {
    return new RepositoryFactory(module, appProvider);
  }

  public static RealmHouseRepository provideRepository(DataModule instance, RealmProvider app) {
    RealmHouseRepository repository = instance.createRealmDataStore(app);
    c.f(repository);
    return repository;
  }
}
