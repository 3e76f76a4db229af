/*
 * Supplies a HouseDetailTabPresenter: each get resolves a MenuManager2 and a HouseRepository from
 * their providers and passes them, router first, to PresenterModule.createHouseDetailPresenter
 * through the static provide method. No instance is kept between calls.
 */
package co.galbelor.app.injection.modules;

import co.galbelor.app.data.repository2.HouseRepository;
import co.galbelor.app.data.repository2.MenuManager2;
import co.galbelor.app.ui.house.detail.HouseDetailTabPresenter;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HouseDetailPresenterFactory implements Provider {
  private final PresenterModule module;

  private final Provider<MenuManager2> routerProvider;

  private final Provider<HouseRepository> repositoryProvider;

  public HouseDetailPresenterFactory(PresenterModule module,
      Provider<MenuManager2> routerProvider, Provider<HouseRepository> repositoryProvider) {
    this.module = module;
    this.routerProvider = routerProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public HouseDetailTabPresenter get() {
    return provideHouseDetailPresenter(module, routerProvider.get(), repositoryProvider.get());
  }

  public static HouseDetailTabPresenter provideHouseDetailPresenter(PresenterModule instance,
      MenuManager2 router, HouseRepository repository) {
    HouseDetailTabPresenter presenter = instance.createHouseDetailPresenter(router, repository);
    // A null from the module fails here with NullPointerException rather than reaching an
    // injection site.
    Preconditions.checkNotNullFromProvides(presenter);
    return presenter;
  }
}
