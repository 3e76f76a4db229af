/*
 * Callbacks CategoryPresenter uses to show the list, tutorial, errors and permission denials, and
 * to start capture or end after the wizard closes.
 */
package co.galbelor.app.ui.category;

import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.data.models.RCategory;

import io.realm.OrderedRealmCollection;

public interface CategoryView extends MvpView {


    void showStoragePermissionDenied();

    void showTutorial();

    void startPhotoCapture(String houseId, String categoryId);

    void onWizardClosed(boolean uploadsSuccessful);

    void showCategories(OrderedRealmCollection<RCategory> items);

    void launchCamera();

    void showCameraPermissionDenied();

    void showSelectCategoryError();
}
