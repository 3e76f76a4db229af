/*
 * Supplies HouseApi by giving DataModule.createDataService a Context and a Retrofit. This HouseApi
 * is the type that CombinedStoreFactory feeds into createRepository. get() resolves both providers
 * on each call, and provideLocalStore takes the values directly.
 */
package co.galbelor.app.injection.modules;

import android.content.Context;

import co.galbelor.app.data.api.HouseApi;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class LocalStoreFactory implements Provider<HouseApi> {
  private final DataModule module;

  private final Provider<Context> contextProvider;

  /**
   * Supplies a Retrofit, the same type that RetrofitFactory produces through createRxRetrofit.
   */
  private final Provider<Retrofit> retrofitProvider;

  public LocalStoreFactory(DataModule module, Provider<Context> contextProvider,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public HouseApi get() {
    return provideLocalStore(module, contextProvider.get(), retrofitProvider.get());
  }

  public static LocalStoreFactory create(DataModule module, Provider<Context> contextProvider,
      Provider<Retrofit> retrofitProvider) {
    return new LocalStoreFactory(module, contextProvider, retrofitProvider);
  }

  public static HouseApi provideLocalStore(DataModule instance, Context context,
      Retrofit retrofit) {
    HouseApi api = instance.createDataService(context, retrofit);
    // Throws a NullPointerException if the module returns null.
    Preconditions.checkNotNullFromProvides(api);
    return api;
  }
}
