/*
 * Supplies RealisticoRepository through javax.inject. Five providers are stored, and on every
 * get() each one is asked for its value. The values are passed in constructor order (Context,
 * remote data source, schedulers, preferences, assets) to build a new repository. The static
 * create and newInstance are shortcuts for building the factory and the repository directly.
 * Nothing is cached, so each get() returns a distinct instance.
 */
package co.galbelor.app.data.repository2;

import android.content.Context;

import co.galbelor.app.data.repository.AssetReader;
import co.galbelor.app.data.repository.PreferencesStore;
import co.galbelor.app.data.repository.RemoteHouseDataSource;
import co.galbelor.app.util.scheduler.SchedulerProvider;

import javax.inject.Provider;

public final class RealisticoRepository_Factory implements Provider {
  private final Provider<Context> contextProvider;

  private final Provider<RemoteHouseDataSource> apiProvider;

  private final Provider<SchedulerProvider> schedulersProvider;

  private final Provider<PreferencesStore> localStoreProvider;

  private final Provider<AssetReader> assetsProvider;

  public RealisticoRepository_Factory(Provider<Context> contextProvider,
      Provider<RemoteHouseDataSource> apiProvider, Provider<SchedulerProvider> schedulersProvider,
      Provider<PreferencesStore> localStoreProvider, Provider<AssetReader> assetsProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.schedulersProvider = schedulersProvider;
    this.localStoreProvider = localStoreProvider;
    this.assetsProvider = assetsProvider;
  }

  public static RealisticoRepository_Factory create(Provider<Context> contextProvider,
      Provider<RemoteHouseDataSource> apiProvider, Provider<SchedulerProvider> schedulersProvider,
      Provider<PreferencesStore> localStoreProvider, Provider<AssetReader> assetsProvider) {
    return new RealisticoRepository_Factory(contextProvider, apiProvider, schedulersProvider, localStoreProvider, assetsProvider);
  }

  public static RealisticoRepository newInstance(Context context, RemoteHouseDataSource api,
      SchedulerProvider schedulers, PreferencesStore localStore, AssetReader assets) {
    return new RealisticoRepository(context, api, schedulers, localStore, assets);
  }

  @Override
  public RealisticoRepository get() {
    // All five providers are queried on each get(), so an unscoped provider also yields fresh
    // dependencies for every repository built.
    return newInstance(contextProvider.get(), apiProvider.get(), schedulersProvider.get(), localStoreProvider.get(), assetsProvider.get());
  }
}
