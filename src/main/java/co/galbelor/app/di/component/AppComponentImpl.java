/*
 * Wires the application graph by hand as a set of Dagger-style providers. The constructor builds
 * every provider once in initBindings, handing each one the providers it depends on, and the
 * accessor methods then just call get on the matching provider. Providers wrapped in DoubleCheck
 * create their object on the first get and return that same object afterwards, so one OkHttpClient
 * or SchedulerProvider is shared by everything that depends on it. The unwrapped ones (context,
 * Realm configuration, RealmProvider, preferences store, local and remote model sources) are not
 * memoized here. Instances come only from the nested Factory.
 */
package co.galbelor.app.di.component;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Configuration;

import co.galbelor.app.ApplicationSetters;
import co.galbelor.app.RealisticoApplication;
import co.galbelor.app.RealmProvider;
import co.galbelor.app.base.mvp.PresenterCache;
import co.galbelor.app.base.mvp.PresenterCacheProvider;
import co.galbelor.app.data.api.ConfigService;
import co.galbelor.app.data.api.DraftService;
import co.galbelor.app.data.api.HouseApi;
import co.galbelor.app.data.api.OscApi;
import co.galbelor.app.data.repository.ApiService;
import co.galbelor.app.data.repository.AssetReader;
import co.galbelor.app.data.repository.LocalModelSource;
import co.galbelor.app.data.repository.OscCommandDataSourceFactory;
import co.galbelor.app.data.repository.PreferencesStore;
import co.galbelor.app.data.repository.PreferencesStoreFactory;
import co.galbelor.app.data.repository.RealmHouseRepository;
import co.galbelor.app.data.repository.RealmHouseRepositoryFactory;
import co.galbelor.app.data.repository.RemoteHouseDataSource;
import co.galbelor.app.data.repository.RemoteModelSource;
import co.galbelor.app.data.repository2.AppContextHolder;
import co.galbelor.app.data.repository2.AppContextHolder_Factory;
import co.galbelor.app.data.repository2.CameraClient;
import co.galbelor.app.data.repository2.CameraClientFactory;
import co.galbelor.app.data.repository2.CameraDataSourceFactory;
import co.galbelor.app.data.repository2.HouseRepository;
import co.galbelor.app.data.repository2.LocationProvider;
import co.galbelor.app.data.repository2.LocationProviderFactory;
import co.galbelor.app.data.repository2.MenuManager2;
import co.galbelor.app.data.repository2.MenuManager_Factory;
import co.galbelor.app.data.repository2.NetworkConnectivity;
import co.galbelor.app.data.repository2.NetworkConnectivity_Factory;
import co.galbelor.app.data.repository2.RealisticoRepository;
import co.galbelor.app.data.repository2.RealisticoRepository_Factory;
import co.galbelor.app.injection.modules.ApiModule;
import co.galbelor.app.injection.modules.ApiServiceFactory;
import co.galbelor.app.injection.modules.ApiServiceProviderFactory;
import co.galbelor.app.injection.modules.AppModule;
import co.galbelor.app.injection.modules.CombinedStoreFactory;
import co.galbelor.app.injection.modules.ConfigFactory;
import co.galbelor.app.injection.modules.ContextFactory;
import co.galbelor.app.injection.modules.ContextStoreFactory;
import co.galbelor.app.injection.modules.DataModule;
import co.galbelor.app.injection.modules.GsonFactory;
import co.galbelor.app.injection.modules.HttpClientFactory;
import co.galbelor.app.injection.modules.InterceptorFactory;
import co.galbelor.app.injection.modules.LocalStoreFactory;
import co.galbelor.app.injection.modules.PreferencesFactory;
import co.galbelor.app.injection.modules.ProviderStoreFactory;
import co.galbelor.app.injection.modules.RealmAppFactory;
import co.galbelor.app.injection.modules.RealmFactory;
import co.galbelor.app.injection.modules.RepositoryFactory;
import co.galbelor.app.injection.modules.RepositoryProviderFactory;
import co.galbelor.app.injection.modules.RetrofitFactory;
import co.galbelor.app.injection.modules.ServiceClientFactory;
import co.galbelor.app.injection.modules.WorkerConfigurationFactory;
import co.galbelor.app.util.HostOverrideInterceptor;
import co.galbelor.app.util.scheduler.SchedulerProvider;
import co.galbelor.app.workers.factory.WorkerFactoryBuilder;
import co.galbelor.app.workers.factory.WorkerRequest;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.realm.RealmConfiguration;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class AppComponentImpl implements AppComponent {
  /**
   * Kept after construction because getAppData rebuilds the context and Realm configuration from
   * it on every call; the data and API modules are only captured by the factories in initBindings
   * and are not stored.
   */
  private final AppModule appModule;

  private Provider<Context> contextProvider;

  private Provider<RealmConfiguration> realmProvider;

  /**
   * Not wrapped in DoubleCheck, so nothing here makes the worker builder, the Realm-backed storage
   * and the two store factories that take it share one RealmProvider.
   */
  private Provider<RealmProvider> appProvider;

  private Provider<SchedulerProvider> configProvider;

  private Provider<SharedPreferences> preferencesProvider;

  private Provider<PreferencesStore> localDataSourceProvider;

  private Provider<LocalModelSource> storageProvider;

  private Provider<OkHttpClient> httpClientProvider;

  private Provider<ConfigService> databaseProvider;

  private Provider<Gson> gsonProvider;

  private Provider<DraftService> dataStoreProvider;

  private Provider<RemoteModelSource> syncRepositoryProvider;

  private Provider<WorkerRequest> workerProvider;

  private Provider<Configuration> workConfigurationProvider;

  private Provider<PresenterCache> viewModelFactoryProvider;

  private Provider<RealmHouseRepository> networkMonitorProvider;

  private Provider<AssetReader> preferencesHelperProvider;

  private Provider<RemoteHouseDataSource> sessionProvider;

  private Provider<RealisticoRepository> userDataProvider;

  private Provider<MenuManager2> dataHelperProvider;

  private Provider<HouseApi> apiProvider;

  private Provider<Retrofit> retrofitProvider;

  /**
   * Same type as storageProvider but built by ProviderStoreFactory and memoized, so the two
   * bindings do not share an instance.
   */
  private Provider<LocalModelSource> mediaProvider;

  private Provider<HouseRepository> storageManagerProvider;

  private Provider<AppContextHolder> fileProvider;

  /**
   * This one memoized interceptor feeds both remoteServiceProvider and repositoryProvider, so both
   * see the same HostOverrideInterceptor object.
   */
  private Provider<HostOverrideInterceptor> userSessionProvider;

  private Provider<OscApi> remoteServiceProvider;

  private Provider<ApiService> retrofitServiceProvider;

  private Provider<CameraClient> repositoryProvider;

  private Provider<NetworkConnectivity> settingsStoreProvider;

  private Provider<LocationProvider> cacheProvider;

  private AppComponentImpl(AppModule appModuleParam, DataModule dataModuleParam,
      ApiModule apiModuleParam) {
    this.appModule = appModuleParam;
    initBindings(appModuleParam, dataModuleParam, apiModuleParam);

  }

  /**
   * Order matters: each create call receives the current value of the provider fields it depends
   * on, so a field must be assigned before any line that passes it. Moving the retrofitProvider
   * line below apiProvider, for example, would hand LocalStoreFactory a null provider.
   */
  private void initBindings(final AppModule appModuleParam, DataModule dataModuleParam,
      final ApiModule apiModuleParam) {
    this.contextProvider = ContextFactory.create(appModuleParam);
    this.realmProvider = RealmFactory.create(appModuleParam, contextProvider);
    this.appProvider = RealmAppFactory.create(appModuleParam, realmProvider);
    // Memoized early because many later bindings take this same scheduler, among them the workers,
    // Retrofit, the repositories, the API service provider and the location provider.
    this.configProvider = DoubleCheck.provider(ConfigFactory.create(dataModuleParam));
    this.preferencesProvider = DoubleCheck.provider(PreferencesFactory.create(dataModuleParam, contextProvider));
    this.localDataSourceProvider = PreferencesStoreFactory.create(preferencesProvider);
    this.storageProvider = RealmHouseRepositoryFactory.create(appProvider);
    // The single OkHttpClient built here is reused by the config service, the draft service and
    // Retrofit below.
    this.httpClientProvider = DoubleCheck.provider(HttpClientFactory.create(dataModuleParam, contextProvider, localDataSourceProvider));
    this.databaseProvider = DoubleCheck.provider(ApiServiceFactory.create(dataModuleParam, contextProvider, httpClientProvider));
    this.gsonProvider = DoubleCheck.provider(GsonFactory.create(dataModuleParam));
    this.dataStoreProvider = DoubleCheck.provider(ServiceClientFactory.create(dataModuleParam, contextProvider, gsonProvider, httpClientProvider));
    this.syncRepositoryProvider = OscCommandDataSourceFactory.create(databaseProvider, dataStoreProvider);
    // The worker factory and the WorkManager Configuration are memoized, so the single get in
    // injectApplication builds this whole chain, HTTP stack included, on the first injection.
    this.workerProvider = DoubleCheck.provider(WorkerFactoryBuilder.create(appProvider, configProvider, localDataSourceProvider, storageProvider, syncRepositoryProvider));
    this.workConfigurationProvider = DoubleCheck.provider(WorkerConfigurationFactory.create(appModuleParam, workerProvider));
    // getInstance returns a provider; DoubleCheck makes the PresenterCache it yields a single
    // instance per component.
    this.viewModelFactoryProvider = DoubleCheck.provider(PresenterCacheProvider.getInstance());
    this.networkMonitorProvider = DoubleCheck.provider(RepositoryFactory.create(dataModuleParam, appProvider));
    this.retrofitProvider = DoubleCheck.provider(RetrofitFactory.create(dataModuleParam, contextProvider, configProvider, gsonProvider, httpClientProvider));
    this.apiProvider = DoubleCheck.provider(LocalStoreFactory.create(dataModuleParam, contextProvider, retrofitProvider));
    // The memoized session source is shared by userDataProvider and storageManagerProvider, so
    // both work on one RemoteHouseDataSource.
    this.sessionProvider = DoubleCheck.provider(CombinedStoreFactory.create(dataModuleParam, databaseProvider, apiProvider));
    this.preferencesHelperProvider = DoubleCheck.provider(ContextStoreFactory.create(dataModuleParam, contextProvider));
    this.userDataProvider = DoubleCheck.provider(RealisticoRepository_Factory.create(contextProvider, sessionProvider, configProvider, localDataSourceProvider, preferencesHelperProvider));
    this.dataHelperProvider = DoubleCheck.provider(MenuManager_Factory.create(localDataSourceProvider, networkMonitorProvider, userDataProvider));
    this.mediaProvider = DoubleCheck.provider(ProviderStoreFactory.create(dataModuleParam, appProvider));
    this.storageManagerProvider = DoubleCheck.provider(CameraDataSourceFactory.create(contextProvider, sessionProvider, networkMonitorProvider, mediaProvider, configProvider));
    this.fileProvider = DoubleCheck.provider(AppContextHolder_Factory.create(contextProvider));
    this.userSessionProvider = DoubleCheck.provider(InterceptorFactory.create(apiModuleParam));
    this.remoteServiceProvider = DoubleCheck.provider(ApiServiceProviderFactory.create(apiModuleParam, contextProvider, configProvider, userSessionProvider));
    this.retrofitServiceProvider = DoubleCheck.provider(RepositoryProviderFactory.create(apiModuleParam, remoteServiceProvider));
    // Takes the shared interceptor and user repository, so the camera client and the remote
    // service provider both see the same host override.
    this.repositoryProvider = DoubleCheck.provider(CameraClientFactory.create(contextProvider, retrofitServiceProvider, userSessionProvider, userDataProvider));
    this.settingsStoreProvider = DoubleCheck.provider(NetworkConnectivity_Factory.create(contextProvider));
    this.cacheProvider = DoubleCheck.provider(LocationProviderFactory.create(contextProvider, configProvider));
  }

  @Override
  public void inject(RealisticoApplication application) {
    injectApplication(application);
  }

  /**
   * Sets the work configuration before the Realm-backed object. The first call forces every
   * provider the worker chain needs. The return value only allows chaining, and inject ignores it.
   */
  @CanIgnoreReturnValue
  private RealisticoApplication injectApplication(RealisticoApplication instance) {
    ApplicationSetters.setWorkConfiguration(instance, workConfigurationProvider.get());
    // getAppData does not go through appProvider. It calls the provide methods again with a newly
    // made RealmConfiguration.
    ApplicationSetters.setAppComponent(instance, getAppData());
    return instance;
  }

  @Override
  public SchedulerProvider getConfig() {
    return configProvider.get();
  }

  @Override
  public RealisticoRepository getUserData() {
    return userDataProvider.get();
  }

  @Override
  public MenuManager2 getDataHelper() {
    return dataHelperProvider.get();
  }

  /**
   * Unlike the other accessors, nothing here keeps the result, so each call repeats the context
   * and Realm configuration lookups.
   */
  @Override
  public RealmProvider getAppData() {
    return RealmAppFactory.provideApp(appModule, createRealm());
  }

  /**
   * Skips contextProvider and realmProvider and calls the static provide methods with appModule
   * directly.
   */
  private RealmConfiguration createRealm(
  ) {
    return RealmFactory.provideRealm(appModule, ContextFactory.provideContext(appModule));

  }

  @Override
  public PresenterCache getViewModelFactory() {
    return viewModelFactoryProvider.get();
  }

  @Override
  public CameraClient getRepository() {
    return repositoryProvider.get();
  }

  @Override
  public NetworkConnectivity getSettingsStore() {
    return settingsStoreProvider.get();
  }

  @Override
  public LocationProvider getCache() {
    return cacheProvider.get();
  }

  @Override
  public HouseRepository getStorage() {
    return storageManagerProvider.get();
  }

  /**
   * The only way to obtain an instance, since the constructor is private.
   */
  public static AppComponent.Factory factory() {
    return new Factory();
  }

  private static final class Factory implements AppComponent.Factory {
    @Override
    public AppComponent create(AppModule appModule, DataModule dataModule, ApiModule apiModule) {
      // Each check throws NullPointerException for a missing module before any provider is
      // created.
      Preconditions.checkNotNull(appModule);
      Preconditions.checkNotNull(dataModule);
      Preconditions.checkNotNull(apiModule);
      return new AppComponentImpl(appModule, dataModule, apiModule);
    }
  }
}
