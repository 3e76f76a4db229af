/*
 * Static helpers that open every other screen from a Fragment: each one builds an Intent through
 * the target activity's factory and starts it, usually with startActivityForResult so the result
 * comes back to that fragment's onActivityResult under a fixed request code. Several request codes
 * are shared; for example, 2001 covers most screens and 2002 covers every dialog. The section
 * screens (about, house list, terms, virtual tour) put an EXTRA_MENU_ITEM section name on the
 * intent and then finish the hosting activity, as openIntro also does, so the new screen replaces
 * the current one. The dialog helpers all end in BottomDialogActivity or DialogActivity intents.
 */
package co.galbelor.app.navigation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import co.galbelor.app.data.models.MenuItem;
import co.galbelor.app.ui.about.AboutActivity;
import co.galbelor.app.ui.authterms.AuthTermsActivity;
import co.galbelor.app.ui.category.CategoryActivity;
import co.galbelor.app.ui.category.CategoryCallback;
import co.galbelor.app.ui.dialog.DialogActivity;
import co.galbelor.app.ui.dialog.DialogCallback;
import co.galbelor.app.ui.dialog.bottom.BottomDialogActivity;
import co.galbelor.app.ui.flooradd.FloorAddActivity;
import co.galbelor.app.ui.floorpicker.FloorPickerActivity;
import co.galbelor.app.ui.house.create.map.MapActivity;
import co.galbelor.app.ui.house.create.step0.HouseCreationStep0Activity;
import co.galbelor.app.ui.house.create.step1.HouseCreationStep1Activity;
import co.galbelor.app.ui.house.create.step2.HouseCreationStep2Activity;
import co.galbelor.app.ui.house.detail.HouseDetailActivity;
import co.galbelor.app.ui.house.list.HouseListActivity;
import co.galbelor.app.ui.house.startView.StartViewSelectionActivity;
import co.galbelor.app.ui.intro.IntroActivity;
import co.galbelor.app.ui.login.LoginActivity;
import co.galbelor.app.ui.password.recover.PasswordRecoverActivity;
import co.galbelor.app.ui.photo.capture.PhotoCaptureActivity;
import co.galbelor.app.ui.photo.detail.PhotoDetailActivity;
import co.galbelor.app.ui.photo.tutorial.PhotoTutorialActivity;
import co.galbelor.app.ui.qrcode.QRCodeActivity;
import co.galbelor.app.ui.sync.SyncActivity;
import co.galbelor.app.ui.terms.TermsActivity;
import co.galbelor.app.ui.view.category.ViewCategoryActivity;
import co.galbelor.app.ui.view.name.ViewNameActivity;
import co.galbelor.app.ui.view.takepict.TakePictActivity;
import co.galbelor.app.ui.view360.View360Activity;
import co.galbelor.app.ui.webview.WebViewActivity;

import java.util.HashMap;

public class Navigator {
  /**
   * Private constructor so the class is used only through its static methods.
   */
  private Navigator() {
  }

  /**
   * requireActivity throws IllegalStateException when the fragment is not attached, so this must
   * be called while it is attached.
   */
  public static void openAbout(Fragment fragment) {
    Intent intent = AboutActivity.createIntent(fragment.requireActivity());
    intent.putExtra("EXTRA_MENU_ITEM", MenuItem.Section.ABOUT.toString());
    fragment.startActivity(intent);
    // Finishing after startActivity drops the current activity from the back stack, so Back does
    // not return to it.
    fragment.requireActivity().finish();
  }

  /**
   * Plain startActivity, so no result comes back to the fragment.
   */
  public static void openAuthTerms(Fragment fragment) {
    fragment.startActivity(AuthTermsActivity.Companion.createIntent(fragment.getActivity()));
  }

  /**
   * The callback travels inside the intent; the result uses request code 2001, like most screens
   * here.
   */
  public static void openCategory(Fragment fragment, String categoryName, CategoryCallback callback) {
    fragment.startActivityForResult(CategoryActivity.newIntent(fragment.getActivity(), categoryName, callback), 2001);
  }

