/*
 * Callbacks that ViewCategoryPresenter uses to push the category list, a next-screen request, a
 * save result and an empty-selection message to its screen.
 */
package co.galbelor.app.ui.view.category;

import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.data.models.RCategory;

import io.realm.OrderedRealmCollection;

public interface CategoryView extends MvpView {
    void openNewView(String houseId, String floorId, String categoryId);

    void showCategories(OrderedRealmCollection<RCategory> list);

    void onSaveResult(boolean success, String localId);

    void showEmptyMessage();
}
