/*
 * Presenter for the house detail screen. bindArguments stores the house id and tab key, may load
 * the house, and sets the label and reminder state; onHouseLoaded then shows the house and picks
 * the starting tab. Share and embed read the house from the repository again before acting.
 * handleError and handleActivityResult turn network failures and dialog results into view calls,
 * and flags from MenuManager2 decide the menu contents and the pulse behaviour.
 */
package co.galbelor.app.ui.house.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import co.galbelor.app.RealisticoManager;
import co.galbelor.app.AppUtils;
import co.galbelor.app.R;
import co.galbelor.app.base.mvp.BasePresenter;
import co.galbelor.app.base.mvp.Loader;
import co.galbelor.app.data.datasources.base.NetworkException;
import co.galbelor.app.data.models.HouseStatus;
import co.galbelor.app.data.models.ModelStatus;
import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.data.repository2.HouseRepository;
import co.galbelor.app.data.repository2.MenuManager2;

import io.reactivex.rxjava3.core.Observable;

public class HouseDetailTabPresenter extends BasePresenter<HouseDetailView> {

    private final static String LOG_TAG = "i";

    private final MenuManager2 userPermissions;

    private final HouseRepository houseRepository;

    private String houseId;
    private String tabToOpen;

    /**
     * True until the first bindArguments call, so only the first load passes true to
     * executeInternal.
     */
    private boolean firstLoad = true;

    public HouseDetailTabPresenter(MenuManager2 menuManager, HouseRepository houseRepository) {
        this.userPermissions = menuManager;
        this.houseRepository = houseRepository;
    }

    private Observable<RHouse> loadHouse(RHouse house) {
        return houseRepository.findHouse(houseId);
    }

    /**
     * A house marked LOCAL_CREATED is returned as is. Any other is fetched by its remote id and
     * then read again from the repository by the stored houseId.
     */
    private Observable<RHouse> resolveHouse(RHouse house) {
        if (house.getLocalStatus() == ModelStatus.LOCAL_CREATED) {
            return Observable.just(house);
        } else {
            return houseRepository.fetchHouse(house.getRemoteID()).flatMap(house1 -> loadHouse(house1));
        }
    }

    /**
     * Shares only when the status is PUBLISHED or NEED_UPDATE and a viewer URL exists; otherwise
     * it shows a not-ready message.
     */
    private void shareHouse(Context activity, RHouse house) {
        HouseStatus houseStatus = house.getHouseStatus();
        if ((houseStatus == HouseStatus.PUBLISHED || houseStatus == HouseStatus.NEED_UPDATE) && !TextUtils.isEmpty(house.getViewerUrl())) {
            String url = house.getViewerUrl();
            AppUtils.shareUrl(activity, url);
        } else {
            getView().showMessageRes(R.string.error_floor_not_ready);
        }
    }

    /**
     * Uses the same check as shareHouse. A viewer URL u becomes
     * u?viewMode=embed&hideFullscreen&showVR, and the house name becomes the page title.
     */
    private void openEmbedView(RHouse house) {
        HouseStatus houseStatus = house.getHouseStatus();
        if ((houseStatus == HouseStatus.PUBLISHED || houseStatus == HouseStatus.NEED_UPDATE) && !TextUtils.isEmpty(house.getViewerUrl())) {
            String url = house.getViewerUrl();
            url += "?viewMode=embed&hideFullscreen&showVR";
            getView().openUrl(url, house.getName());
        } else {
            getView().showMessageRes(R.string.error_floor_not_ready_embed);
        }
    }

    private void loadHouseDetail(Loader standardLoader) {
        AppUtils.logCrashlyticsMessage(LOG_TAG, "loadData");

        // Reads the stored house and then resolves it, so the view gets the repository copy after
        // any remote fetch.
        Observable<RHouse> houseSingle = houseRepository.findHouse(houseId).flatMap(house -> resolveHouse(house));
        executeInternal("GET_HOUSE_DETAIL",
                houseSingle,
                house -> onHouseLoaded(house),
                standardLoader, firstLoad);
    }