  /**
   * Shares request code 2005 with openFloorPicker, so the request code alone does not tell the two
   * results apart.
   */
  public static void openFloorAdd(Fragment fragment, String houseId) {
    fragment.startActivityForResult(FloorAddActivity.createIntent(fragment.getActivity(), houseId), 2005);
  }

  public static void openFloorPicker(Fragment fragment, String houseId) {
    fragment.startActivityForResult(FloorPickerActivity.createIntent(fragment.getActivity(), houseId), 2005);
  }

  public static void openHouseCreationStep0(Fragment fragment) {
    fragment.startActivityForResult(HouseCreationStep0Activity.createIntent(fragment.getActivity()), 2001);
  }

  public static void openHouseCreationStep1(Fragment fragment) {
    fragment.startActivityForResult(HouseCreationStep1Activity.createIntent(fragment.getActivity()), 2001);
  }

  public static void openHouseCreationStep2(Fragment fragment) {
    fragment.startActivityForResult(HouseCreationStep2Activity.createIntent(fragment.getActivity()), 2001);
  }

  /**
   * Only the "FIRST_TAB_OPEN" key of aditionalParams is read. A null map or a missing key passes a
   * null tab, and a non-String value throws ClassCastException at the cast.
   */
  public static void openHouseDetail(Fragment fragment, String houseId, HashMap<String, Object> aditionalParams) {
    String openTab = null;
    if (aditionalParams != null) {
      openTab = (String) aditionalParams.get("FIRST_TAB_OPEN");
    }
    fragment.startActivityForResult(HouseDetailActivity.createIntent(fragment.getActivity(), houseId, openTab), 2001);
  }

  public static void openHouseList(Fragment fragment) {
    // The activity is captured once, so the instance that is finished is the one that started the
    // intent.
    Activity activity = fragment.requireActivity();
    Intent intent = HouseListActivity.createIntent(activity);
    intent.putExtra("EXTRA_MENU_ITEM", MenuItem.Section.HOME.toString());
    fragment.startActivity(intent);
    activity.finish();
  }

  public static void openIntro(Fragment fragment) {
    Activity activity = fragment.requireActivity();
    fragment.startActivity(IntroActivity.createIntent(activity));
    activity.finish();
  }

  public static void openLogin(Fragment fragment) {
    fragment.startActivity(LoginActivity.createIntent(fragment.getActivity()));
  }

  public static void openMap(Fragment fragment) {
    fragment.startActivityForResult(MapActivity.createIntent(fragment.getActivity()), 2001);
  }

  public static void openPasswordRecover(Fragment fragment) {
    fragment.startActivity(PasswordRecoverActivity.createIntent(fragment.getActivity()));
  }

  /**
   * Uses requireActivity, unlike most siblings that pass getActivity, so a detached fragment fails
   * here with IllegalStateException.
   */
  public static void openPhotoCapture(Fragment fragment, String floorId, String houseId) {
    fragment.startActivityForResult(PhotoCaptureActivity.newIntent(fragment.requireActivity(), floorId, houseId), 2001);
  }

  public static void openPhotoDetail(Fragment fragment, String photoId) {
    fragment.startActivityForResult(PhotoDetailActivity.newIntent(fragment.getActivity(), photoId), 2001);
  }

  /**
   * Request code 2009 is used only by this screen.
   */
  public static void openPhotoTutorial(Fragment fragment) {
    fragment.startActivityForResult(PhotoTutorialActivity.newIntent(fragment.getActivity()), 2009);
  }

  /**
   * Request code 2006 is used only by this screen.
   */
  public static void openStartViewSelection(Fragment fragment, String houseId) {
    fragment.startActivityForResult(StartViewSelectionActivity.createIntent(fragment.getActivity(), houseId), 2006);
  }

  /**
   * Request code 2004 is used only by this screen.
   */
  public static void openSync(Fragment fragment) {
    fragment.startActivityForResult(SyncActivity.newIntent(fragment.getActivity()), 2004);
  }

