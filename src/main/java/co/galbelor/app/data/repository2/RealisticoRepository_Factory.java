package co.galbelor.app.data.repository2;

import android.content.Context;

import co.galbelor.app.data.repository.AssetReader;
import co.galbelor.app.data.repository.PreferencesStore;
import co.galbelor.app.data.repository.RemoteHouseDataSource;
import co.galbelor.app.util.scheduler.SchedulerProvider;

import i.a.a;

/**
 * Injection factory: each get() builds a new RealisticoRepository from the providers' current
 * values, and nothing is cached here.
 */
public final class RealisticoRepository_Factory implements a {
  private final a<Context> contextProvider;

  private final a<RemoteHouseDataSource> apiProvider;

  private final a<SchedulerProvider> schedulersProvider;

  private final a<PreferencesStore> localStoreProvider;

  private final a<AssetReader> assetsProvider;

  public RealisticoRepository_Factory(a<Context> contextProvider,
      a<RemoteHouseDataSource> apiProvider, a<SchedulerProvider> schedulersProvider,
      a<PreferencesStore> localStoreProvider, a<AssetReader> assetsProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.schedulersProvider = schedulersProvider;
    this.localStoreProvider = localStoreProvider;
    this.assetsProvider = assetsProvider;
  }

  /**
   * Equivalent to calling the constructor.
   */
  public static RealisticoRepository_Factory create(a<Context> contextProvider,
      a<RemoteHouseDataSource> apiProvider, a<SchedulerProvider> schedulersProvider,
      a<PreferencesStore> localStoreProvider, a<AssetReader> assetsProvider) {
    return new RealisticoRepository_Factory(contextProvider, apiProvider, schedulersProvider, localStoreProvider, assetsProvider);
  }

  /**
   * Builds a repository directly from already resolved dependencies, without going through the
   * providers.
   */
  public static RealisticoRepository newInstance(Context context, RemoteHouseDataSource api,
      SchedulerProvider schedulers, PreferencesStore localStore, AssetReader assets) {
    return new RealisticoRepository(context, api, schedulers, localStore, assets);
  }

  @Override
  public RealisticoRepository get() {
    // Providers are queried in constructor order on every call.
    return newInstance(contextProvider.get(), apiProvider.get(), schedulersProvider.get(), localStoreProvider.get(), assetsProvider.get());
  }
}
