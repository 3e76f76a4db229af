/*
 * Supplies an OkHttpClient by passing a Context and a PreferencesStore to
 * DataModule.createHttpClient. The factories for ConfigService, Retrofit and DraftService in this
 * package request this same client type through their own providers.
 */
package co.galbelor.app.injection.modules;

import android.content.Context;

import co.galbelor.app.data.repository.PreferencesStore;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class HttpClientFactory implements Provider<OkHttpClient> {
  private final DataModule module;

  private final Provider<Context> contextProvider;

  private final Provider<PreferencesStore> storeProvider;

  public HttpClientFactory(DataModule module, Provider<Context> contextProvider,
      Provider<PreferencesStore> storeProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public OkHttpClient get() {
    // Both dependencies are fetched on every get(), so the client is rebuilt on each call unless
    // the caller's provider caches it.
    return provideHttpClient(module, contextProvider.get(), storeProvider.get());
  }

  public static HttpClientFactory create(DataModule module, Provider<Context> contextProvider,
      Provider<PreferencesStore> storeProvider) {
    return new HttpClientFactory(module, contextProvider, storeProvider);
  }

  public static OkHttpClient provideHttpClient(DataModule instance, Context context,
      PreferencesStore store) {
    OkHttpClient client = instance.createHttpClient(context, store);
    Preconditions.checkNotNullFromProvides(client);
    return client;
  }
}
