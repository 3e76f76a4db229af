/*
 * Holds the house, floor and chosen category ids for the category screen and tells the view what
 * to show. Categories are reloaded from HouseRepository on setIds and after every activity result.
 * submit needs a selected slug before it opens the next screen.
 */
package co.galbelor.app.ui.view.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import co.galbelor.app.base.mvp.BasePresenter;
import co.galbelor.app.data.models.RCategory;
import co.galbelor.app.data.repository2.HouseRepository;

public class ViewCategoryPresenter extends BasePresenter<CategoryView> {

    private String houseId;
    private String floorId;
    private String categoryId;
    private HouseRepository repository;

    public ViewCategoryPresenter(HouseRepository repository) {
        this.repository = repository;
    }

    private void loadCategories() {
        getView().showCategories(repository.getCategoriesLive());
    }

    void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // The screen can end only for request code 2001 with RESULT_OK and non-null data, and only
        // when the message equals "closeWizard".
        if (2001 == requestCode && Activity.RESULT_OK == resultCode && null != data) {
            if ("closeWizard".equals(data.getStringExtra("EXTRA_MESSAGE"))) {
                // The returned local id then replaces floorId and is handed to the view, which
                // finishes the activity with it.
                floorId = data.getStringExtra("EXTRA_LOCAL_ID");
                getView().onSaveResult(true, floorId);
            }
        }

        // This runs for every result, matched or not, so the list is refreshed after returning
        // from another screen.
        loadCategories();

    }

    void setIds(String houseId, String floorId) {
        // Only the first call after creation takes over the ids
        if (permissionsEnabled) {
            this.houseId = houseId;
            this.floorId = floorId;
        }
        // The flag is cleared after every call, so later resumes keep the stored ids but still
        // reload the list.
        permissionsEnabled = false;
        loadCategories();
    }

    void selectCategory(RCategory category) {
        // Only the slug is kept, and submit passes it on as categoryId.
        this.categoryId = category.readSlug();
    }

    void submit() {
        // TextUtils.isEmpty treats both null, meaning nothing selected yet, and an empty slug as
        // no selection.
        if (!TextUtils.isEmpty(categoryId)) {
            getView().openNewView(houseId, floorId, categoryId);
        } else {
            getView().showEmptyMessage();
        }
    }
}
