/*
 * Provides the Realm configuration by handing the Context from contextProvider to
 * AppModule.provideRealm on each get, and fails with NullPointerException if the result is null.
 * The create method is a static shorthand for the constructor.
 */
package co.galbelor.app.injection.modules;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RealmFactory implements Provider {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public RealmFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public io.realm.RealmConfiguration get() {
    // The Context is resolved first, so a failing context provider stops before AppModule is
    // called.
    return provideRealm(module, contextProvider.get());
  }

  public static RealmFactory create(AppModule module, Provider<Context> contextProvider) {
    return new RealmFactory(module, contextProvider);
  }

  public static io.realm.RealmConfiguration provideRealm(AppModule instance, Context context) {
    io.realm.RealmConfiguration config = instance.provideRealm(context);
    Preconditions.checkNotNullFromProvides(config);
    return config;
  }
}
