/*
 * Drives a house detail screen. It watches a house by id and pushes the house, the chosen floor's
 * name, an empty-state flag and a live list of that floor's views to the view. It also turns
 * screen results into reloads. Reloads take two paths through the inherited executeInternal
 * helper: loadHouseDetail looks the house up, fetches it by remote id and then rereads it through
 * loadHouseFromDb, while loadHouseFromDb on its own only rereads and redraws. houseId is set only
 * by loadHouse, so every other call relies on it having run first.
 */
package co.galbelor.app.ui.house.detail.views;

import static android.app.Activity.RESULT_OK;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import co.galbelor.app.base.mvp.BasePresenter;
import co.galbelor.app.base.mvp.Loader;
import co.galbelor.app.data.models.ModelStatus;
import co.galbelor.app.data.models.RFloor;
import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.data.models.RView;
import co.galbelor.app.data.repository.LocalModelSource;
import co.galbelor.app.data.repository2.HouseRepository;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import io.realm.RealmList;

import java.util.List;

public class HouseDetailPresenter extends BasePresenter<HouseDetailView> {

    private final LocalModelSource localDataStore;

    private final HouseRepository houseRepository;

    /**
     * Loader for pull-to-refresh reloads; its two callbacks show and hide both the refreshing
     * indicator and the loader on the view.
     */
    private Loader swipeRequest = Loader.create("SWIPE"
            , () -> showLoader()
            , () -> hideLoader());

    private String houseId;

    private String floorId;

    /**
     * While true, showHouse takes the first floor and overwrites floorId; only result 2005 sets it
     * false, after which showHouse searches the floors for floorId instead.
     */
    private boolean selectFirstFloor = true;

    /**
     * Passed as the last argument of executeInternal for the database and detail loads; set true
     * before each reload and cleared in onHouseFromDb and refreshFromDb.
     */
    private boolean reloadHouse = true;

    /**
     * Starts true and turns false the first time showHouse sees at least one floor; nothing here
     * sets it back, and both floor navigation methods do nothing while it is true.
     */
    private boolean noFloors = true;

    public HouseDetailPresenter(HouseRepository houseRepository,
                                LocalModelSource localDataStore) {
        this.houseRepository = houseRepository;
        this.localDataStore = localDataStore;
    }

    /**
     * Each emission of the house stream redraws the screen through showHouse; the subscription is
     * handed to the base presenter through addSubscription.
     */
    void loadHouse(String houseId) {
        this.houseId = houseId;
        addSubscription(houseRepository.getHouseStreamById(houseId).subscribe(this::showHouse));
    }

    void reloadHouse() {
        reloadHouse = true;
        // Uses the swipe loader so the refreshing indicator follows the network fetch.
        loadHouseDetail(swipeRequest);
    }

    /**
     * Runs the lookup only while the inherited permissionsEnabled flag is set, and only touches
     * the first floor's views for houses not in LOCAL_CREATED state. Both flags are cleared
     * whether or not it ran, so a repeat call does nothing until permissionsEnabled is set again.
     */
    void refreshFromDb() {
        if (permissionsEnabled) {

            executeInternal("GET_HOUSE_DB"
                    , houseRepository.findHouse(houseId)
                    , it -> {
                        if (it.getLocalStatus() != ModelStatus.LOCAL_CREATED) {
                            List<RFloor> floors = it.getFloors();
                            if (floors.size() > 0) {
                                for (RFloor floor : floors) {
                                    floor.readViews().size();//force load
                                    break;
                                }
                            }
                        }
                    }
                    , Loader.empty()
                    , true);
        }
        reloadHouse = false;
        permissionsEnabled = false;
    }

    private void loadHouseFromDb() {
        executeInternal("GET_HOUSE_DB"
                , houseRepository.findHouse(houseId)
                , this::onHouseFromDb
                , Loader.empty()
                , reloadHouse);
    }

    private void onHouseFromDb(RHouse houseMeta) {
        reloadHouse = false;
        showHouse(houseMeta);
    }

    /**
     * The database lookup feeds buildHouseFetch, so the remote fetch uses the stored remote id;
     * the fetched result is ignored and the screen is redrawn by rereading the database in
     * onHouseDetailLoaded.
     */
    private void loadHouseDetail(Loader loader) {
        executeInternal("GET_HOUSE_DETAIL"
                , houseRepository.findHouse(houseId)
                    .flatMap(this::buildHouseFetch)
                , this::onHouseDetailLoaded
                , loader
                , reloadHouse);
    }

    private void onHouseDetailLoaded(RHouse house) {
        loadHouseFromDb();
    }

    private ObservableSource buildHouseFetch(RHouse houseMeta) {
        return houseRepository.fetchHouse(houseMeta.getRemoteID());
    }

