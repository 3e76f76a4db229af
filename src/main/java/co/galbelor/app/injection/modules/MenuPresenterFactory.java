/*
 * Supplies a MenuPresenter: each get resolves a MenuManager2 and a RealisticoRepository and passes
 * them to PresenterModule.createMenuPresenter through the static provide method. No instance is
 * kept, so every get yields whatever the module returns.
 */
package co.galbelor.app.injection.modules;

import co.galbelor.app.data.repository2.MenuManager2;
import co.galbelor.app.data.repository2.RealisticoRepository;
import co.galbelor.app.ui.menu.MenuPresenter;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MenuPresenterFactory implements Provider {
  private final PresenterModule module;

  private final Provider<MenuManager2> routerProvider;

  private final Provider<RealisticoRepository> repositoryProvider;

  public MenuPresenterFactory(PresenterModule module, Provider<MenuManager2> routerProvider,
      Provider<RealisticoRepository> repositoryProvider) {
    this.module = module;
    this.routerProvider = routerProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public MenuPresenter get() {
    return provideMenuPresenter(module, routerProvider.get(), repositoryProvider.get());
  }

  public static MenuPresenter provideMenuPresenter(PresenterModule instance, MenuManager2 router,
      RealisticoRepository repository) {
    MenuPresenter presenter = instance.createMenuPresenter(router, repository);
    // Throws NullPointerException if the module returned null, as Dagger requires of a
    // non-nullable provides method.
    Preconditions.checkNotNullFromProvides(presenter);
    return presenter;
  }
}
