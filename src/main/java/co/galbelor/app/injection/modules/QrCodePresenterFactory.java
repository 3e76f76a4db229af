/*
 * Builds a QRCodePresenter from a RealisticoRepository through
 * PresenterModule.createQrCodePresenter.
 */
package co.galbelor.app.injection.modules;

import co.galbelor.app.data.repository2.RealisticoRepository;

import co.galbelor.app.ui.qrcode.QRCodePresenter;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class QrCodePresenterFactory implements Provider<QRCodePresenter> {
  @Override
  public QRCodePresenter get() {
    // get() always throws, so only the static create, given the module and repository, yields a
    // presenter.
    throw new UnsupportedOperationException();
  }

  public static QRCodePresenter create(PresenterModule instance, RealisticoRepository storage) {
    QRCodePresenter presenter = instance.createQrCodePresenter(storage);
    Preconditions.checkNotNullFromProvides(presenter);
    return presenter;
  }
}
