/*
 * Builds a DetailPresenter from a HouseRepository through
 * PresenterModule.createPhotoDetailPresenter.
 */
package co.galbelor.app.injection.modules;

import co.galbelor.app.data.repository2.HouseRepository;

import co.galbelor.app.ui.photo.detail.DetailPresenter;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DetailPresenterFactory implements Provider<DetailPresenter> {
  @Override
  public DetailPresenter get() {
    // get() always throws, so the presenter is reachable only through the static create, which
    // takes the module and repository explicitly.
    throw new UnsupportedOperationException();
  }

  public static DetailPresenter create(PresenterModule instance, HouseRepository houseRepository) {
    DetailPresenter presenter = instance.createPhotoDetailPresenter(houseRepository);
    Preconditions.checkNotNullFromProvides(presenter);
    return presenter;
  }
}
