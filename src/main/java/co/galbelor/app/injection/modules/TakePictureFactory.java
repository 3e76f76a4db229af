/*
 * Builds a TakePictPresenter from a NetworkConnectivity, a CameraClient, a MenuManager2, a
 * HouseRepository and a LocationProvider through PresenterModule.createTakePicturePresenter.
 */
package co.galbelor.app.injection.modules;

import co.galbelor.app.data.repository2.CameraClient;
import co.galbelor.app.data.repository2.LocationProvider;
import co.galbelor.app.data.repository2.MenuManager2;
import co.galbelor.app.data.repository2.NetworkConnectivity;
import co.galbelor.app.data.repository2.HouseRepository;

import co.galbelor.app.ui.view.takepict.TakePictPresenter;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TakePictureFactory implements Provider<TakePictPresenter> {
  @Override
  public TakePictPresenter get() {
    // get() always throws, so callers must use the static create.
    throw new UnsupportedOperationException();
  }

  public static TakePictPresenter create(PresenterModule instance,
      NetworkConnectivity networkConnectivity, CameraClient cameraClient, MenuManager2 storage,
      HouseRepository houseRepository, LocationProvider clientHolder) {
    // Arguments are forwarded in the module method's order: storage is the MenuManager2, and
    // clientHolder is the LocationProvider.
    TakePictPresenter presenter = instance.createTakePicturePresenter(networkConnectivity, cameraClient, storage, houseRepository, clientHolder);
    Preconditions.checkNotNullFromProvides(presenter);
    return presenter;
  }
}
