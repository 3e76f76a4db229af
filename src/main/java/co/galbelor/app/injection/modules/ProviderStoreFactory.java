/*
 * Supplies a LocalModelSource by passing a RealmProvider to DataModule.createOscRepository. The
 * RealmProvider type is the one RealmAppFactory builds from a RealmConfiguration. get() fetches it
 * on each call, and provideProviderStore takes it directly.
 */
package co.galbelor.app.injection.modules;

import co.galbelor.app.RealmProvider;

import co.galbelor.app.data.repository.LocalModelSource;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProviderStoreFactory implements Provider<LocalModelSource> {
  private final DataModule module;

  private final Provider<RealmProvider> appProvider;

  public ProviderStoreFactory(DataModule module, Provider<RealmProvider> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public LocalModelSource get() {
    return provideProviderStore(module, appProvider.get());
  }

  public static ProviderStoreFactory create(DataModule module,
      Provider<RealmProvider> appProvider) {
    return new ProviderStoreFactory(module, appProvider);
  }

  public static LocalModelSource provideProviderStore(DataModule instance, RealmProvider app) {
    LocalModelSource source = instance.createOscRepository(app);
    // A null from createOscRepository throws a NullPointerException, so callers always get a
    // source.
    Preconditions.checkNotNullFromProvides(source);
    return source;
  }
}
