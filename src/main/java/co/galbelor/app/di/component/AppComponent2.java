/*
 * Wires UI fragments to their presenters and shared app objects: a caller obtains a Builder
 * through builder(), supplies an AppComponent with setDependencies, and calls build(), which fills
 * in a default PresenterModule and returns this component as a UiInjector. Each public inject
 * overload hands its fragment to a private injectX method that passes three things through
 * MvpFragmentInjector in a fixed order: the presenter manager, a presenter, then the loader.
 * Presenters are built on every injection by createX helpers, either directly or through static
 * factory classes that take the stored PresenterModule. Nothing is cached here, so every getter on
 * the upstream component is called again for each fragment injected.
 */
package co.galbelor.app.di.component;

import co.galbelor.app.base.fragment.MvpFragmentInjector;
import co.galbelor.app.data.repository.LocalModelSource;
import co.galbelor.app.injection.modules.AuthTermsPresenterFactory;
import co.galbelor.app.injection.modules.CapturePresenterFactory;
import co.galbelor.app.injection.modules.DetailPresenterFactory;
import co.galbelor.app.injection.modules.FloorPickerPresenterFactory;
import co.galbelor.app.injection.modules.HouseDetailPresenterFactory;
import co.galbelor.app.injection.modules.HouseDetailViewFactory;
import co.galbelor.app.injection.modules.HouseListPresenterFactory;
import co.galbelor.app.injection.modules.IntroPresenterFactory;
import co.galbelor.app.injection.modules.LoginPresenterFactory;
import co.galbelor.app.injection.modules.MenuPresenterFactory;
import co.galbelor.app.injection.modules.PhotosPresenterFactory;
import co.galbelor.app.injection.modules.PresenterModule;
import co.galbelor.app.injection.modules.QrCodePresenterFactory;
import co.galbelor.app.injection.modules.RecoverPasswordPresenterFactory;
import co.galbelor.app.injection.modules.SplashPresenterFactory;
import co.galbelor.app.injection.modules.TakePictureFactory;
import co.galbelor.app.injection.modules.TutorialPresenterFactory;
import co.galbelor.app.injection.modules.WebViewPresenterFactory;
import co.galbelor.app.ui.about.AboutFragment;
import co.galbelor.app.ui.about.AboutPresenter;
import co.galbelor.app.ui.authterms.AuthTermsFragment;
import co.galbelor.app.ui.authterms.AuthTermsPresenter;
import co.galbelor.app.ui.category.CategoryFragment;
import co.galbelor.app.ui.category.CategoryPresenter;
import co.galbelor.app.ui.dialog.DialogFragment;
import co.galbelor.app.ui.dialog.DialogPresenter;
import co.galbelor.app.ui.dialog.bottom.BottomDialogFragment;
import co.galbelor.app.ui.dialog.bottom.BottomDialogPresenter;
import co.galbelor.app.ui.flooradd.FloorAddFragment;
import co.galbelor.app.ui.flooradd.FloorAddPresenter;
import co.galbelor.app.ui.floorpicker.FloorPickerFragment;
import co.galbelor.app.ui.floorpicker.FloorPickerPresenter;
import co.galbelor.app.ui.house.create.map.MapFragment;
import co.galbelor.app.ui.house.create.map.MapPresenter;
import co.galbelor.app.ui.house.create.step0.HouseCreationStep0Fragment;
import co.galbelor.app.ui.house.create.step0.HouseCreationStep0Presenter;
import co.galbelor.app.ui.house.create.step1.HouseCreationStep1Fragment;
import co.galbelor.app.ui.house.create.step1.HouseCreationStep1Presenter;
import co.galbelor.app.ui.house.create.step2.HouseCreationStep2Fragment;
import co.galbelor.app.ui.house.create.step2.HouseCreationStep2Presenter;
import co.galbelor.app.ui.house.detail.HouseDetailTabFragment;
import co.galbelor.app.ui.house.detail.HouseDetailTabPresenter;
import co.galbelor.app.ui.house.detail.photos.HousePhotosFragment;
import co.galbelor.app.ui.house.detail.photos.HousePhotosPresenter;
import co.galbelor.app.ui.house.detail.views.HouseDetailFragment;
import co.galbelor.app.ui.house.detail.views.HouseDetailPresenter;
import co.galbelor.app.ui.house.list.HouseListFragment;
import co.galbelor.app.ui.house.list.HouseListPresenter;
import co.galbelor.app.ui.house.startView.StartViewSelectionFragment;
import co.galbelor.app.ui.house.startView.StartViewSelectionPresenter;
import co.galbelor.app.ui.intro.IntroFragment;
import co.galbelor.app.ui.intro.IntroPresenter;
import co.galbelor.app.ui.login.LoginFragment;
import co.galbelor.app.ui.login.LoginPresenter;
import co.galbelor.app.ui.menu.MenuFragment;
import co.galbelor.app.ui.menu.MenuPresenter;
import co.galbelor.app.ui.password.confirm.PasswordRecoverConfirmFragment;
import co.galbelor.app.ui.password.confirm.PasswordRecoverConfirmPresenter;
import co.galbelor.app.ui.password.recover.PasswordRecoverFragment;
import co.galbelor.app.ui.password.recover.PasswordRecoverPresenter;
import co.galbelor.app.ui.photo.capture.PhotoCaptureFragment;
import co.galbelor.app.ui.photo.capture.PhotoCapturePresenter;
import co.galbelor.app.ui.photo.detail.DetailPresenter;
import co.galbelor.app.ui.photo.detail.PhotoDetailFragment;
import co.galbelor.app.ui.photo.tutorial.PhotoTutorialFragment;
import co.galbelor.app.ui.qrcode.QRCodeFragment;
import co.galbelor.app.ui.qrcode.QRCodePresenter;
import co.galbelor.app.ui.registration.RegistrationFragment;
import co.galbelor.app.ui.registration.RegistrationPresenter;
import co.galbelor.app.ui.signup.SignUpFragment;
import co.galbelor.app.ui.signup.SignUpPresenter;
import co.galbelor.app.ui.splash.SplashFragment;
import co.galbelor.app.ui.splash.SplashPresenter;
import co.galbelor.app.ui.sync.SyncFragment;
import co.galbelor.app.ui.sync.SyncPresenter;
import co.galbelor.app.ui.terms.TermsFragment;
import co.galbelor.app.ui.terms.TermsPresenter;
import co.galbelor.app.ui.view.category.ViewCategoryFragment;
import co.galbelor.app.ui.view.category.ViewCategoryPresenter;
import co.galbelor.app.ui.view.name.ViewNameFragment;
import co.galbelor.app.ui.view.name.ViewNamePresenter;
import co.galbelor.app.ui.view.takepict.TakePictFragment;
import co.galbelor.app.ui.view.takepict.TakePictPresenter;
import co.galbelor.app.ui.view360.View360Fragment;
import co.galbelor.app.ui.view360.View360Presenter;
import co.galbelor.app.ui.webview.WebViewFragment;
import co.galbelor.app.ui.webview.WebViewPresenter;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.internal.Preconditions;

