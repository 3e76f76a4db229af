package co.galbelor.app.di.component;

import co.galbelor.app.ui.about.AboutFragment;
import co.galbelor.app.ui.authterms.AuthTermsFragment;
import co.galbelor.app.ui.category.CategoryFragment;
import co.galbelor.app.ui.dialog.DialogFragment;
import co.galbelor.app.ui.dialog.bottom.BottomDialogFragment;
import co.galbelor.app.ui.flooradd.FloorAddFragment;
import co.galbelor.app.ui.floorpicker.FloorPickerFragment;
import co.galbelor.app.ui.house.create.map.MapFragment;
import co.galbelor.app.ui.house.create.step0.HouseCreationStep0Fragment;
import co.galbelor.app.ui.house.create.step1.HouseCreationStep1Fragment;
import co.galbelor.app.ui.house.create.step2.HouseCreationStep2Fragment;
import co.galbelor.app.ui.house.detail.HouseDetailTabFragment;
import co.galbelor.app.ui.house.detail.photos.HousePhotosFragment;
import co.galbelor.app.ui.house.detail.views.HouseDetailFragment;
import co.galbelor.app.ui.house.list.HouseListFragment;
import co.galbelor.app.ui.house.startView.StartViewSelectionFragment;
import co.galbelor.app.ui.intro.IntroFragment;
import co.galbelor.app.ui.login.LoginFragment;
import co.galbelor.app.ui.menu.MenuFragment;
import co.galbelor.app.ui.password.confirm.PasswordRecoverConfirmFragment;
import co.galbelor.app.ui.password.recover.PasswordRecoverFragment;
import co.galbelor.app.ui.photo.capture.PhotoCaptureFragment;
import co.galbelor.app.ui.photo.detail.PhotoDetailFragment;
import co.galbelor.app.ui.photo.tutorial.PhotoTutorialFragment;
import co.galbelor.app.ui.qrcode.QRCodeFragment;
import co.galbelor.app.ui.registration.RegistrationFragment;
import co.galbelor.app.ui.signup.SignUpFragment;
import co.galbelor.app.ui.splash.SplashFragment;
import co.galbelor.app.ui.sync.SyncFragment;
import co.galbelor.app.ui.terms.TermsFragment;
import co.galbelor.app.ui.view.category.ViewCategoryFragment;
import co.galbelor.app.ui.view.name.ViewNameFragment;
import co.galbelor.app.ui.view.takepict.TakePictFragment;
import co.galbelor.app.ui.view360.View360Fragment;
import co.galbelor.app.ui.webview.WebViewFragment;

/**
 * One members-injection method per fragment class, each taking the fragment to fill. The parameter
 * is the concrete class, so a new fragment type needs its own method here before it can be
 * injected.
 */
public interface UiInjector {

    void injectPhotoTutorial(final PhotoTutorialFragment fragment);

    void injectViewCategory(final ViewCategoryFragment fragment);

    void injectTerms(final TermsFragment fragment);

    void injectHouseCreationStep1(final HouseCreationStep1Fragment fragment);

    void injectSync(final SyncFragment fragment);

    void injectTakePict(final TakePictFragment fragment);

    /**
     * DialogFragment here is the class from co.galbelor.app.ui.dialog, not a platform class of the
     * same name. BottomDialogFragment is a separate type and has its own method.
     */
    void injectDialog(final DialogFragment fragment);

    void injectPasswordRecover(final PasswordRecoverFragment fragment);

    /**
     * The house creation steps 0, 1 and 2 are distinct fragment classes, each with its own method.
     * None of them is reached through a shared step method.
     */
    void injectHouseCreationStep0(final HouseCreationStep0Fragment fragment);

    void injectFloorPicker(final FloorPickerFragment fragment);

    void injectFloorAdd(final FloorAddFragment fragment);

    void injectBottomDialog(final BottomDialogFragment fragment);

    void injectLogin(final LoginFragment fragment);

    void injectHouseDetailTab(final HouseDetailTabFragment fragment);

    void injectAuthTerms(final AuthTermsFragment fragment);

    void injectHouseDetail(final HouseDetailFragment fragment);

    void injectView360(final View360Fragment fragment);

    void injectWebView(final WebViewFragment fragment);

    void injectStartViewSelection(final StartViewSelectionFragment fragment);

    void injectCategory(final CategoryFragment fragment);

    void injectHousePhotos(final HousePhotosFragment fragment);

    void injectIntro(final IntroFragment fragment);

    void injectSplash(final SplashFragment fragment);

    void injectAbout(final AboutFragment fragment);

    void injectQRCode(final QRCodeFragment fragment);

    void injectMenu(final MenuFragment fragment);

    void injectHouseList(final HouseListFragment fragment);

    void injectPasswordRecoverConfirm(final PasswordRecoverConfirmFragment fragment);

    void injectPhotoDetail(final PhotoDetailFragment fragment);

    void injectRegistration(final RegistrationFragment fragment);

    void injectViewName(final ViewNameFragment fragment);

    /**
     * This MapFragment is the one from co.galbelor.app.ui.house.create.map.
     */
    void injectMap(final MapFragment fragment);

    void injectSignUp(final SignUpFragment fragment);

    void injectHouseCreationStep2(final HouseCreationStep2Fragment fragment);

    void injectPhotoCapture(final PhotoCaptureFragment fragment);

}
