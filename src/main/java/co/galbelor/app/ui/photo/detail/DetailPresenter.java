/*
 * Loads one photo by id through the house repository and drives the detail view. A load looks up
 * the photo's category and passes both to the view. A delete request first looks the photo up
 * again and asks the view for a confirming dialog. That dialog's OK result, routed in through
 * onActivityResult, runs the repository delete and then closes the screen. initialize must run
 * first, since it sets the id that every later call uses.
 */
package co.galbelor.app.ui.photo.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import co.galbelor.app.base.mvp.BasePresenter;
import co.galbelor.app.base.mvp.Loader;
import co.galbelor.app.data.models.RCategory;
import co.galbelor.app.data.models.RPhoto;
import co.galbelor.app.data.repository2.HouseRepository;

public class DetailPresenter extends BasePresenter<PhotoDetailView> {
    private HouseRepository photoRepository;
    /**
     * Set only by initialize; the find and delete calls pass it as is, so it stays null until
     * initialize has run with the permission flag set.
     */
    private String photoId;

    public DetailPresenter(HouseRepository photoRepository) {
        this.photoRepository = photoRepository;
    }

    /**
     * Reached only from onActivityResult once the delete dialog returns OK; when the delete
     * completes, onPhotoDeleted closes the screen.
     */
    private void deletePhoto() {
        final String TAG = "DELETE_PHOTO_DB";
        executeInternal(TAG, photoRepository.deletePhoto(photoId), this::onPhotoDeleted, Loader.empty(), true);
    }

    /**
     * Only a photo with local changes gets the confirm dialog; any other photo gets the error
     * dialog, so it is never deleted from this screen.
     */
    private void onDeletePhotoLoaded(RPhoto photo) {
        if (photo.hasLocalChanges()) {
            getView().showDeleteDialog();
        } else
            getView().showErrorDialog();
    }

    /**
     * The boolean result is not read; any completed delete finishes the screen with a result.
     */
    private void onPhotoDeleted(Boolean deleted) {
        getView().finishWithResult();
    }

    private void onPhotoLoaded(RPhoto photo) {
        // The category can be null; showPhoto then titles the toolbar with the slug instead.
        RCategory category = photoRepository.getCategory(photo.getCategorySlug());
        getView().showPhoto(photo, category);
    }

    private void loadPhoto() {
        final String TAG = "GET_PHOTO_DB";
        executeInternal(TAG, photoRepository.findPhoto(photoId), this::onPhotoLoaded, Loader.empty(), true);
    }

    void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // 2002 is the dialog request code, 9475 the id of the delete-photo dialog
        if (2002 == requestCode && Activity.RESULT_OK == resultCode && data != null) {
            int dialogId = data.getIntExtra("EXTRA_DIALOG_ID", 0);
            if (dialogId == 9475) {
                deletePhoto();
            }
        }
    }

    void initialize(String photoId) {
        // The flag is cleared after the call, so a later call, such as the one from each onResume,
        // neither changes the id nor reloads until the flag is set true again elsewhere.
        if (permissionsEnabled) {
            this.photoId = photoId;
            loadPhoto();
        }

        permissionsEnabled = false;
    }

    void requestDeletePhoto() {
        final String TAG = "GET_PHOTO_DB";
        executeInternal(TAG, photoRepository.findPhoto(photoId), this::onDeletePhotoLoaded, Loader.empty(), true);
    }
}
