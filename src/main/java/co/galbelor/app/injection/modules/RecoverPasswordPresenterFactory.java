/*
 * Builds a PasswordRecoverPresenter from a RealisticoRepository through
 * PresenterModule.createPasswordRecoverPresenter.
 */
package co.galbelor.app.injection.modules;

import co.galbelor.app.data.repository2.RealisticoRepository;

import co.galbelor.app.ui.password.recover.PasswordRecoverPresenter;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RecoverPasswordPresenterFactory implements Provider<PasswordRecoverPresenter> {
  @Override
  public PasswordRecoverPresenter get() {
    // get() always throws an UnsupportedOperationException, so the presenter is obtained only
    // through the static create below.
    throw new UnsupportedOperationException();
  }

  public static PasswordRecoverPresenter create(PresenterModule instance,
      RealisticoRepository storage) {
    PasswordRecoverPresenter presenter = instance.createPasswordRecoverPresenter(storage);
    // A null presenter throws here.
    Preconditions.checkNotNullFromProvides(presenter);
    return presenter;
  }
}