  /**
   * Same replace-and-finish pattern as openAbout, tagged with the TERMS section.
   */
  public static void openTerms(Fragment fragment) {
    Intent intent = TermsActivity.createIntent(fragment.getActivity());
    intent.putExtra("EXTRA_MENU_ITEM", MenuItem.Section.TERMS.toString());
    fragment.startActivity(intent);
    fragment.getActivity().finish();
  }

  /**
   * Opens QRCodeActivity but tags it with the VIRTUAL_TOUR section, then finishes the current
   * activity.
   */
  public static void openVirtualTour(Fragment fragment) {
    Intent intent = QRCodeActivity.newIntent(fragment.getActivity());
    intent.putExtra("EXTRA_MENU_ITEM", MenuItem.Section.VIRTUAL_TOUR.toString());
    fragment.startActivity(intent);
    fragment.getActivity().finish();
  }

  public static void openView360(Fragment fragment) {
    fragment.startActivityForResult(View360Activity.newIntent(fragment.getActivity()), 2001);
  }

  /**
   * Same screen and request code as openView360, but the code is handed to the factory as the view
   * id.
   */
  public static void openView360ForCode(Fragment fragment, String code) {
    fragment.startActivityForResult(View360Activity.newIntentWithViewId(fragment.getActivity(), code), 2001);
  }

  public static void openViewCategory(Fragment fragment, String categoryName, String viewName) {
    fragment.startActivityForResult(ViewCategoryActivity.createIntent(fragment.getActivity(), categoryName, viewName), 2001);
  }

  public static void openViewName(Fragment fragment, String categoryName, String viewName, String categoryId) {
    fragment.startActivityForResult(ViewNameActivity.newIntent(fragment.getActivity(), categoryName, viewName, categoryId), 2001);
  }

  public static void openTakePict(Fragment fragment) {
    fragment.startActivityForResult(TakePictActivity.createIntent(fragment.getActivity()), 2001);
  }

