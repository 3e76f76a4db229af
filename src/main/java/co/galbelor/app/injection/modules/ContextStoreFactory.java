/*
 * Supplies an AssetReader from DataModule.createAppStorage, using the Context taken from its
 * provider. get() reads the provider each time, and provideContextStore is the static form that
 * accepts the Context directly.
 */
package co.galbelor.app.injection.modules;

import android.content.Context;

import co.galbelor.app.data.repository.AssetReader;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextStoreFactory implements Provider<AssetReader> {
  private final DataModule module;

  private final Provider<Context> contextProvider;

  public ContextStoreFactory(DataModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AssetReader get() {
    return provideContextStore(module, contextProvider.get());
  }

  public static ContextStoreFactory create(DataModule module, Provider<Context> contextProvider) {
    return new ContextStoreFactory(module, contextProvider);
  }

  public static AssetReader provideContextStore(DataModule instance, Context context) {
    AssetReader reader = instance.createAppStorage(context);
    // A null from createAppStorage throws a NullPointerException here, so a returned reader is
    // never null.
    Preconditions.checkNotNullFromProvides(reader);
    return reader;
  }
}