/**
 * Dagger component that injects presenters and shared dependencies into the UI fragments.
 */
public final class AppComponent2 implements UiInjector {

  /**
   * Upstream component that supplies every shared object (view model factory, app data, data
   * helper, user data, storage, cache, settings store, repository); because each getter is called
   * per injection, whether two fragments share an instance depends on that component's scoping,
   * not on this class.
   */
  private final AppComponent dependencies;

  /**
   * Module passed as the first argument to every static presenter factory used here; presenters
   * built with a plain constructor never see it.
   */
  private final PresenterModule appModule;

  /**
   * Template followed by every injectX method: the presenter manager goes in first, then a newly
   * built presenter, then the loader, and the same instance is returned so the call can be
   * chained, though each inject overload discards it. If a dependency getter returns null,
   * checkNotNullFromComponent throws a NullPointerException at that step, and the setters that
   * already ran stay applied to the fragment.
   */
  @CanIgnoreReturnValue
  private View360Fragment injectView360Fragment(View360Fragment instance) {
    // The view model factory is fetched and null-checked again on every injection rather than held
    // in a field, so the upstream component decides whether fragments share it.
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    // A new View360Presenter is created for each call, so injecting the same fragment twice
    // replaces its presenter with a different instance.
    MvpFragmentInjector.setPresenter(instance, createView360Presenter());
    // The loader is the same AppData object that createSessionStore wraps in a LocalModelSource,
    // so the fragment and the session-store-backed presenters read through one source when the
    // upstream component returns a single instance.
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  /**
   * Same three-step sequence as the 360 view; the presenter is built from storage alone.
   */
  @CanIgnoreReturnValue
  private ViewCategoryFragment injectViewCategoryFragment(ViewCategoryFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    MvpFragmentInjector.setPresenter(instance, createViewCategoryPresenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  @CanIgnoreReturnValue
  private ViewNameFragment injectViewNameFragment(ViewNameFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    MvpFragmentInjector.setPresenter(instance, createViewNamePresenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  /**
   * The web view presenter comes from a factory that receives the module and the user data, so
   * this fragment is tied to user session state while the other view fragments above use storage
   * only.
   */
  @CanIgnoreReturnValue
  private WebViewFragment injectWebViewFragment(WebViewFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    MvpFragmentInjector.setPresenter(instance, createWebViewPresenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  /**
   * Delegates to IntroPresenterFactory with the module and the data helper; the data helper is the
   * only upstream object the intro screen receives.
   */
  private IntroPresenter createIntroPresenter() {
    return IntroPresenterFactory.provideIntroPresenter(
        appModule, Preconditions.checkNotNullFromComponent(dependencies.getDataHelper()));
  }

  /**
   * Arguments reach the factory in a fixed order, data helper then user data; swapping them would
   * only compile if both parameters accept the same type, so the order matters when the factory
   * signature changes.
   */
  private LoginPresenter createLoginPresenter() {
    return LoginPresenterFactory.provideLoginPresenter(appModule,
        Preconditions.checkNotNullFromComponent(dependencies.getDataHelper()),
        Preconditions.checkNotNullFromComponent(dependencies.getUserData())
    );
  }

  /**
   * Built with a direct constructor, so PresenterModule plays no part; the map screen gets user
   * data together with the cache, which it shares with the house creation step 0 presenter and the
   * picture presenter.
   */
  private MapPresenter createMapPresenter() {
    return new MapPresenter(
        Preconditions.checkNotNullFromComponent(dependencies.getUserData()),
        Preconditions.checkNotNullFromComponent(dependencies.getCache())
    );
  }

  private MenuPresenter createMenuPresenter() {
    return MenuPresenterFactory.provideMenuPresenter(appModule,
        Preconditions.checkNotNullFromComponent(dependencies.getDataHelper()),
        Preconditions.checkNotNullFromComponent(dependencies.getUserData())
    );
  }

  /**
   * The confirmation step of password recovery depends on user data alone and skips the factory
   * path used by the recovery screen itself.
   */
  private PasswordRecoverConfirmPresenter createPasswordRecoverConfirmPresenter() {
    return new PasswordRecoverConfirmPresenter(
        Preconditions.checkNotNullFromComponent(dependencies.getUserData())
    );
  }

  /**
   * Auth terms reuse the login pairing of data helper and user data through its own factory.
   */
  private AuthTermsPresenter createAuthTermsPresenter() {
    return AuthTermsPresenterFactory.provideAuthTermsPresenter(appModule,
        Preconditions.checkNotNullFromComponent(dependencies.getDataHelper()),
        Preconditions.checkNotNullFromComponent(dependencies.getUserData())
    );
  }

  /**
   * Uses a factory method named create rather than a provideX method; both styles appear in this
   * class and are called the same way, with the module first.
   */
  private PasswordRecoverPresenter createPasswordRecoverPresenter() {
    return RecoverPasswordPresenterFactory.create(
        appModule,
        Preconditions.checkNotNullFromComponent(dependencies.getUserData())
    );
  }

  /**
   * Only public way to start building the component; setDependencies must be called on the
   * returned builder before build(), or build() throws.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Photo capture draws only on storage, passed through CapturePresenterFactory together with the
   * module.
   */
  private PhotoCapturePresenter createPhotoCapturePresenter() {
    return CapturePresenterFactory.create(appModule,
        Preconditions.checkNotNullFromComponent(dependencies.getStorage())
    );
  }

  /**
   * Category, floor add, the three view screens, the step 1 and step 2 creation screens, start
   * view selection and sync all follow this pattern of a direct constructor taking storage as the
   * only argument.
   */
  private CategoryPresenter createCategoryPresenter() {
    return new CategoryPresenter(
        Preconditions.checkNotNullFromComponent(dependencies.getStorage())
    );
  }

  /**
   * The fragment type is PhotoDetailFragment but the presenter type is DetailPresenter from the
   * photo detail package; DetailPresenterFactory builds it from the module and storage.
   */
  private DetailPresenter createPhotoDetailPresenter() {
    return DetailPresenterFactory.create(
        appModule,
        Preconditions.checkNotNullFromComponent(dependencies.getStorage())
    );
  }

  private FloorAddPresenter createFloorAddPresenter() {
    return new FloorAddPresenter(
        Preconditions.checkNotNullFromComponent(dependencies.getStorage())
    );
  }

  /**
   * The QR code screen receives user data, not storage, through its factory.
   */
  private QRCodePresenter createQrCodePresenter() {
    return QrCodePresenterFactory.create(appModule,
        Preconditions.checkNotNullFromComponent(dependencies.getUserData())
    );
  }

  /**
   * Floor picking goes through a factory, while the floor add screen below builds its presenter
   * directly, even though both take only storage.
   */
  private FloorPickerPresenter createFloorPickerPresenter() {
    return FloorPickerPresenterFactory.provideFloorPickerPresenter(appModule,
        Preconditions.checkNotNullFromComponent(dependencies.getStorage())
    );
  }

  /**
   * Builds a new LocalModelSource around AppData on every call; the house detail presenter and the
   * house photos presenter are its two callers, and each receives its own instance rather than a
   * shared one.
   */
  private LocalModelSource createSessionStore() {
    return new LocalModelSource(
        Preconditions.checkNotNullFromComponent(dependencies.getAppData())
    );
  }

  /**
   * Takes four upstream objects, in the order data helper, user data, storage, cache, which is
   * more than any other directly constructed presenter here; all four are null-checked before the
   * constructor runs, so any null stops construction before the presenter exists.
   */
  private HouseCreationStep0Presenter createHouseCreationStep0Presenter() {
    return new HouseCreationStep0Presenter(
        Preconditions.checkNotNullFromComponent(dependencies.getDataHelper()),
        Preconditions.checkNotNullFromComponent(dependencies.getUserData()),
        Preconditions.checkNotNullFromComponent(dependencies.getStorage()),
        Preconditions.checkNotNullFromComponent(dependencies.getCache())
    );
  }

  /**
   * Registration and sign up each get a separate presenter built from user data alone.
   */
  private RegistrationPresenter createRegistrationPresenter() {
    return new RegistrationPresenter(
        Preconditions.checkNotNullFromComponent(dependencies.getUserData())
    );
  }

  private HouseCreationStep1Presenter createHouseCreationStep1Presenter() {
    return new HouseCreationStep1Presenter(
        Preconditions.checkNotNullFromComponent(dependencies.getStorage())
    );
  }

  private SignUpPresenter createSignUpPresenter() {
    return new SignUpPresenter(
        Preconditions.checkNotNullFromComponent(dependencies.getUserData())
    );
  }

  /**
   * Step 2 of house creation mirrors step 1, with storage as its only input; steps 0, 1 and 2 do
   * not share a presenter instance.
   */
  private HouseCreationStep2Presenter createHouseCreationStep2Presenter() {
    return new HouseCreationStep2Presenter(
        Preconditions.checkNotNullFromComponent(dependencies.getStorage())
    );
  }

  /**
   * The splash presenter is built by SplashPresenterFactory from the module, the data helper and
   * user data, the same trio used for login and the menu.
   */
  private SplashPresenter createSplashPresenter() {
    return SplashPresenterFactory.create(appModule,
        Preconditions.checkNotNullFromComponent(dependencies.getDataHelper()),
        Preconditions.checkNotNullFromComponent(dependencies.getUserData())
    );
  }

  /**
   * The detail view presenter is produced by HouseDetailViewFactory, while
   * HouseDetailPresenterFactory feeds the tab presenter further down; keep this pairing in mind
   * when changing either factory. It receives storage and a fresh session store.
   */
  private HouseDetailPresenter createHouseDetailPresenter() {
    return HouseDetailViewFactory.provideHouseDetailView(appModule,
        Preconditions.checkNotNullFromComponent(dependencies.getStorage()),
        createSessionStore()
    );
  }

  /**
   * Start view selection receives storage only, through a direct constructor.
   */
  private StartViewSelectionPresenter createStartViewPresenter() {

    return new StartViewSelectionPresenter(
        Preconditions.checkNotNullFromComponent(dependencies.getStorage())
    );
  }

  /**
   * Produces a HouseDetailTabPresenter from the data helper and storage, in that order, without
   * any session store.
   */
  private HouseDetailTabPresenter createHouseDetailTabPresenter() {

    return HouseDetailPresenterFactory.provideHouseDetailPresenter(appModule,
        Preconditions.checkNotNullFromComponent(dependencies.getDataHelper()),
        Preconditions.checkNotNullFromComponent(dependencies.getStorage())
    );
  }

  /**
   * The sync presenter is built directly from storage; like the rest, it is recreated for every
   * SyncFragment injection.
   */
  private SyncPresenter createSyncPresenter() {

    return new SyncPresenter(
        Preconditions.checkNotNullFromComponent(dependencies.getStorage())
    );
  }

  /**
   * The house list combines data helper, storage and user data, so a null from any of the three
   * getters fails the list screen's injection.
   */
  private HouseListPresenter createHouseListPresenter() {

    return HouseListPresenterFactory.provideHouseListPresenter(appModule,
        Preconditions.checkNotNullFromComponent(dependencies.getDataHelper()),
        Preconditions.checkNotNullFromComponent(dependencies.getStorage()),
        Preconditions.checkNotNullFromComponent(dependencies.getUserData())
    );
  }

  /**
   * The widest dependency set in the class: after the module come the settings store, the
   * repository, the data helper, storage and the cache, in exactly this order as the factory's
   * parameter order requires; the settings store and repository are requested nowhere else here.
   */
  private TakePictPresenter createTakePictPresenter() {

    return TakePictureFactory.create(appModule,
        Preconditions.checkNotNullFromComponent(dependencies.getSettingsStore()),
        Preconditions.checkNotNullFromComponent(dependencies.getRepository()),
        Preconditions.checkNotNullFromComponent(dependencies.getDataHelper()),
        Preconditions.checkNotNullFromComponent(dependencies.getStorage()),
        Preconditions.checkNotNullFromComponent(dependencies.getCache())
    );
  }

  /**
   * Argument order here is storage then data helper, the reverse of the tab presenter, followed by
   * a newly built session store that is not shared with the house detail presenter.
   */
  private HousePhotosPresenter createHousePhotosPresenter() {
    return PhotosPresenterFactory.providePhotosPresenter(appModule,
        Preconditions.checkNotNullFromComponent(dependencies.getStorage()),
        Preconditions.checkNotNullFromComponent(dependencies.getDataHelper()),
        createSessionStore()
    );
  }

  /**
   * Built with storage only; called from injectView360Fragment on each injection.
   */
  private View360Presenter createView360Presenter() {
    return new View360Presenter(
        Preconditions.checkNotNullFromComponent(dependencies.getStorage())
    );
  }

  /**
   * About, dialog, bottom dialog and terms construct their presenters inline with no arguments, so
   * their injection still null-checks the view model factory and app data even though the
   * presenter needs neither.
   */
  @CanIgnoreReturnValue
  private AboutFragment injectAboutFragment(AboutFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    // No create helper exists for this presenter; it is instantiated on the spot and has no
    // upstream inputs.
    MvpFragmentInjector.setPresenter(instance, new AboutPresenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  private ViewCategoryPresenter createViewCategoryPresenter() {
    return new ViewCategoryPresenter(
        Preconditions.checkNotNullFromComponent(dependencies.getStorage())
    );
  }

  @CanIgnoreReturnValue
  private AuthTermsFragment injectAuthTermsFragment(AuthTermsFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    // The auth terms presenter is the only one of these fragment presenters that combines the data
    // helper and user data without touching storage besides login, menu and splash.
    MvpFragmentInjector.setPresenter(instance, createAuthTermsPresenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  private ViewNamePresenter createViewNamePresenter() {
    return new ViewNamePresenter(
        Preconditions.checkNotNullFromComponent(dependencies.getStorage())
    );
  }

  @CanIgnoreReturnValue
  private BottomDialogFragment injectBottomDialogFragment(BottomDialogFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    // Inline construction like the about screen; this bottom dialog's presenter is independent of
    // the regular dialog's.
    MvpFragmentInjector.setPresenter(instance, new BottomDialogPresenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  private WebViewPresenter createWebViewPresenter() {
    return WebViewPresenterFactory.create(appModule,
        Preconditions.checkNotNullFromComponent(dependencies.getUserData())
    );
  }

  @CanIgnoreReturnValue
  private CategoryFragment injectCategoryFragment(CategoryFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    MvpFragmentInjector.setPresenter(instance, createCategoryPresenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  @CanIgnoreReturnValue
  private DialogFragment injectDialogFragment(DialogFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    // DialogFragment here is the app's own type from its dialog package, as the import shows, and
    // its presenter is created inline.
    MvpFragmentInjector.setPresenter(instance, new DialogPresenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  @CanIgnoreReturnValue
  private FloorAddFragment injectFloorAddFragment(FloorAddFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    MvpFragmentInjector.setPresenter(instance, createFloorAddPresenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  @CanIgnoreReturnValue
  private FloorPickerFragment injectFloorPickerFragment(FloorPickerFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    // Floor picker injection follows the standard three steps, with the presenter coming from its
    // factory.
    MvpFragmentInjector.setPresenter(instance, createFloorPickerPresenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  /**
   * Each house creation step gets its own fragment injector and its own presenter type, so any
   * state handed between steps travels through the shared upstream objects rather than through a
   * shared presenter.
   */
  @CanIgnoreReturnValue
  private HouseCreationStep0Fragment injectHouseCreationStep0Fragment(
      HouseCreationStep0Fragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    MvpFragmentInjector.setPresenter(instance, createHouseCreationStep0Presenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  @CanIgnoreReturnValue
  private HouseCreationStep1Fragment injectHouseCreationStep1Fragment(
      HouseCreationStep1Fragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    MvpFragmentInjector.setPresenter(instance, createHouseCreationStep1Presenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  @CanIgnoreReturnValue
  private HouseCreationStep2Fragment injectHouseCreationStep2Fragment(
      HouseCreationStep2Fragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    MvpFragmentInjector.setPresenter(instance, createHouseCreationStep2Presenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  @CanIgnoreReturnValue
  private HouseDetailFragment injectHouseDetailFragment(HouseDetailFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    // The detail fragment's presenter carries its own LocalModelSource, created during this call.
    MvpFragmentInjector.setPresenter(instance, createHouseDetailPresenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  @CanIgnoreReturnValue
  private HouseDetailTabFragment injectHouseDetailTabFragment(HouseDetailTabFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    // The tab fragment and the detail fragment are injected separately and do not share a
    // presenter instance.
    MvpFragmentInjector.setPresenter(instance, createHouseDetailTabPresenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  @CanIgnoreReturnValue
  private HouseListFragment injectHouseListFragment(HouseListFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    MvpFragmentInjector.setPresenter(instance, createHouseListPresenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  @CanIgnoreReturnValue
  private HousePhotosFragment injectHousePhotosFragment(HousePhotosFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    // The photos presenter is built with a new session store each time this fragment is injected.
    MvpFragmentInjector.setPresenter(instance, createHousePhotosPresenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  @CanIgnoreReturnValue
  private IntroFragment injectIntroFragment(IntroFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    MvpFragmentInjector.setPresenter(instance, createIntroPresenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  @CanIgnoreReturnValue
  private LoginFragment injectLoginFragment(LoginFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    MvpFragmentInjector.setPresenter(instance, createLoginPresenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  @CanIgnoreReturnValue
  private MapFragment injectMapFragment(MapFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    // The map presenter needs no module, so this injection never touches the stored
    // PresenterModule.
    MvpFragmentInjector.setPresenter(instance, createMapPresenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  @CanIgnoreReturnValue
  private MenuFragment injectMenuFragment(MenuFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    MvpFragmentInjector.setPresenter(instance, createMenuPresenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  @CanIgnoreReturnValue
  private PasswordRecoverConfirmFragment injectPasswordRecoverConfirmFragment(
      PasswordRecoverConfirmFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    MvpFragmentInjector.setPresenter(instance, createPasswordRecoverConfirmPresenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  @CanIgnoreReturnValue
  private PasswordRecoverFragment injectPasswordRecoverFragment(
      PasswordRecoverFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    MvpFragmentInjector.setPresenter(instance, createPasswordRecoverPresenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  @CanIgnoreReturnValue
  private PhotoCaptureFragment injectPhotoCaptureFragment(PhotoCaptureFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    MvpFragmentInjector.setPresenter(instance, createPhotoCapturePresenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  @CanIgnoreReturnValue
  private PhotoDetailFragment injectPhotoDetailFragment(PhotoDetailFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    MvpFragmentInjector.setPresenter(instance, createPhotoDetailPresenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  @CanIgnoreReturnValue
  private PhotoTutorialFragment injectPhotoTutorialFragment(PhotoTutorialFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    // The tutorial presenter is the only one built from the module alone, with no upstream
    // dependency; no create helper wraps it.
    MvpFragmentInjector.setPresenter(instance,
        TutorialPresenterFactory.create(appModule)
    );
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  @CanIgnoreReturnValue
  private QRCodeFragment injectQrCodeFragment(QRCodeFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    MvpFragmentInjector.setPresenter(instance, createQrCodePresenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  @CanIgnoreReturnValue
  private RegistrationFragment injectRegistrationFragment(RegistrationFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    MvpFragmentInjector.setPresenter(instance, createRegistrationPresenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  @CanIgnoreReturnValue
  private SignUpFragment injectSignUpFragment(SignUpFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    MvpFragmentInjector.setPresenter(instance, createSignUpPresenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  @CanIgnoreReturnValue
  private SplashFragment injectSplashFragment(SplashFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    MvpFragmentInjector.setPresenter(instance, createSplashPresenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  @CanIgnoreReturnValue
  private StartViewSelectionFragment injectStartViewSelectionFragment(
      StartViewSelectionFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    // Start view selection uses createStartViewPresenter, whose name is shorter than the
    // fragment's but builds the matching presenter type.
    MvpFragmentInjector.setPresenter(instance, createStartViewPresenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  @CanIgnoreReturnValue
  private SyncFragment injectSyncFragment(SyncFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    MvpFragmentInjector.setPresenter(instance, createSyncPresenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  @CanIgnoreReturnValue
  private TakePictFragment injectTakePictFragment(TakePictFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    // This injection performs the largest number of upstream lookups in the class, seven in total
    // when the manager and loader are counted.
    MvpFragmentInjector.setPresenter(instance, createTakePictPresenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  @CanIgnoreReturnValue
  private TermsFragment injectTermsFragment(TermsFragment instance) {
    MvpFragmentInjector.setPresenterManager(
        instance, Preconditions.checkNotNullFromComponent(dependencies.getViewModelFactory()));
    // The terms screen's presenter takes no arguments, unlike the auth terms screen, which is
    // built through a factory.
    MvpFragmentInjector.setPresenter(instance, new TermsPresenter());
    MvpFragmentInjector.setLoader(instance, Preconditions.checkNotNullFromComponent(dependencies.getAppData()));
    return instance;
  }

  /**
   * Stores both references without checks; setDependencies and build() are the points that reject
   * a null upstream component, and build() guarantees the module is non-null.
   */
  private AppComponent2(PresenterModule appModule, AppComponent dependencies) {
    this.dependencies = dependencies;
    this.appModule = appModule;
  }

  /**
   * Collects the constructor inputs; one builder can call build() more than once, and each call
   * returns a separate component.
   */
  public static final class Builder {

    /**
     * The builder has no setter for this field, so it is always null until build() assigns a new
     * PresenterModule.
     */
    private PresenterModule appModule;
    /**
     * Must be set through setDependencies before build(), which checks it.
     */
    private AppComponent dependencies;

    /**
     * checkNotNull throws a NullPointerException right away on a null argument, so a missing
     * upstream component is caught here rather than at first injection; a second call replaces the
     * earlier value.
     */
    public Builder setDependencies(AppComponent dependencies) {
      this.dependencies = Preconditions.checkNotNull(dependencies);
      return this;
    }

    /**
     * The returned value is typed as UiInjector, so callers see only the inject overloads and not
     * the concrete component.
     */
    public UiInjector build() {
      // Because the module field starts null and has no setter, this branch runs on the first
      // build; later builds on the same builder reuse that module.
      if (appModule == null) {
        this.appModule = new PresenterModule();
      }
      // Throws IllegalStateException naming AppComponent when setDependencies was never called.
      Preconditions.checkBuilderRequirement(dependencies, AppComponent.class);
      return new AppComponent2(appModule, dependencies);
    }

    /**
     * Private so the builder can only be obtained through the static builder() method.
     */
    private Builder() {
    }
  }

  /**
   * Public UiInjector entry points begin here; Java picks the overload from the argument's
   * compile-time type, so a fragment held in a variable of another type will not reach these
   * methods.
   */
  @Override
  public void inject(PhotoTutorialFragment photoTutorialFragment) {
    injectPhotoTutorialFragment(photoTutorialFragment);
  }

  /**
   * Each overload calls its injectX method and drops the returned fragment, which is why those
   * methods are marked as allowing the return value to be ignored.
   */
  @Override
  public void inject(ViewCategoryFragment viewCategoryFragment) {
    injectViewCategoryFragment(viewCategoryFragment);
  }

  @Override
  public void inject(TermsFragment termsFragment) {
    injectTermsFragment(termsFragment);
  }

  @Override
  public void inject(HouseCreationStep1Fragment houseCreationStep1Fragment) {
    injectHouseCreationStep1Fragment(houseCreationStep1Fragment);
  }

  @Override
  public void inject(SyncFragment syncFragment) {
    injectSyncFragment(syncFragment);
  }

  @Override
  public void inject(TakePictFragment takePictFragment) {
    injectTakePictFragment(takePictFragment);
  }

  /**
   * Routes the app's own dialog fragment type; the presenter manager and loader are still set even
   * though its presenter has no dependencies.
   */
  @Override
  public void inject(DialogFragment dialogFragment) {
    injectDialogFragment(dialogFragment);
  }

  @Override
  public void inject(PasswordRecoverFragment passwordRecoverFragment) {
    injectPasswordRecoverFragment(passwordRecoverFragment);
  }

  @Override
  public void inject(HouseCreationStep0Fragment houseCreationStep0Fragment) {
    injectHouseCreationStep0Fragment(houseCreationStep0Fragment);
  }

  @Override
  public void inject(FloorPickerFragment floorPickerFragment) {
    injectFloorPickerFragment(floorPickerFragment);
  }

  @Override
  public void inject(FloorAddFragment floorAddFragment) {
    injectFloorAddFragment(floorAddFragment);
  }

  @Override
  public void inject(BottomDialogFragment bottomDialogFragment) {
    injectBottomDialogFragment(bottomDialogFragment);
  }

  @Override
  public void inject(LoginFragment loginFragment) {
    injectLoginFragment(loginFragment);
  }

  /**
   * The tab fragment overload is distinct from the house detail overload below; the two fragments
   * receive presenters from different factories.
   */
  @Override
  public void inject(HouseDetailTabFragment houseDetailTabFragment) {
    injectHouseDetailTabFragment(houseDetailTabFragment);
  }

  @Override
  public void inject(AuthTermsFragment authTermsFragment) {
    injectAuthTermsFragment(authTermsFragment);
  }

  /**
   * House detail injection creates a session store as part of building the presenter, so each call
   * yields a new LocalModelSource.
   */
  @Override
  public void inject(HouseDetailFragment houseDetailFragment) {
    injectHouseDetailFragment(houseDetailFragment);
  }

  @Override
  public void inject(View360Fragment view360Fragment) {
    injectView360Fragment(view360Fragment);
  }

  @Override
  public void inject(WebViewFragment webViewFragment) {
    injectWebViewFragment(webViewFragment);
  }

  @Override
  public void inject(StartViewSelectionFragment startViewSelectionFragment) {
    injectStartViewSelectionFragment(startViewSelectionFragment);
  }

  @Override
  public void inject(CategoryFragment categoryFragment) {
    injectCategoryFragment(categoryFragment);
  }

  @Override
  public void inject(HousePhotosFragment housePhotosFragment) {
    injectHousePhotosFragment(housePhotosFragment);
  }

  @Override
  public void inject(IntroFragment introFragment) {
    injectIntroFragment(introFragment);
  }

  @Override
  public void inject(SplashFragment splashFragment) {
    injectSplashFragment(splashFragment);
  }

  /**
   * About injection needs only the view model factory and app data from upstream.
   */
  @Override
  public void inject(AboutFragment aboutFragment) {
    injectAboutFragment(aboutFragment);
  }

  @Override
  public void inject(QRCodeFragment qrCodeFragment) {
    injectQrCodeFragment(qrCodeFragment);
  }

  @Override
  public void inject(MenuFragment menuFragment) {
    injectMenuFragment(menuFragment);
  }

  @Override
  public void inject(HouseListFragment houseListFragment) {
    injectHouseListFragment(houseListFragment);
  }

  @Override
  public void inject(PasswordRecoverConfirmFragment passwordRecoverConfirmFragment) {
    injectPasswordRecoverConfirmFragment(passwordRecoverConfirmFragment);
  }

  /**
   * Photo detail uses DetailPresenter, built by DetailPresenterFactory from the module and
   * storage.
   */
  @Override
  public void inject(PhotoDetailFragment photoDetailFragment) {
    injectPhotoDetailFragment(photoDetailFragment);
  }

  @Override
  public void inject(RegistrationFragment registrationFragment) {
    injectRegistrationFragment(registrationFragment);
  }

  @Override
  public void inject(ViewNameFragment viewNameFragment) {
    injectViewNameFragment(viewNameFragment);
  }

  /**
   * Map injection pulls user data and cache for its presenter, plus the manager and loader.
   */
  @Override
  public void inject(MapFragment mapFragment) {
    injectMapFragment(mapFragment);
  }

  @Override
  public void inject(SignUpFragment signUpFragment) {
    injectSignUpFragment(signUpFragment);
  }

  @Override
  public void inject(HouseCreationStep2Fragment houseCreationStep2Fragment) {
    injectHouseCreationStep2Fragment(houseCreationStep2Fragment);
  }

  /**
   * The final overload routes photo capture; adding a fragment type requires a matching overload
   * here, an injectX method and, where dependencies are needed, a create helper.
   */
  @Override
  public void inject(PhotoCaptureFragment photoCaptureFragment) {
    injectPhotoCaptureFragment(photoCaptureFragment);
  }
}
