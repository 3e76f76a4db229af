/*
 * Declares one members-injection method per UI fragment, so each screen can have its fields filled
 * by passing itself to inject. Java chooses the overload by the argument's compile-time type. A
 * call compiles only when that type is one of the listed fragments or a subclass of one, and for a
 * subclass the overload of the listed type is the one used. A fragment type with no listed type in
 * its hierarchy cannot be passed here. The order of the declarations has no effect.
 */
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

public interface UiInjector {

    /**
     * final on an interface parameter is not part of the signature, so implementations may leave
     * it out.
     */
    void inject(final PhotoTutorialFragment fragment);

    void inject(final ViewCategoryFragment fragment);

    void inject(final TermsFragment fragment);

    /**
     * The house-creation steps 0, 1 and 2 are distinct types, each with its own overload, so
     * injecting one step never touches another step's fields.
     */
    void inject(final HouseCreationStep1Fragment fragment);

    void inject(final SyncFragment fragment);

    void inject(final TakePictFragment fragment);

    /**
     * DialogFragment here is the class from co.galbelor.app.ui.dialog, not a platform class of the
     * same name. BottomDialogFragment is a separate type and has its own method.
     */
    void inject(final DialogFragment fragment);

    void inject(final PasswordRecoverFragment fragment);

    void inject(final HouseCreationStep0Fragment fragment);

    void inject(final FloorPickerFragment fragment);

    void inject(final FloorAddFragment fragment);

    /**
     * If BottomDialogFragment is also a subtype of the dialog package's DialogFragment, a call
     * with a BottomDialogFragment argument still resolves here, because Java picks the most
     * specific applicable overload.
     */
    void inject(final BottomDialogFragment fragment);

    void inject(final LoginFragment fragment);

    void inject(final HouseDetailTabFragment fragment);

    void inject(final AuthTermsFragment fragment);

    /**
     * HouseDetailTabFragment, HouseDetailFragment and HousePhotosFragment each have their own
     * method, so a tab host and the pages inside it are injected by separate calls.
     */
    void inject(final HouseDetailFragment fragment);

    void inject(final View360Fragment fragment);

    void inject(final WebViewFragment fragment);

    void inject(final StartViewSelectionFragment fragment);

    void inject(final CategoryFragment fragment);

    void inject(final HousePhotosFragment fragment);

    void inject(final IntroFragment fragment);

    void inject(final SplashFragment fragment);

    void inject(final AboutFragment fragment);

    void inject(final QRCodeFragment fragment);

    void inject(final MenuFragment fragment);

    void inject(final HouseListFragment fragment);

    /**
     * The recover and confirm password screens are separate types; each must pass itself to its
     * own overload.
     */
    void inject(final PasswordRecoverConfirmFragment fragment);

    void inject(final PhotoDetailFragment fragment);

    void inject(final RegistrationFragment fragment);

    void inject(final ViewNameFragment fragment);

    /**
     * This MapFragment is the one from co.galbelor.app.ui.house.create.map.
     */
    void inject(final MapFragment fragment);

    void inject(final SignUpFragment fragment);

    void inject(final HouseCreationStep2Fragment fragment);

    /**
     * Photo capture, tutorial and detail screens likewise each have their own overload.
     */
    void inject(final PhotoCaptureFragment fragment);

}
