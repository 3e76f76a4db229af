/*
 * Supplies SharedPreferences through DataModule.createSharedPreferences, using the Context taken
 * from its provider. get() asks the provider and the module again on every call, while
 * providePreferences is the static form for callers that already hold a Context.
 */
package co.galbelor.app.injection.modules;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PreferencesFactory implements Provider<SharedPreferences> {
  private final DataModule module;

  private final Provider<Context> contextProvider;

  public PreferencesFactory(DataModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return providePreferences(module, contextProvider.get());
  }

  public static PreferencesFactory create(DataModule module, Provider<Context> contextProvider) {
    return new PreferencesFactory(module, contextProvider);
  }

  public static SharedPreferences providePreferences(DataModule instance, Context context) {
    SharedPreferences preferences = instance.createSharedPreferences(context);
    // A null from the module stops here with a NullPointerException.
    Preconditions.checkNotNullFromProvides(preferences);
    return preferences;
  }
}