  /**
   * getLaunchIntentForPackage returns null when the companion package is not installed or has no
   * launcher entry, which selects the fallback branch.
   */
  public static void openVrApp(Fragment fragment, String code) {
    Intent launchIntent = fragment.getActivity().getPackageManager().getLaunchIntentForPackage("co.galbelor.app.vr");

    if (launchIntent != null) {
      // The code extra is added only on the launch path; the store fallback carries no code.
      launchIntent.putExtra("code", code);
    } else {
      launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "co.galbelor.app.vr"));
    }

    fragment.startActivity(launchIntent);
  }

  /**
   * Same as openWebViewWithOptions with showMenuItem set to false.
   */
  public static void openWebView(Fragment currentContext, String url, String title) {
    openWebViewWithOptions(currentContext, url, title, false);
  }

  public static void openWebViewWithOptions(Fragment currentContext, String url, String title, boolean showMenuItem) {
    // Results come back under 2007; the last factory argument is always null from here.
    currentContext.startActivityForResult(WebViewActivity.newIntent(currentContext.getActivity(), url, title, showMenuItem, null), 2007);
  }

  public static void openWifiSettings(Fragment currentContext) {
    // A null fragment is ignored and opens nothing; otherwise this opens the system Wi-Fi settings
    // screen without expecting a result.
    if (currentContext != null) {
      currentContext.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
  }

  public static void pickImages(Fragment fragment) {
    Intent photoPickerIntent = new Intent();
    photoPickerIntent.setType("image/*");
    photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
    photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
    fragment.startActivityForResult(Intent.createChooser(photoPickerIntent, "Select File"), 2003);
  }

  /**
   * Bottom dialog with only image, title and message: no button texts, no extra action, colour 0,
   * negative-button image 0 and no callback.
   */
  public static void showSimpleDialog(Fragment currentContext, @DrawableRes int imageRid, final String title, final String message) {
    showBottomDialogWithExtra(currentContext, imageRid, title, message, null, null, null, 0, 0, null);
  }

  /**
   * Same as showBottomDialogWithExtra with the extra action text left null.
   */
  public static void showBottomDialog(Fragment currentContext, @DrawableRes int imageRid, final String title, final String message, final String positiveButtonText, final String negativeButtonText, int bgColor, @DrawableRes int negativeButtonImageRid, DialogCallback callback) {
    showBottomDialogWithExtra(currentContext, imageRid, title, message, positiveButtonText, negativeButtonText, null, bgColor, negativeButtonImageRid, callback);
  }

  /**
   * Every bottom-dialog helper ends here; results arrive under request code 2002, shared with the
   * DialogActivity helpers.
   */
  public static void showBottomDialogWithExtra(Fragment currentContext, @DrawableRes int imageRid, final String title, final String message, final String positiveButtonText, final String negativeButtonText, final String extraActionText, int bgColor, @DrawableRes int negativeButtonImageRid, DialogCallback callback) {
    currentContext.startActivityForResult(BottomDialogActivity.createIntent(currentContext.getActivity(), imageRid, title, message, positiveButtonText, negativeButtonText, extraActionText, bgColor, negativeButtonImageRid, callback), 2002);
  }

  /**
   * Text-only DialogActivity with one button; the last factory argument is null.
   */
  public static void showTextDialog(Fragment currentContext, final String title, final String message, final String positiveButtonText) {
    currentContext.startActivityForResult(DialogActivity.createTextIntent(currentContext.getActivity(), title, message, positiveButtonText, null), 2002);
  }

  public static void showTextDialogWithStyle(Fragment currentContext, final String title, final String message, final String positiveButtonText, final String negativeButtonText, int dialogId) {
    // Passes -1 in the image slot and disables outside touch; dialogId is forwarded
    // unchanged.
    currentContext.startActivityForResult(DialogActivity.createIntentWithFlag(currentContext.getActivity(), -1, title, message, positiveButtonText, negativeButtonText, dialogId, false), 2002);
  }

  public static void showIconDialog(Fragment currentContext, @DrawableRes int imageRid, final String title, final String message, final String positiveButtonText) {
    // Single-button icon dialog with dialog id 0 and outside touch disabled. The WithStyle
    // and WithFlag variants each override one of these.
    showDialogWithFlag(currentContext, imageRid, title, message, positiveButtonText, null, 0, false);
  }

  public static void showIconDialogWithStyle(Fragment currentContext, @DrawableRes int imageRid, final String title, final String message, final String positiveButtonText, int dialogId) {
    // Like showIconDialog but with the caller's dialogId.
    showDialogWithFlag(currentContext, imageRid, title, message, positiveButtonText, null, dialogId, false);
  }

  public static void showIconDialogWithFlag(Fragment currentContext, @DrawableRes int imageRid, final String title, final String message, final String positiveButtonText, boolean withOutsideTouch) {
    // Like showIconDialog, with dialog id 0, but the caller chooses whether a touch outside closes
    // it.
    showDialogWithFlag(currentContext, imageRid, title, message, positiveButtonText, null, 0, withOutsideTouch);
  }

  /**
   * The only DialogActivity helper here that forwards a DialogCallback; it uses createIntent
   * rather than createIntentWithFlag.
   */
  public static void showDialog(Fragment currentContext, @DrawableRes int imageRid, final String title, final String message, final String positiveButtonText, final String negativeButtonText, int dialogId, DialogCallback callback) {
    currentContext.startActivityForResult(DialogActivity.createIntent(currentContext.getActivity(), imageRid, title, message, positiveButtonText, negativeButtonText, dialogId, callback), 2002);
  }

  /**
   * Every showIconDialog variant ends here with a null negative button.
   */
  public static void showDialogWithFlag(Fragment currentContext, @DrawableRes int imageRid, final String title, final String message, final String positiveButtonText, final String negativeButtonText, int dialogId, boolean withOutsideTouch) {
    currentContext.startActivityForResult(DialogActivity.createIntentWithFlag(currentContext.getActivity(), imageRid, title, message, positiveButtonText, negativeButtonText, dialogId, withOutsideTouch), 2002);
  }
}
