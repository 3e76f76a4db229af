/*
 * Drives the category screen. start asks for camera and storage permissions, stores the house and
 * mode, and pushes the live category collection to the view. Selecting a category records its
 * slug. takePhoto checks permissions and the selection, then opens either the photo tutorial or
 * capture directly, and onActivityResult continues after those screens. Photo counts are read from
 * the repository by house and slug.
 */
package co.galbelor.app.ui.category;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import co.galbelor.app.AppUtils;
import co.galbelor.app.R;
import co.galbelor.app.base.mvp.BasePresenter;
import co.galbelor.app.data.models.RCategory;
import co.galbelor.app.data.repository2.HouseRepository;
import co.galbelor.app.util.AnalyticsEvent;

import io.realm.OrderedRealmCollection;

import java.util.ArrayList;
import java.util.List;

public class CategoryPresenter extends BasePresenter<CategoryView> {

    private HouseRepository repository;
    private String houseId;
    private String selectedCategoryId;
    private CategoryCallback categoryType;

    /**
     * Limits the tutorial to one showing for the life of this presenter.
     */
    private boolean tutorialShown = false;

    public CategoryPresenter(HouseRepository repository) {
        this.repository = repository;
    }

    private void refreshCategories() {
        OrderedRealmCollection<RCategory> items = this.repository.getCategoriesLive();
        getView().showCategories(items);
    }

    /**
     * A null category queries with a null id, as onCategorySelected and takePhoto do.
     */
    int countCategoryItems(RCategory category) {
        String categoryId = null;
        if (category != null) {
            categoryId = category.readSlug();
        }
        return repository.getPhotosLive(houseId, categoryId).size();
    }

    /**
     * Request 2009 with RESULT_OK starts capture for the stored house and selection. Request 2001
     * with RESULT_OK, data and the message "closeWizard" ends the wizard as successful. Request
     * 2001 with RESULT_OK and data but another message does nothing. Every other result, including
     * a canceled 2009 or 2001, refreshes the list.
     */
    void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (2009 == requestCode && Activity.RESULT_OK == resultCode) {
            getView().startPhotoCapture(houseId, selectedCategoryId);

        } else if (2001 == requestCode &&
                Activity.RESULT_OK == resultCode && data != null) {
            String chooseAction = data.getStringExtra("EXTRA_MESSAGE");
            if ("closeWizard".equals(chooseAction)) {
                getView().onWizardClosed(true);
            }
        } else {
            refreshCategories();
        }

    }

    void start(Activity activity, String houseId, String floorId, CategoryCallback categoryType) {
        List<String> neededPermissions = new ArrayList<>();
        neededPermissions.add(Manifest.permission.CAMERA);
        neededPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        requestPermissions(activity, 2131165417, neededPermissions,
                activity.getString(R.string.info_dialog_title_category_permissions_needed),
                activity.getString(R.string.info_dialog_text_category_permissions_needed),
                activity.getString(R.string.button_category_open_settings));

        // permissionsEnabled comes from the base class. The house and mode are stored only if it
        // is true after the request; otherwise earlier values, possibly null, stay.
        if (permissionsEnabled) {
            this.houseId = houseId;
            this.categoryType = categoryType;
        }
        // Reset so the next start depends on its own request.
        permissionsEnabled = false;
        refreshCategories();
    }

    /**
     * The tutorial shows at most once, only in PHOTO mode, and only when the count for a null
     * category id is zero.
     */
    void onCategorySelected(RCategory category) {
        selectedCategoryId = category.readSlug();
        if (!tutorialShown && CategoryCallback.PHOTO == categoryType && countCategoryItems(null) <= 0) {
            tutorialShown = true;
            getView().showTutorial();
        }
    }

    /**
     * Checks run in order: camera permission, storage permission, then a chosen category.
     * Analytics is logged only once all pass. PHOTO mode with a zero count goes to launchCamera,
     * which opens the photo tutorial; otherwise capture starts directly.
     */
    void takePhoto(Activity activity) {
        boolean hasCameraPermission = hasPermission(activity, Manifest.permission.CAMERA);
        if (hasCameraPermission) {
            if (hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (!TextUtils.isEmpty(selectedCategoryId)) {
                    AppUtils.logAnalyticsEvent(AnalyticsEvent.SELECT_CATEGORY, null);
                    if (CategoryCallback.PHOTO == categoryType && countCategoryItems(null) <= 0) {
                        getView().launchCamera();
                    } else {
                        getView().startPhotoCapture(houseId, selectedCategoryId);
                    }
                } else {
                    getView().showSelectCategoryError();
                }
            } else {
                getView().showStoragePermissionDenied();
            }
        } else {
            getView().showCameraPermissionDenied();
        }
    }

}
