/*
 * Callbacks the presenter uses to drive the photos screen, implemented by HousePhotosFragment.
 * They cover rendering the house and photo list, the empty state, dialogs, navigation and the
 * loader signals.
 */
package co.galbelor.app.ui.house.detail.photos;

import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.data.models.RPhoto;

import io.realm.OrderedRealmCollection;

public interface PhotosView extends MvpView {
    void showPhotoDetail(String localId);
    void showDeleteConfirmation();
    void onPhotoDeleted();
    void showHouse(RHouse house);
    void showUploadSuccess();
    void showRequestSent();
    void onHouseSaved();
    void showNewPhotoTooltip();
    /**
     * Receives a live Realm collection, which the fragment builds its adapter from.
     */
    void showPhotos(OrderedRealmCollection<RPhoto> photos);
    void showDeleteDialog();
    void setEmptyStateVisible(boolean visible);
    void openPhotoWizard(String houseId);
    void scrollToTop();
    void confirmDeletePhoto(RPhoto photo);
    void onDataLoading();
    void onLoading();
    void onSyncRequested();
}
