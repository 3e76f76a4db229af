/*
 * Drives the house photos screen: it streams a house and its photos from HouseRepository into a
 * PhotosView and turns user actions into dialogs, navigation and background work. loadHouse must
 * run first, because it stores the house id that deleteRefError, refreshHouse,
 * requestPhotoDownload and onCreatePhotoWizard use. Dialog and screen results come back through
 * onActivityResult and are routed by request code and dialog id. Syncing a photo enqueues a chain
 * of three WorkManager jobs tagged SYNC.
 */
package co.galbelor.app.ui.house.detail.photos;

import android.app.Activity;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import co.galbelor.app.AppUtils;
import co.galbelor.app.base.mvp.BasePresenter;
import co.galbelor.app.base.mvp.Loader;
import co.galbelor.app.data.models.RCategory;
import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.data.models.RPhoto;
import co.galbelor.app.data.models.response.RZipResponse;
import co.galbelor.app.data.repository.LocalModelSource;
import co.galbelor.app.data.repository2.HouseRepository;
import co.galbelor.app.data.repository2.MenuManager2;
import co.galbelor.app.ui.dialog.DialogCallback;
import co.galbelor.app.util.AnalyticsEvent;
import co.galbelor.app.workers.HouseRefreshWorker;
import co.galbelor.app.workers.HouseSyncWorker;
import co.galbelor.app.workers.PhotoSyncWorker;

import io.reactivex.rxjava3.core.Observable;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

public class HousePhotosPresenter extends BasePresenter<PhotosView> {

    private final HouseRepository repository;
    private final LocalModelSource dataManager;
    private final MenuManager2 settings;
    private String houseId;

    public HousePhotosPresenter(HouseRepository repository, MenuManager2 settings, LocalModelSource dataManager) {
        // Registers a loader named SWIPE whose show and hide callbacks call the view's onLoading
        // and onDataLoading.
        Loader.create("SWIPE", () -> {
            showLoader();
        }, () -> {
            hideLoader();
        });
        this.repository = repository;
        this.settings = settings;
        this.dataManager = dataManager;
    }

    /**
     * Completes the open transaction's commit first, then emits the same house.
     */
    private io.reactivex.rxjava3.core.ObservableSource deleteRefErrorObservable(RHouse h) {
        return dataManager.commitTransaction().andThen(Observable.just(h));
    }

    /**
     * The Boolean result is ignored; the view only hears that the house was saved.
     */
    private void onSaveResult(Boolean success) {
        ((PhotosView) getView()).onHouseSaved();
    }

    /**
     * A house with local changes gets the dialog whose result (9877) leads to onSyncRequested;
     * otherwise the photo download is requested right away.
     */
    private void onHouseLoaded(RHouse h) {
        if (h.hasLocalChanges()) {
            ((PhotosView) getView()).showDeleteDialog();
        } else {
            requestPhotoDownload();
        }
    }

    // region RxJava observables
    private io.reactivex.rxjava3.core.ObservableSource<RZipResponse> getPhotoDownloadObservable(RHouse h) {
        // Zip info is fetched by the house's remote id, not its local id.
        return repository.fetchZipInfo(h.getRemoteID());
    }
    //endregion

    // region Callbacks
    private void onPhotosRequested(RZipResponse response) {
        AppUtils.logAnalyticsEvent(AnalyticsEvent.RETRIEVE_PHOTOS, null);
        ((PhotosView) getView()).showRequestSent();
    }

    /**
     * Every emission from the house stream re-renders the header and sets the empty-state flag
     * when the house has no photos.
     */
    private void onHouseUpdated(RHouse h) {
        ((PhotosView) getView()).showHouse(h);
        ((PhotosView) getView()).setEmptyStateVisible(h.getPhotos().size() == 0);

    }
    //endregion

    private void showLoader() {
        ((PhotosView) getView()).onLoading();
    }

    private void hideLoader() {
        ((PhotosView) getView()).onDataLoading();
    }

    /**
     * Begins a transaction, sets the stored house's error to null and commits in
     * deleteRefErrorObservable; the emitted house is ignored and emptyLoader is used.
     */
    void deleteRefError() {
        executeWithLoader("DELETE_REF_ERROR", dataManager.beginTransaction().andThen(dataManager.setHouseError(this.houseId, null))
                .flatMapObservable(h -> deleteRefErrorObservable(h)), r -> {
        }, this.emptyLoader);
    }

    RCategory getCategory(String categoryId) {
        return repository.getCategory(categoryId);
    }

    /**
     * The house id is kept for later calls, the stream subscription joins the presenter's
     * subscriptions, and the live photo collection is handed to the view once.
     */
    void loadHouse(String houseId) {
        this.houseId = houseId;
        addSubscription(repository.getHouseStreamById(houseId)
            .subscribe(h -> onHouseUpdated(h)));
        ((PhotosView) getView()).showPhotos(repository.getPhotosLive(houseId, null));
        // The tooltip shows once: the flag is marked before showing, so later loads skip it.
        if (!this.settings.hasOpenedPhotos()) {
            this.settings.markPhotosOpened();
            ((PhotosView) getView()).showNewPhotoTooltip();
        }
    }

    void requestPhotoDelete(RPhoto p) {
        ((PhotosView) getView()).confirmDeletePhoto(p);
    }

    void onPhotoError(RPhoto p) {
        ((PhotosView) getView()).showDeleteConfirmation();
    }

