package co.galbelor.app.ui.view.name;

import androidx.annotation.StringRes;

import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.data.models.RCategory;

/**
 * Implemented by ViewNameFragment; there openTakePict opens the camera and openFloorPicker the floor
 * picker.
 */
public interface ViewNameView extends MvpView {
    void clearError();
    void showError(@StringRes int errId);
    void showCategory(RCategory category);
    void openFloorPicker(String houseId);

    void setFloorName(String floorName);
    void saveView();
    void onViewSaved(boolean success, String viewId);
    void openTakePict();
    void setSuggestedName(String viewName);
}