    /**
     * Example: with selectFirstFloor true and floors [A, B], A is chosen, floorId becomes A's
     * local id, and the empty state follows A's views. If no floor matches floorId, or the house
     * has no floors, the name stays empty and the empty state is shown, yet showViews still gets
     * the live list for the current floorId.
     */
    private void showHouse(RHouse houseMeta) {
        getView().showHouse(houseMeta);

        RealmList<RFloor> floors = houseMeta.getFloors();
        boolean hasMeta = floors != null && houseMeta.getFloors().size() > 0;
        String floorName = "";
        boolean noViews = true;
        if (hasMeta) {
            noFloors = false;
            RFloor selectedFloor = null;
            if (selectFirstFloor) {
                selectedFloor = houseMeta.getFloors().get(0);
                floorId = selectedFloor.getLocalId();
            } else {

                for (RFloor floor : houseMeta.getFloors()) {
                    if (floor.getLocalId().equals(floorId)) {
                        selectedFloor = floor;
                        break;
                    }
                }
            }

            if (selectedFloor != null) {
                floorName = selectedFloor.readName();
                // A null views list and an empty one both count as no views.
                noViews = selectedFloor.readViews() == null || selectedFloor.readViews().size() == 0;
            }
        }

        getView().setEmptyStateEnabled(noViews);
        getView().setFloorName(floorName);

        getView().showViews(houseRepository.getViewsLive(floorId));
    }

    private void showLoader() {
        getView().showRefreshing();
        getView().showLoader();
    }

    private void hideLoader() {
        getView().hideRefreshing();
        getView().hideLoader();
    }

    void openFloorDetail() {
        if (!noFloors) {
            getView().openViewCategory(houseId, floorId);
        }
    }

    void openFloorPreview() {
        if (!noFloors) {
            getView().openStartViewSelection(houseId, floorId);
        }
    }

    /**
     * Every branch needs RESULT_OK. Code 2002 also needs a data intent whose dialog id extra is
     * 9786 before it republishes. Codes 2001 and 2006 scroll to the top and reread from the
     * database. Code 2007 reruns the full fetch with the inherited standard loader.
     */
    void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        String message = null;
        if (data != null) {
            message  = data.getStringExtra("EXTRA_MESSAGE");
        }
        if (2002 == requestCode && RESULT_OK == resultCode && data != null) {
            int dialogId = data.getIntExtra("EXTRA_DIALOG_ID", 0);
            if (dialogId == 9786) {
                updatePublishedHouse();
            }
        } else if (2005 == requestCode && RESULT_OK == resultCode) {
            // Without a data intent floorId becomes null, so showHouse finds no matching floor and
            // shows the empty state.
            floorId = data != null ? data.getStringExtra("EXTRA_LOCAL_ID") : null;
            selectFirstFloor = false;
            reloadHouse = true;
            loadHouseFromDb();
        } else if (2001 == requestCode && RESULT_OK == resultCode) {
            reloadHouse = true;
            getView().scrollToTop();
            loadHouseFromDb();
        } else if (2006 == requestCode && RESULT_OK == resultCode) {
            reloadHouse = true;
            getView().scrollToTop();
            loadHouseFromDb();
        } else if (2007 == requestCode && RESULT_OK == resultCode) {
            reloadHouse = true;
            loadHouseDetail(standardLoader);
        }
    }

    /**
     * Clears the house's error inside a local transaction: begin, set the error to null, then
     * buildDeleteReference commits and re-emits the house; the success callback does nothing.
     */
    void deleteReference() {
        executeWithLoader("DELETE_REF_ERROR"
                , localDataStore.beginTransaction()
                    .andThen(localDataStore.setHouseError(houseId, null))
                    .flatMapObservable(this::buildDeleteReference)
                , house -> {}
                , emptyLoader);
    }

    private ObservableSource buildDeleteReference(RHouse house) {
        return localDataStore.commitTransaction().andThen(Observable.just(house));
    }

    /**
     * Looks the house up, then buildPublish sends its remote id to the repository's publish
     * update; true is passed as the last executeInternal argument whatever reloadHouse holds.
     */
    private void updatePublishedHouse() {
        executeInternal("UPDATE_PUBLISHED_HOUSE"
            , houseRepository
                .findHouse(houseId)
                .flatMap(this::buildPublish)
            , house -> {}
            , standardLoader
            , true);
    }

    private ObservableSource buildPublish(RHouse house) {
        return houseRepository.updatePublishedHouse(house.getRemoteID());
    }

    void openHouseEditor() {
        getView().openFloorPicker(houseId);
    }

    /**
     * Views with local changes open in the 360 viewer by local id. Others open a dialog whose URL
     * is a string resource followed by viewdraft/, the remote id and a slash, e.g. remote id 42
     * gives base + "viewdraft/42/".
     */
    void onViewClick(Context context, RView modelView) {
        if (modelView.hasLocalChanges()) {
            getView().openView360(modelView.getLocalId());
        } else {
            String url = context.getString(2131689527)
                    + "viewdraft/"
                    + modelView.readRemoteID()
                    + "/";
            getView().showDialog(url, modelView.readName());
        }
    }
}
