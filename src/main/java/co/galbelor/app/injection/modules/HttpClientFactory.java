package co.galbelor.app.injection.modules;

import android.content.Context;

import co.galbelor.app.data.repository.PreferencesStore;

import e.a.c;

import i.a.a;

import okhttp3.OkHttpClient;

/**
 * Supplies the OkHttpClient that DataModule builds from a Context and a PreferencesStore.
 */
public final class HttpClientFactory implements a<OkHttpClient> {
  private final DataModule module;

  private final a<Context> contextProvider;

  private final a<PreferencesStore> storeProvider;

  public HttpClientFactory(DataModule module, a<Context> contextProvider,
      a<PreferencesStore> storeProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public OkHttpClient get() {
    // Each get() asks the module again, so repeated calls can yield separate clients unless the
    // module returns a shared one.
    return provideHttpClient(module, contextProvider.get(), storeProvider.get());
  }

  public static HttpClientFactory create(DataModule module, a<Context> contextProvider,
      a<PreferencesStore> storeProvider) {
    return new HttpClientFactory(module, contextProvider, storeProvider);
  }

  /**
   * Static form for callers that already hold the context and store.
   */
  public static OkHttpClient provideHttpClient(DataModule instance, Context context,
      PreferencesStore store) {
    OkHttpClient client = instance.createHttpClient(context, store);
    c.f(client);
    return client;
  }
}
