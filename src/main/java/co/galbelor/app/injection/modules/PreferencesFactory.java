package co.galbelor.app.injection.modules;

import android.content.Context;
import android.content.SharedPreferences;

import e.a.c;

import i.a.a;

/**
 * Supplies the SharedPreferences that DataModule builds for a Context.
 */
public final class PreferencesFactory implements a<SharedPreferences> {
  private final DataModule module;

  private final a<Context> contextProvider;

  public PreferencesFactory(DataModule module, a<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    // The context is fetched on every call, and the module is asked again each time, with no
    // caching here.
    return providePreferences(module, contextProvider.get());
  }

  public static PreferencesFactory create(DataModule module, a<Context> contextProvider) {
    return new PreferencesFactory(module, contextProvider);
  }

  public static SharedPreferences providePreferences(DataModule instance, Context context) {
    SharedPreferences preferences = instance.createSharedPreferences(context);
    c.f(preferences);
    return preferences;
  }
}
