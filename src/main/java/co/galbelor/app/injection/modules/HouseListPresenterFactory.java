/*
 * Supplies a HouseListPresenter: each get resolves a MenuManager2, a HouseRepository and a
 * RealisticoRepository from three providers and passes them, in that order, to
 * PresenterModule.createHouseListPresenter. Nothing is cached, so every get yields what the module
 * returns.
 */
package co.galbelor.app.injection.modules;

import co.galbelor.app.data.repository2.HouseRepository;
import co.galbelor.app.data.repository2.MenuManager2;
import co.galbelor.app.data.repository2.RealisticoRepository;
import co.galbelor.app.ui.house.list.HouseListPresenter;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HouseListPresenterFactory implements Provider {
  private final PresenterModule module;

  private final Provider<MenuManager2> routerProvider;

  private final Provider<HouseRepository> repositoryProvider;

  private final Provider<RealisticoRepository> urProvider;

  public HouseListPresenterFactory(PresenterModule module, Provider<MenuManager2> routerProvider,
      Provider<HouseRepository> repositoryProvider, Provider<RealisticoRepository> urProvider) {
    this.module = module;
    this.routerProvider = routerProvider;
    this.repositoryProvider = repositoryProvider;
    this.urProvider = urProvider;
  }

  @Override
  public HouseListPresenter get() {
    // Arguments are resolved left to right, so the router provider runs before the two repository
    // providers.
    return provideHouseListPresenter(module, routerProvider.get(), repositoryProvider.get(), urProvider.get());
  }

  public static HouseListPresenter provideHouseListPresenter(PresenterModule instance,
      MenuManager2 router, HouseRepository repository, RealisticoRepository ur) {
    HouseListPresenter presenter = instance.createHouseListPresenter(router, repository, ur);
    // Throws NullPointerException if the module returned null, as Dagger requires of a
    // non-nullable provides method.
    Preconditions.checkNotNullFromProvides(presenter);
    return presenter;
  }
}
