package co.galbelor.app.injection.modules;

import android.content.Context;

import co.galbelor.app.data.repository.AssetReader;

import e.a.c;

import i.a.a;

/**
 * Supplies the AssetReader that DataModule returns from createAppStorage for a Context.
 */
public final class ContextStoreFactory implements a<AssetReader> {
  private final DataModule module;

  private final a<Context> contextProvider;

  public ContextStoreFactory(DataModule module, a<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AssetReader get() {
    // The context is fetched on every call, and the module is asked again each time, with no
    // caching here.
    return provideContextStore(module, contextProvider.get());
  }

  public static ContextStoreFactory create(DataModule module, a<Context> contextProvider) {
    return new ContextStoreFactory(module, contextProvider);
  }

  public static AssetReader provideContextStore(DataModule instance, Context context) {
    AssetReader reader = instance.createAppStorage(context);
    c.f(reader);
    return reader;
  }
}
