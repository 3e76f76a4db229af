/*
 * Builds a PhotoCapturePresenter from a HouseRepository through
 * PresenterModule.createPhotoCapturePresenter.
 */
package co.galbelor.app.injection.modules;

import co.galbelor.app.data.repository2.HouseRepository;

import co.galbelor.app.ui.photo.capture.PhotoCapturePresenter;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CapturePresenterFactory implements Provider<PhotoCapturePresenter> {
  @Override
  public PhotoCapturePresenter get() {
    // get() always throws, so callers must use the static create with explicit arguments.
    throw new UnsupportedOperationException();
  }

  public static PhotoCapturePresenter create(PresenterModule instance,
      HouseRepository houseRepository) {
    PhotoCapturePresenter presenter = instance.createPhotoCapturePresenter(houseRepository);
    // A null presenter throws a NullPointerException here.
    Preconditions.checkNotNullFromProvides(presenter);
    return presenter;
  }
}
