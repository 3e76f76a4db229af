/*
 * Creates each presenter and the PhotoTutorialResultHandler by calling its constructor with the
 * collaborators passed in. It holds no state, so each call returns a new object. Provider
 * factories such as AuthTermsPresenterFactory call these methods on every get after resolving the
 * arguments, and reject a null result. Presenters that navigate receive MenuManager2; data comes
 * from HouseRepository, RealisticoRepository or LocalModelSource.
 */
package co.galbelor.app.injection.modules;

import co.galbelor.app.data.repository2.LocationProvider;
import co.galbelor.app.data.repository2.CameraClient;
import co.galbelor.app.data.repository2.RealisticoRepository;
import co.galbelor.app.data.repository2.NetworkConnectivity;
import co.galbelor.app.data.repository2.MenuManager2;
import co.galbelor.app.data.repository2.HouseRepository;
import co.galbelor.app.data.repository.LocalModelSource;
import co.galbelor.app.ui.authterms.AuthTermsPresenter;
import co.galbelor.app.ui.floorpicker.FloorPickerPresenter;
import co.galbelor.app.ui.house.detail.HouseDetailTabPresenter;
import co.galbelor.app.ui.house.detail.photos.HousePhotosPresenter;
import co.galbelor.app.ui.house.detail.views.HouseDetailPresenter;
import co.galbelor.app.ui.house.list.HouseListPresenter;
import co.galbelor.app.ui.intro.IntroPresenter;
import co.galbelor.app.ui.login.LoginPresenter;
import co.galbelor.app.ui.menu.MenuPresenter;
import co.galbelor.app.ui.password.recover.PasswordRecoverPresenter;
import co.galbelor.app.ui.photo.capture.PhotoCapturePresenter;
import co.galbelor.app.ui.photo.detail.DetailPresenter;
import co.galbelor.app.ui.qrcode.QRCodePresenter;
import co.galbelor.app.ui.splash.SplashPresenter;
import co.galbelor.app.ui.view.takepict.TakePictPresenter;
import co.galbelor.app.ui.photo.tutorial.PhotoTutorialResultHandler;
import co.galbelor.app.ui.webview.WebViewPresenter;

/**
 * Dagger module for presentation logic
 */
public class PresenterModule {

    /**
     * Each call returns a new instance; no presenter is reused by this module.
     */
    AuthTermsPresenter createAuthTermsPresenter(MenuManager2 router, RealisticoRepository repository) {
        return new AuthTermsPresenter(router, repository);
    }

    /**
     * Takes only the house repository and no router.
     */
    FloorPickerPresenter createFloorPickerPresenter(HouseRepository repository) {
        return new FloorPickerPresenter(repository);
    }


    /**
     * Returns HouseDetailPresenter, pairing the house repository with the LocalModelSource that
     * DataModule builds over RealmProvider.
     */
    HouseDetailPresenter createHouseDetailView(HouseRepository repository,
                                               LocalModelSource dataSource) {
        return new HouseDetailPresenter(repository, dataSource);
    }

    /**
     * Builds HouseDetailTabPresenter, which, unlike HouseDetailPresenter, takes MenuManager2.
     */
    HouseDetailTabPresenter createHouseDetailPresenter(MenuManager2 router,
                                                       HouseRepository repository) {
        return new HouseDetailTabPresenter(router, repository);
    }

    /**
     * The only presenter here given both a HouseRepository and a RealisticoRepository.
     */
    HouseListPresenter createHouseListPresenter(MenuManager2 router,
                                                HouseRepository repository,
                                                RealisticoRepository ur) {
        return new HouseListPresenter(router,repository, ur);
    }

    /**
     * Arguments pass through in the order repository, router, local source, matching
     * HousePhotosPresenter's constructor.
     */
    HousePhotosPresenter createPhotosPresenter(HouseRepository repository,
                                               MenuManager2 router,
                                               LocalModelSource mRealmRepository) {
        return new HousePhotosPresenter(repository, router, mRealmRepository);
    }

    IntroPresenter createIntroPresenter(MenuManager2 router) {
        return new IntroPresenter(router);
    }

    LoginPresenter createLoginPresenter(MenuManager2 router, RealisticoRepository repository) {
        return new LoginPresenter(router, repository);
    }

    MenuPresenter createMenuPresenter(MenuManager2 router, RealisticoRepository repository) {
        return new MenuPresenter(router, repository);
    }

    /**
     * This and the next three presenters take a single repository and no MenuManager2.
     */
    PasswordRecoverPresenter createPasswordRecoverPresenter(RealisticoRepository repository) {
        return new PasswordRecoverPresenter(repository);
    }

    PhotoCapturePresenter createPhotoCapturePresenter(HouseRepository repository) {
        return new PhotoCapturePresenter(repository);
    }

    DetailPresenter createPhotoDetailPresenter(HouseRepository repository) {
        return new DetailPresenter(repository);
    }

    QRCodePresenter createQrCodePresenter(RealisticoRepository repository) {
        return new QRCodePresenter(repository);
    }

    /**
     * Splash receives the router and RealisticoRepository, the same pair as the login, menu and
     * auth terms presenters.
     */
    SplashPresenter createSplashPresenter(MenuManager2 router, RealisticoRepository repository) {
        return new SplashPresenter(router, repository);
    }

    /**
     * Takes the most collaborators of any presenter here: connectivity, camera client, router,
     * house repository and location provider, passed on in that order.
     */
    TakePictPresenter createTakePicturePresenter(
        NetworkConnectivity connectivity,
        CameraClient cameraClient,
        MenuManager2 router,
        HouseRepository m_houseRepository,
        LocationProvider locationProvider) {
        return new TakePictPresenter(connectivity, cameraClient, router, m_houseRepository, locationProvider);
    }

    /**
     * Needs no dependencies; each call returns a new PhotoTutorialResultHandler.
     */
    PhotoTutorialResultHandler createPhotoTutorialPresenter() {
        return new PhotoTutorialResultHandler();
    }

    /**
     * Receives only RealisticoRepository and no router.
     */
    WebViewPresenter createWebViewPresenter(RealisticoRepository repository) {
        return new WebViewPresenter(repository);
    }
}
