/*
 * Builds a SplashPresenter from a MenuManager2 and a RealisticoRepository through
 * PresenterModule.createSplashPresenter.
 */
package co.galbelor.app.injection.modules;

import co.galbelor.app.data.repository2.MenuManager2;

import co.galbelor.app.data.repository2.RealisticoRepository;

import co.galbelor.app.ui.splash.SplashPresenter;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SplashPresenterFactory implements Provider<SplashPresenter> {
  @Override
  public SplashPresenter get() {
    // get() always throws, so the presenter comes only from the static create, which takes the
    // module and both dependencies.
    throw new UnsupportedOperationException();
  }

  public static SplashPresenter create(PresenterModule instance, MenuManager2 manager,
      RealisticoRepository storage) {
    SplashPresenter presenter = instance.createSplashPresenter(manager, storage);
    Preconditions.checkNotNullFromProvides(presenter);
    return presenter;
  }
}
