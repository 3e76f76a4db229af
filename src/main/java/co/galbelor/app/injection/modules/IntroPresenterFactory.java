/*
 * Supplies an IntroPresenter built by PresenterModule.createIntroPresenter from a MenuManager2
 * resolved on each get; no instance is kept between calls.
 */
package co.galbelor.app.injection.modules;

import co.galbelor.app.data.repository2.MenuManager2;
import co.galbelor.app.ui.intro.IntroPresenter;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class IntroPresenterFactory implements Provider {
  private final PresenterModule module;

  private final Provider<MenuManager2> routerProvider;

  public IntroPresenterFactory(PresenterModule module, Provider<MenuManager2> routerProvider) {
    this.module = module;
    this.routerProvider = routerProvider;
  }

  @Override
  public IntroPresenter get() {
    return provideIntroPresenter(module, routerProvider.get());
  }

  public static IntroPresenter provideIntroPresenter(PresenterModule instance, MenuManager2 router) {
    IntroPresenter presenter = instance.createIntroPresenter(router);
    // A null presenter from the module fails here with NullPointerException.
    Preconditions.checkNotNullFromProvides(presenter);
    return presenter;
  }
}
