package co.galbelor.app.injection.modules;

import co.galbelor.app.data.repository.LocalModelSource;
import co.galbelor.app.data.repository2.HouseRepository;
import co.galbelor.app.data.repository2.MenuManager2;
import co.galbelor.app.ui.house.detail.photos.HousePhotosPresenter;

import e.a.c;

import i.a.a;

/**
 * Repository comes before router, matching createPhotosPresenter. Swapping the providers would not
 * compile, but the order must follow the module.
 */
public final class PhotosPresenterFactory implements a {
  private final PresenterModule module;

  private final a<HouseRepository> repositoryProvider;

  private final a<MenuManager2> routerProvider;

  private final a<LocalModelSource> mRealmRepositoryProvider;

  public PhotosPresenterFactory(PresenterModule module, a<HouseRepository> repositoryProvider,
      a<MenuManager2> routerProvider,
      a<LocalModelSource> mRealmRepositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
    this.routerProvider = routerProvider;
    this.mRealmRepositoryProvider = mRealmRepositoryProvider;
  }

  @Override
  public HousePhotosPresenter get() {
    return providePhotosPresenter(module, repositoryProvider.get(), routerProvider.get(), mRealmRepositoryProvider.get());
  }

  /**
   * Static form, usable without a factory instance.
   */
  public static HousePhotosPresenter providePhotosPresenter(PresenterModule instance,
      HouseRepository repository, MenuManager2 router, LocalModelSource mRealmRepository) {
    HousePhotosPresenter presenter = instance.createPhotosPresenter(repository, router, mRealmRepository);
    c.f(presenter);
    return presenter;
  }
}
