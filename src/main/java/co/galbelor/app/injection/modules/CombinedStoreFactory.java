/*
 * Supplies RemoteHouseDataSource by handing a ConfigService and a HouseApi to
 * DataModule.createRepository. get() resolves both providers on each call, and
 * provideCombinedStore takes the two values directly.
 */
package co.galbelor.app.injection.modules;

import co.galbelor.app.data.api.ConfigService;
import co.galbelor.app.data.api.HouseApi;

import co.galbelor.app.data.repository.RemoteHouseDataSource;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CombinedStoreFactory implements Provider<RemoteHouseDataSource> {
  private final DataModule module;

  /**
   * Holds the ConfigService source, which fills the remoteDataStore parameter below.
   */
  private final Provider<ConfigService> passwordStoreProvider;

  /**
   * Holds the HouseApi source, which fills the localStore parameter below.
   */
  private final Provider<HouseApi> localStoreProvider;

  public CombinedStoreFactory(DataModule module, Provider<ConfigService> passwordStoreProvider,
      Provider<HouseApi> localStoreProvider) {
    this.module = module;
    this.passwordStoreProvider = passwordStoreProvider;
    this.localStoreProvider = localStoreProvider;
  }

  @Override
  public RemoteHouseDataSource get() {
    return provideCombinedStore(module, passwordStoreProvider.get(), localStoreProvider.get());
  }

  public static CombinedStoreFactory create(DataModule module,
      Provider<ConfigService> passwordStoreProvider, Provider<HouseApi> localStoreProvider) {
    return new CombinedStoreFactory(module, passwordStoreProvider, localStoreProvider);
  }

  public static RemoteHouseDataSource provideCombinedStore(DataModule instance,
      ConfigService remoteDataStore, HouseApi localStore) {
    RemoteHouseDataSource dataSource = instance.createRepository(remoteDataStore, localStore);
    // Stops a null data source with a NullPointerException.
    Preconditions.checkNotNullFromProvides(dataSource);
    return dataSource;
  }
}
