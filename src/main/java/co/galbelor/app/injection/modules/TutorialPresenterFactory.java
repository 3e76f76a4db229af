/*
 * Builds a PhotoTutorialResultHandler through PresenterModule.createPhotoTutorialPresenter, which
 * takes no dependencies.
 */
package co.galbelor.app.injection.modules;

import co.galbelor.app.ui.photo.tutorial.PhotoTutorialResultHandler;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TutorialPresenterFactory implements Provider<PhotoTutorialResultHandler> {
  @Override
  public PhotoTutorialResultHandler get() {
    // get() always throws, so the handler comes only from the static create.
    throw new UnsupportedOperationException();
  }

  public static PhotoTutorialResultHandler create(PresenterModule instance) {
    PhotoTutorialResultHandler handler = instance.createPhotoTutorialPresenter();
    // A null handler throws a NullPointerException here.
    Preconditions.checkNotNullFromProvides(handler);
    return handler;
  }
}