    /**
     * Example: tabToOpen "360" opens the detail tab, and any other non-null key opens the photo
     * tab. With no key, a house with 0 views and 3 photos opens photos, while one with 2 views
     * opens detail.
     */
    private void onHouseLoaded(RHouse house) {
        getView().showHouse(house);
        if (tabToOpen != null) {
            if ("360".equals(tabToOpen)) {
                selectDetailTab();
            } else {
                selectPhotoTab();
            }
        } else {
            if (house.getTotalViewsCount() <= 0 && house.getTotalPhotosCount() > 0) {
                selectPhotoTab();
            } else {
                selectDetailTab();
            }
        }
    }

    boolean canEdit() {
        return userPermissions.isLocked();
    }

    void selectDetailTab() {
        getView().showDetailTab();
    }

    /**
     * Opening photos also stops the "new" label pulsing before the page switch.
     */
    void selectPhotoTab() {
        getView().setPhotoNewPulsing(false);
        getView().showPhotoTab();
    }

    void exit() {
        getView().finishScreen();
    }

    /**
     * Only NO_NETWORK errors show a dialog; RealisticoManager.isConnectedToOscWifi() picks between
     * the no-network dialog and the error dialog.
     */
    void handleError(Throwable throwable) {
        if (throwable instanceof NetworkException && (((NetworkException) throwable).getErrorType() == NetworkException.ErrorType.NO_NETWORK)) {
            if (RealisticoManager.getInstance().isConnectedToOscWifi()) {
                getView().showNoNetworkDialog();
            } else {
                getView().showErrorDialog();
            }
        }
    }



    /**
     * Acts only on RESULT_OK with request code 2002 and non-null data. Dialog id 5012 closes the
     * screen; 5145 opens Wi-Fi settings first and then closes it.
     */
    void handleActivityResult(int requestCode, int resultCode, Intent data) {
        String message = null;
        if (data != null) {
            message = data.getStringExtra("EXTRA_MESSAGE");
        }
        if (2002 == requestCode && Activity.RESULT_OK == resultCode && data != null && data.getIntExtra("EXTRA_DIALOG_ID", 0) == 5012) {
            getView().close();
        } else if (2002 == requestCode && Activity.RESULT_OK == resultCode && data != null && data.getIntExtra("EXTRA_DIALOG_ID", 0) == 5145) {
            getView().openWifiSettings();
            getView().close();
        }
    }

    /**
     * Called on every resume. The house loads only while the inherited permissionsEnabled flag is
     * set; this method clears it and firstLoad, so later calls just store the arguments and
     * reapply the label state.
     */
    void bindArguments(String houseId, String tabToOpen) {
        this.houseId = houseId;
        this.tabToOpen = tabToOpen;
        if (permissionsEnabled) {
            loadHouseDetail(standardLoader);
        }
        firstLoad = false;
        permissionsEnabled = false;

        getView().onProgressChanged(false);

        // When the 360 camera was used recently, the reminder replaces the "new" label. Otherwise
        // the label shows and pulses until the photos screen has been opened.
        if (userPermissions.isCameraUsedRecently()) {
            getView().setPhotoNewVisible(false);
            getView().setReminderVisible(true);
            getView().setPhotoNewPulsing(false);
        } else {
            getView().setReminderVisible(false);
            getView().setPhotoNewVisible(true);
            getView().setPhotoNewPulsing(!userPermissions.hasOpenedPhotos());
        }

    }

    /**
     * Reads the house again so sharing uses its current status and URL.
     */
    void shareHouseFromDb(Context context) {
        Observable<RHouse> houseSingle = houseRepository.findHouse(houseId);
        executeInternal("GET_HOUSE_DB",
                houseSingle,
                house -> shareHouse(context, house),
                standardLoader, true);
    }

    void onEmbedClick() {
        Observable<RHouse> houseSingle = houseRepository.findHouse(houseId);
        executeInternal("GET_HOUSE_DB",
                houseSingle,
                house -> openEmbedView(house),
                standardLoader, true);
    }

    boolean canDelete() {
        return userPermissions.isGuest();
    }
}
