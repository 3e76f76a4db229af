package co.galbelor.app.data.repository2;

import co.galbelor.app.data.repository.PreferencesStore;
import co.galbelor.app.data.repository.RealmHouseRepository;

import i.a.a;

/**
 * Injection factory; get() creates a new MenuManager2 on every call, so each instance has its own
 * refresh counter.
 */
public final class MenuManager_Factory implements a {
  private final a<PreferencesStore> localStoreProvider;

  private final a<RealmHouseRepository> userRepositoryProvider;

  private final a<RealisticoRepository> repositoryProvider;

  public MenuManager_Factory(a<PreferencesStore> localStoreProvider,
      a<RealmHouseRepository> userRepositoryProvider,
      a<RealisticoRepository> repositoryProvider) {
    this.localStoreProvider = localStoreProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MenuManager_Factory create(a<PreferencesStore> localStoreProvider,
      a<RealmHouseRepository> userRepositoryProvider,
      a<RealisticoRepository> repositoryProvider) {
    return new MenuManager_Factory(localStoreProvider, userRepositoryProvider, repositoryProvider);
  }

  /**
   * Builds the manager directly from already resolved dependencies.
   */
  public static MenuManager2 newInstance(PreferencesStore localStore,
      RealmHouseRepository userRepository, RealisticoRepository repository) {
    return new MenuManager2(localStore, userRepository, repository);
  }

  @Override
  public MenuManager2 get() {
    // Providers are queried in constructor order on every call.
    return newInstance(localStoreProvider.get(), userRepositoryProvider.get(), repositoryProvider.get());
  }
}