    void openPhoto(RPhoto p) {
        ((PhotosView) getView()).showPhotoDetail(p.getLocalId());
    }

    /**
     * Branches are checked in order and the first match wins. Request 2002 with OK and dialog id
     * 9877 opens sync, 9866 reports a deletion, 9270 syncs the photo id carried in the dialog
     * parameters and 9586 logs out; other 2002 results do nothing. OK results for 2001, 2004 and
     * 2008 scroll to top, request a download and show upload success.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        String message = data == null ? null : data.getStringExtra("EXTRA_MESSAGE");

        if (2002 == requestCode && Activity.RESULT_OK == resultCode && data != null &&
                data.getIntExtra("EXTRA_DIALOG_ID", 0) == 9877) {
            ((PhotosView) getView()).onSyncRequested();

        } else if (2002 == requestCode && Activity.RESULT_OK == resultCode && data != null &&
                data.getIntExtra("EXTRA_DIALOG_ID", 0) == 9877) {
            ((PhotosView) getView()).onSyncRequested();

        } else if(2002 == requestCode && Activity.RESULT_OK == resultCode && data != null &&
                data.getIntExtra("EXTRA_DIALOG_ID", 0) == 9866) {
            ((PhotosView) getView()).onPhotoDeleted();

        } else if(2002 == requestCode && Activity.RESULT_OK == resultCode && data != null &&
            data.getIntExtra("EXTRA_DIALOG_ID", 0) == 9270) {
            // These parameters are the DialogCallback built in confirmDeletePhoto, holding the
            // photo's local id.
            DialogCallback dlg = (DialogCallback) data.getSerializableExtra("EXTRA_DIALOG_PARAMETERS");
            if (dlg != null) {
                syncPhoto(dlg.getItemId());
            }
        } else if(2002 == requestCode && Activity.RESULT_OK == resultCode) {
            if (data != null && data.getIntExtra("EXTRA_DIALOG_ID", 0) == 9586) {
                // The logout result is passed on as the Boolean that onSaveResult takes.
                executeInternal("HOUSE_DETAIL_LOGOUT", settings.logoutUser(true), houseId -> {
                    onSaveResult(houseId);
                }, standardLoader, true);
            }
        } else if (2001 == requestCode && Activity.RESULT_OK == resultCode) {
            ((PhotosView) getView()).scrollToTop();
        } else if (2004 == requestCode && Activity.RESULT_OK == resultCode) {
            requestPhotoDownload();
        } else if (2008 == requestCode && Activity.RESULT_OK == resultCode) {
            ((PhotosView) getView()).showUploadSuccess();
        }
    }

    void resetFlag() {
        // permissionsEnabled is not declared here, so it comes from BasePresenter; it is cleared
        // on every fragment resume.
        permissionsEnabled = false;
    }

    /**
     * Looks up the photo, then enqueues house refresh, house sync and photo sync as one chain;
     * WorkManager starts each job only after the previous one succeeds.
     */
    void syncPhoto(String photoId) {
        executeInternal("SYNC_PHOTO", repository.findPhoto(photoId), photoObj -> {
                final WorkManager workManager = WorkManager.getInstance(Realm.getApplicationContext());
                Data.Builder houseRefreshData = new Data.Builder();
                // Takes the first parent house; get(0) throws if the photo has no parent house.
                RHouse house = (RHouse) photoObj.getParentHouses().get(0);
                Map<String, Object> map = new HashMap<>();
                map.put("HOUSE_ID", house.getLocalId());
                // Both house jobs get the same input: the house's local id under HOUSE_ID and
                // levels set to false.
                map.put("levels", false);

                houseRefreshData.putAll(map);

                Data.Builder photoSyncData = new Data.Builder();
                // The photo job gets only the photo's local id under PHOTO_ID.
                photoSyncData.putString("PHOTO_ID", photoObj.getLocalId());

                workManager.beginWith(new OneTimeWorkRequest.Builder(HouseRefreshWorker.class)
                    .addTag("SYNC")
                    .setInputData(houseRefreshData.build())
                    .build())
                    .then(new OneTimeWorkRequest.Builder(HouseSyncWorker.class)
                    .addTag("SYNC")
                    .setInputData(houseRefreshData.build())
                    .build())
                    .then(new OneTimeWorkRequest.Builder(PhotoSyncWorker.class)
                    .addTag("SYNC")
                    .setInputData(photoSyncData.build())
                    .build())
                    .enqueue();
            }, emptyLoader, true);
    }

    /**
     * Loads the stored house once and hands it to onHouseLoaded under the standard loader.
     */
    void refreshHouse() {
        executeInternal("GET_HOUSE_DB", repository.findHouse(houseId), h -> onHouseLoaded(h), standardLoader, true);

    }

    /**
     * Finds the house, fetches its zip info, then logs the retrieve event and shows the
     * request-sent dialog.
     */
    void requestPhotoDownload() {
        executeInternal("REQUEST_PHOTO_DOWNLOAD", repository.findHouse(houseId)
            .flatMap(h  -> getPhotoDownloadObservable(h)), r -> {
            onPhotosRequested(r);
        }, standardLoader, true);
    }

    void onCreatePhotoWizard() {
        AppUtils.logAnalyticsEvent(AnalyticsEvent.CREATE_PHOTO_WIZARD, null);
        ((PhotosView) getView()).openPhotoWizard(this.houseId);
    }


}
