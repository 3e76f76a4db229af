package co.galbelor.app.injection.modules;

import co.galbelor.app.data.repository2.MenuManager2;
import co.galbelor.app.data.repository2.RealisticoRepository;
import co.galbelor.app.ui.authterms.AuthTermsPresenter;

import e.a.c;

import i.a.a;

/**
 * Router and repository are resolved on every get, so each call yields a new AuthTermsPresenter.
 */
public final class AuthTermsPresenterFactory implements a {
  private final PresenterModule module;

  private final a<MenuManager2> routerProvider;

  private final a<RealisticoRepository> repositoryProvider;

  public AuthTermsPresenterFactory(PresenterModule module, a<MenuManager2> routerProvider,
      a<RealisticoRepository> repositoryProvider) {
    this.module = module;
    this.routerProvider = routerProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AuthTermsPresenter get() {
    return provideAuthTermsPresenter(module, routerProvider.get(), repositoryProvider.get());
  }

  /**
   * Static form, usable without a factory instance.
   */
  public static AuthTermsPresenter provideAuthTermsPresenter(PresenterModule instance,
      MenuManager2 router, RealisticoRepository repository) {
    AuthTermsPresenter presenter = instance.createAuthTermsPresenter(router, repository);
    c.f(presenter);
    return presenter;
  }
}
