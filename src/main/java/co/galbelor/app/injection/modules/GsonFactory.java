/*
 * Supplies the Gson that DataModule.createGson builds. get() calls the module anew each time, and
 * provideGson is the static form.
 */
package co.galbelor.app.injection.modules;

import com.google.gson.Gson;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class GsonFactory implements Provider<Gson> {
  private final DataModule module;

  public GsonFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return provideGson(module);
  }

  public static GsonFactory create(DataModule module) {
    return new GsonFactory(module);
  }

  public static Gson provideGson(DataModule instance) {
    Gson gson = instance.createGson();
    // A null Gson throws here instead of reaching a converter.
    Preconditions.checkNotNullFromProvides(gson);
    return gson;
  }
}
