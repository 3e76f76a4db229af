/*
 * Supplies a HousePhotosPresenter: each get resolves a HouseRepository, a MenuManager2 and a
 * LocalModelSource and passes them to PresenterModule.createPhotosPresenter. The repository comes
 * before the router, unlike the factories that take the router first. Nothing is cached between
 * calls.
 */
package co.galbelor.app.injection.modules;

import co.galbelor.app.data.repository.LocalModelSource;
import co.galbelor.app.data.repository2.HouseRepository;
import co.galbelor.app.data.repository2.MenuManager2;
import co.galbelor.app.ui.house.detail.photos.HousePhotosPresenter;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PhotosPresenterFactory implements Provider {
  private final PresenterModule module;

  private final Provider<HouseRepository> repositoryProvider;

  private final Provider<MenuManager2> routerProvider;

  private final Provider<LocalModelSource> mRealmRepositoryProvider;

  public PhotosPresenterFactory(PresenterModule module, Provider<HouseRepository> repositoryProvider,
      Provider<MenuManager2> routerProvider,
      Provider<LocalModelSource> mRealmRepositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
    this.routerProvider = routerProvider;
    this.mRealmRepositoryProvider = mRealmRepositoryProvider;
  }

  @Override
  public HousePhotosPresenter get() {
    // Arguments are resolved left to right, matching the parameter order of
    // providePhotosPresenter.
    return providePhotosPresenter(module, repositoryProvider.get(), routerProvider.get(), mRealmRepositoryProvider.get());
  }

  public static HousePhotosPresenter providePhotosPresenter(PresenterModule instance,
      HouseRepository repository, MenuManager2 router, LocalModelSource mRealmRepository) {
    HousePhotosPresenter presenter = instance.createPhotosPresenter(repository, router, mRealmRepository);
    // Throws NullPointerException if the module returned null, as Dagger requires of a
    // non-nullable provides method.
    Preconditions.checkNotNullFromProvides(presenter);
    return presenter;
  }
}
