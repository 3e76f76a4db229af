/*
 * Supplies the RealmProvider by giving AppModule.provideAppRepository a RealmConfiguration.
 * RepositoryFactory and ProviderStoreFactory both take a RealmProvider of this type. get()
 * resolves the configuration on each call, and provideApp is the static form.
 */
package co.galbelor.app.injection.modules;

import co.galbelor.app.RealmProvider;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import io.realm.RealmConfiguration;

public final class RealmAppFactory implements Provider<RealmProvider> {
  private final AppModule module;

  private final Provider<RealmConfiguration> realmProvider;

  public RealmAppFactory(AppModule module, Provider<RealmConfiguration> realmProvider) {
    this.module = module;
    this.realmProvider = realmProvider;
  }

  @Override
  public RealmProvider get() {
    return provideApp(module, realmProvider.get());
  }

  public static RealmAppFactory create(AppModule module, Provider<RealmConfiguration> realmProvider) {
    return new RealmAppFactory(module, realmProvider);
  }

  public static RealmProvider provideApp(AppModule instance, RealmConfiguration realm) {
    RealmProvider app = instance.provideAppRepository(realm);
    // A null RealmProvider fails here with a NullPointerException.
    Preconditions.checkNotNullFromProvides(app);
    return app;
  }
}
