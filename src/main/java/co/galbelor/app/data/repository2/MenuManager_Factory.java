/*
 * Provides MenuManager2 through javax.inject. The factory keeps three providers, and on each get()
 * it asks every one for a value. It passes them in constructor order (preferences, Realm house
 * repository, RealisticoRepository) to build a new manager. The static create and newInstance
 * mirror the two constructors for manual wiring. Nothing is cached here, so every get() returns a
 * distinct MenuManager2.
 */
package co.galbelor.app.data.repository2;

import co.galbelor.app.data.repository.PreferencesStore;
import co.galbelor.app.data.repository.RealmHouseRepository;

import javax.inject.Provider;

public final class MenuManager_Factory implements Provider {
  private final Provider<PreferencesStore> localStoreProvider;

  private final Provider<RealmHouseRepository> userRepositoryProvider;

  private final Provider<RealisticoRepository> repositoryProvider;

  public MenuManager_Factory(Provider<PreferencesStore> localStoreProvider,
      Provider<RealmHouseRepository> userRepositoryProvider,
      Provider<RealisticoRepository> repositoryProvider) {
    this.localStoreProvider = localStoreProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MenuManager_Factory create(Provider<PreferencesStore> localStoreProvider,
      Provider<RealmHouseRepository> userRepositoryProvider,
      Provider<RealisticoRepository> repositoryProvider) {
    return new MenuManager_Factory(localStoreProvider, userRepositoryProvider, repositoryProvider);
  }

  public static MenuManager2 newInstance(PreferencesStore localStore,
      RealmHouseRepository userRepository, RealisticoRepository repository) {
    return new MenuManager2(localStore, userRepository, repository);
  }

  @Override
  public MenuManager2 get() {
    return newInstance(localStoreProvider.get(), userRepositoryProvider.get(), repositoryProvider.get());
  }
}
