/*
 * Holds the list screen's state: the current page, the search query and whether the last load was
 * empty. It turns fragment events into repository streams run through executeInternal from
 * BasePresenter, and delivers their results to HouseListView. loadHouses is the only server list
 * path: guests fetch the whole list, and others fetch one page for the current query. Search
 * submit, search collapse and swipe reload re-enable paging and reset page to 1 before loading,
 * while onLoadMore advances it. Local filtering goes through getHousesLive and showHouses without
 * a network call.
 */
package co.galbelor.app.ui.house.list;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import co.galbelor.app.AppUtils;
import co.galbelor.app.RealisticoManager;
import co.galbelor.app.base.mvp.BasePresenter;
import co.galbelor.app.base.mvp.Loader;
import co.galbelor.app.paging.LoadMoreListener;
import co.galbelor.app.data.datasources.base.ApiException;
import co.galbelor.app.data.datasources.base.NetworkException;
import co.galbelor.app.data.models.ModelStatus;
import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.data.repository2.HouseRepository;
import co.galbelor.app.data.repository2.MenuManager2;
import co.galbelor.app.data.repository2.RealisticoRepository;
import co.galbelor.app.ui.dialog.DialogCallback;
import co.galbelor.app.util.AnalyticsEvent;

import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HouseListPresenter extends BasePresenter<HouseListView> implements LoadMoreListener {

    private final MenuManager2 session;
    private final HouseRepository houseRepository;
    private final RealisticoRepository settingsRepository;

    /**
     * Starts true, so the first onResumeRefresh without permissionsEnabled loads from the server
     * instead of checking the refresh date.
     */
    private boolean listEmpty = true;

    /**
     * Page number passed to fetchHousesPageAsync, starting at 1; onLoadMore increments it and the
     * restarts set it back to 1.
     */
    private int page = 1;

    /**
     * Shared by getHousesLive and fetchHousesPageAsync, so local rows and fetched pages use the
     * same query; collapsing the search sets it back to the empty string.
     */
    private String searchQuery = "";

    /**
     * Loader tagged SWIPE whose show and hide hooks drive the swipe spinner through the view; only
     * reloadHouses uses it.
     */
    private Loader refreshTrigger = Loader.create("SWIPE", () -> HouseListPresenter.this.showLoader(), () -> HouseListPresenter.this.hideLoader());

    public HouseListPresenter(MenuManager2 session, HouseRepository houseRepository, RealisticoRepository settingsRepository) {
        this.session = session;
        this.houseRepository = houseRepository;
        this.settingsRepository = settingsRepository;
    }

    /**
     * Receives each page the server returns. An empty page sets the empty state and turns paging
     * off.
     */
    private void onHousesLoaded(List<RHouse> houses) {
        boolean isEmpty = houses.size() == 0;
        getView().setEmptyState(isEmpty);
        getView().setLoadMoreDisabled(isEmpty);
        listEmpty = isEmpty;
        AppUtils.warmUp();
        // hasCachedHouses only reads session.isLocked(), so this dialog follows the session flag,
        // not the loaded list.
        if (!hasCachedHouses()) {
            getView().showRefreshError();
        }
    }

    /**
     * Guest version of onHousesLoaded, with no warm-up and no refresh error dialog.
     */
    private void onHousesCountUpdated(List<RHouse> houses) {
        boolean isEmpty = houses.size() == 0;
        getView().setEmptyState(isEmpty);
        getView().setLoadMoreDisabled(isEmpty);
        listEmpty = isEmpty;
    }

    private void onLoadError(Throwable throwable) {
        // Any load failure marks the list empty; the offline message is shown only for the
        // NO_NETWORK error type.
        getView().setEmptyState(true);
        if (throwable instanceof NetworkException) {
            NetworkException exception = (NetworkException) throwable;
            if (exception.getErrorType() == NetworkException.ErrorType.NO_NETWORK) {
                getView().showMessage();
            }
        }
    }

    private void saveLastRefreshDate(List<RHouse> houses) {
        // Stores the current time in milliseconds as the last sync time. The list argument is
        // ignored and the save's result is discarded.
        executeInternal("SAVE_LAST_REFRESH_DATE", settingsRepository.setLastSyncTime(new Date().getTime()), houses1 -> {}, Loader.empty(), true);
    }

    private io.reactivex.rxjava3.core.ObservableSource<Boolean> loadLoginState(Boolean loggedIn) {
        // Runs setAnalyticsEnabled(false), then replaces its result with the incoming registered
        // flag so the next step still receives that flag.
        return settingsRepository.setAnalyticsEnabled(false).map(b -> loggedIn);
    }

    /**
     * Receives the registered flag from showLoginTooltip; true shows the balloon under the menu
     * item.
     */
    private void showTooltipIfNeeded(View menuItem, Boolean tooltipShown) {
        if (tooltipShown) {
            getView().showBalloon(menuItem);
        }
    }

    /**
     * Even when the connectivity check fails, the house is still opened by its local id.
     */
    private void onHouseOpenError(RHouse house, Throwable throwable) {
        getView().openHouse(house.getLocalId());
    }

    /**
     * Example: online opens the house. Offline while isConnectedToOscWifi() is true shows the
     * confirm dialog, id 5145, which leads to Wi-Fi settings. Offline otherwise shows the sync
     * error.
     */
    private void onHouseChecked(RHouse house, Boolean internetAvailable) {
        if (internetAvailable) {
            getView().openHouse(house.getLocalId());
        } else if (RealisticoManager.getInstance().isConnectedToOscWifi()) {
            getView().showConfirmDialog();
        } else {
            getView().showSyncError();
        }
    }

    /**
     * Only an ApiException with status 403 yields a message: Gson parses its response body into a
     * Map and reads the main_error entry. Any other failure shows an empty message. The rows are
     * then redrawn.
     */
    private RHouse onActivateFailure(Throwable e) {
        String message = "";
        if (e instanceof ApiException) {
            ApiException retrofitError = (ApiException) e;
            int statusCode = retrofitError.getStatusCode();
            if (statusCode == 403) {
                Gson gson = new Gson();
                Map data = gson.fromJson(retrofitError.getResponseBody(), Map.class);
                message = (String) data.get("main_error");
            }
        }

        getView().showMessage(message);
        getView().notifyDataChanged();
        return null;
    }

    /**
     * Success only redraws the rows; the returned house is not read.
     */
    private void onHouseActivated(RHouse house) {
        getView().notifyDataChanged();
    }

    /**
     * Same handling as onActivateFailure, for the deactivate request.
     */
    private RHouse onDeactivateFailure(Throwable e) {
        String message = "";
        if (e instanceof ApiException) {
            ApiException retrofitError = (ApiException) e;
            int statusCode = retrofitError.getStatusCode();
            if (statusCode == 403) {
                Gson gson = new Gson();
                Map data = gson.fromJson(retrofitError.getResponseBody(), Map.class);
                message = (String) data.get("main_error");
            }
        }

        getView().showMessage(message);
        getView().notifyDataChanged();
        return null;
    }

    private void onHouseDeactivated(RHouse house) {
        getView().notifyDataChanged();
    }

    /**
     * onResumeRefresh passes the same stale flag here and to refreshIfStale: this one saves the
     * time, the other reloads.
     */
    private void saveRefreshDateIfStale(Boolean stale) {
        if (stale) {
            executeInternal("SAVE_LAST_REFRESH_DATE", settingsRepository.setLastSyncTime(new Date().getTime()), houses -> {}, Loader.empty(), true);
        }
    }

    private void refreshIfStale(Boolean stale) {
        if (stale) {
            loadHouses(standardLoader);
        }
    }

    /**
     * True shows the wizard dialog, id 9876, which opens sync when confirmed; false shows the load
     * error dialog.
     */
    private void onHasHouseSync(Boolean hasHouseSync) {
        if (hasHouseSync) {
            getView().showWizardDialog();
        } else {
            getView().showLoadError();
        }
    }

    private void loadHouses(Loader loader) {
        AppUtils.logCrashlyticsMessage(tag, tag + " start refresh house list");
        if (session.isGuest()) {
            // The last argument is page != 1 || autoRetry. Example: page 1 with autoRetry false
            // passes false, while page 2 passes true whatever autoRetry holds.
            executeInternal("GET_HOUSE_LIST_GUEST", houseRepository.fetchHouses(), houses -> onHousesCountUpdated(houses), loader, page != 1 || autoRetry);
        } else {
            // Errors reach onLoadError before executeInternal sees them, and each emitted page
            // saves the refresh time before onHousesLoaded runs.
            executeInternal("GET_HOUESE_LIST",
                    houseRepository.fetchHousesPageAsync(page, searchQuery)
                            .doOnError(throwable -> onLoadError(throwable))
                            .doOnNext(houses -> saveLastRefreshDate(houses)), houses -> onHousesLoaded(houses), loader,
                    page != 1 || autoRetry);
        }
    }

    private void showLoader() {
        getView().startRefreshing();
    }

    private void hideLoader() {
        getView().hideRefreshing();
    }

    /**
     * "Guest" here means session.isGuest().
     */
    boolean isGuest() {
        return session.isGuest();
    }

    public Observable<Boolean> checkLoginObservable() {
        // Emits one connectivity flag from AppUtils.isNetworkAvailable() and completes; the check
        // runs on whatever thread subscribes, which onHouseClicked sets to a new thread.
        return Observable.create(s -> {
            s.onNext(AppUtils.isNetworkAvailable());
            s.onComplete();
        });
    }

    boolean hasCachedHouses() {
        // Returns the session lock flag, which chooses the menu items and whether onHousesLoaded
        // shows the refresh error.
        return session.isLocked();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before loading, so the first load-more after page 1 requests page
        // 2; Loader.empty() keeps the swipe spinner off.
        ++page;
        autoRetry = true;
        loadHouses(Loader.empty());
    }

    void showLoginTooltip(View menuItem) {
        if (isGuest()) {
            // Guests only: reads isRegistered, passes the flag through loadLoginState, waits 500
            // ms, then shows the balloon when the flag is true.
            executeInternal("SHOW_LOGIN_TOOLTIP", settingsRepository
                    .isRegistered()
                    .flatMap(loggedIn -> loadLoginState(loggedIn))
                    .delay(500L, TimeUnit.MILLISECONDS), loggedIn -> showTooltipIfNeeded(menuItem, loggedIn), Loader.empty(), true);
        }
    }

    void onCloseClicked() {
        getView().closeScreen();
    }

    void onSearchCollapsed() {
        // Order matters: the adapter is rebound to local results for the cleared query and paging
        // is re-enabled before the page-1 reload.
        searchQuery = "";
        getView().showHouses(houseRepository.getHousesLive(searchQuery));
        getView().setLoadMoreDisabled(false);
        page = 1;
        autoRetry = true;
        loadHouses(standardLoader);
    }

    void onSearchQueryChanged(String newText) {
        searchQuery = newText;
        // Typing only re-filters the local live results; the server is queried on submit.
        getView().showHouses(houseRepository.getHousesLive(searchQuery));
    }

    void onSearchSubmitted() {
        getView().setLoadMoreDisabled(false);
        page = 1;
        autoRetry = true;
        loadHouses(standardLoader);
    }

    void onHouseClicked(RHouse clickedHouse) {
        // Locally created houses open at once, without a connectivity check.
        if (clickedHouse.getLocalStatus() == ModelStatus.LOCAL_CREATED) {
            getView().openHouse(clickedHouse.getLocalId());
        } else {
            // The check is subscribed on a new thread and observed on the main thread, because its
            // result drives view calls.
            executeInternal("CHECK_INTERNET",
                    checkLoginObservable()
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnError(e -> onHouseOpenError(clickedHouse, e)), internetAvailable -> onHouseChecked(clickedHouse, internetAvailable), standardLoader, true);
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        HashMap<String, Object> eventParams = new HashMap<>();
        String houseId = null;
        // When data is present, eventParams is replaced by the EXTRA_MAP extra. The house id comes
        // from EXTRA_LOCAL_ID, or else from that map's EXTRA_LOCAL_ID key.
        if (data != null) {
            data.getStringExtra("EXTRA_MESSAGE");
            houseId = data.getStringExtra("EXTRA_LOCAL_ID");
            eventParams = (HashMap<String, Object>) data.getSerializableExtra("EXTRA_MAP");
            if (TextUtils.isEmpty(houseId) && eventParams != null) {
                houseId = (String) eventParams.get("EXTRA_LOCAL_ID");
            }
        }

        // Branches are tried in order. For request 2002, EXTRA_DIALOG_ID tells them apart,
        // defaulting to 0: 5145 and 9876 act only on OK, while 9823 and 8452 also redraw the rows
        // on CANCELED.
        if (2001 == requestCode && Activity.RESULT_OK == resultCode) {
            getView().scrollToTop();
            getView().openHouseWithExtras(houseId, eventParams);
        } else if (2002 == requestCode && Activity.RESULT_OK == resultCode && (data != null && data.getIntExtra("EXTRA_DIALOG_ID", 0) == 5145)) {
            getView().openWifiSettings();
        } else if (2002 == requestCode && Activity.RESULT_OK == resultCode && (data != null && data.getIntExtra("EXTRA_DIALOG_ID", 0) == 9876)) {
            getView().openSync();
        } else if (2002 == requestCode && (data != null && data.getIntExtra("EXTRA_DIALOG_ID", 0) == 9823)) {
            if (Activity.RESULT_OK == resultCode) {
                DialogCallback dialogCallback = (DialogCallback) data.getSerializableExtra("EXTRA_DIALOG_PARAMETERS");
                if (dialogCallback != null) {
                    executeInternal("ACTIVATE_HOUSE",
                            houseRepository.activateHouse(dialogCallback.getHouseId())
                                    .doOnError(e -> onActivateFailure(e)).onErrorResumeNext(e -> Observable.empty()),
                            house -> onHouseActivated(house),
                            standardLoader,
                            true);
                } else {
                    getView().notifyDataChanged();
                }
            } else if (Activity.RESULT_CANCELED == resultCode) {
                getView().notifyDataChanged();
            }
        } else if (2002 == requestCode && (data != null && data.getIntExtra("EXTRA_DIALOG_ID", 0) == 8452)) {
            if (Activity.RESULT_OK == resultCode) {
                DialogCallback dialogCallback = (DialogCallback) data.getSerializableExtra("EXTRA_DIALOG_PARAMETERS");
                if (dialogCallback != null) {
                    executeInternal("DEACTIVATE_HOUSE",
                            houseRepository.deactivateHouse(dialogCallback.getHouseId())
                                    .doOnError(e -> onDeactivateFailure(e)).onErrorResumeNext(e -> Observable.empty()),
                            house -> onHouseDeactivated(house),
                            standardLoader,
                            true);
                } else {
                    getView().notifyDataChanged();
                }
            } else if (Activity.RESULT_CANCELED == resultCode) {
                getView().notifyDataChanged();
            }
        } else if (2004 == requestCode) {
            loadHouses(standardLoader);
        }
    }

    void onResumeRefresh() {
        // When permissionsEnabled is set, the adapter is rebound and reloaded unconditionally; the
        // flag is cleared at the end, so this happens once each time it is set.
        if (permissionsEnabled) {
            getView().showHouses(houseRepository.getHousesLive(searchQuery));
            loadHouses(standardLoader);
        } else if (listEmpty) {
            loadHouses(standardLoader);
        } else {
            // Otherwise the list reloads only when the stored time from getLastLoginTime falls on
            // a different date than today, as formatted by the default locale's date format.
            executeInternal("CHECK_LAST_REFRESH_DATE",
                    settingsRepository.getLastLoginTime()
                            .flatMap(it -> {
                                // Example: a stored 23:50 yesterday and a resume at 00:10 format
                                // as different dates, so the list counts as stale after 20
                                // minutes; 08:00 and 22:00 on one day do not.
                                DateFormat convertFormat = SimpleDateFormat.getDateInstance();
                                Date lastRefreshDate = new Date(it);
                                Date today = new Date();
                                return Observable.just(!convertFormat.format(lastRefreshDate).equals(convertFormat.format(today)));
                            }).doOnNext(stale -> saveRefreshDateIfStale(stale)), stale -> refreshIfStale(stale), Loader.empty(), true);
        }

        permissionsEnabled = false;
    }

    void checkHasHouseSync() {
        executeInternal("GET_HAS_HOUSE_SYNC", houseRepository.hasDraftHouse(), hasHouseSync -> onHasHouseSync(hasHouseSync), Loader.empty(), true);
    }

    void reloadHouses() {
        // Same reset as a submitted search, but it passes refreshTrigger, whose hooks show and
        // hide the swipe spinner.
        getView().setLoadMoreDisabled(false);
        page = 1;
        autoRetry = true;
        loadHouses(refreshTrigger);
    }

    void onNewPropertyRequested() {
        // The wizard analytics event is logged before the view navigates.
        AppUtils.logAnalyticsEvent(AnalyticsEvent.CREATE_PROPERTY_WIZARD, null);
        getView().openPropertyWizard();
    }
}
