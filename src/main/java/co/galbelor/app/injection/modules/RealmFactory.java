package co.galbelor.app.injection.modules;

import android.content.Context;

import e.a.c;

import i.a.a;

/**
 * Resolves the context on every get and asks AppModule for a fresh configuration.
 */
public final class RealmFactory implements a {
  private final AppModule module;

  private final a<Context> contextProvider;

  public RealmFactory(AppModule module, a<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public io.realm.RealmConfiguration get() {
    return provideRealm(module, contextProvider.get());
  }

  public static RealmFactory create(AppModule module, a<Context> contextProvider) {
    return new RealmFactory(module, contextProvider);
  }

  public static io.realm.RealmConfiguration provideRealm(AppModule instance, Context context) {
    io.realm.RealmConfiguration config = instance.provideRealm(context);
    c.f(config);
    return config;
  }
}
