/*
 * Lists the calls the detail presenter makes on its screen: show a photo with its category,
 * confirm or refuse a deletion, and close.
 */
package co.galbelor.app.ui.photo.detail;

import co.galbelor.app.data.models.RCategory;
import co.galbelor.app.data.models.RPhoto;
import co.galbelor.app.base.mvp.MvpView;

public interface PhotoDetailView extends MvpView {
    void finishWithResult();

    void showPhoto(RPhoto photo, RCategory category);

    void showDeleteDialog();

    void showErrorDialog();
}
