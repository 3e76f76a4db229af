/*
 * Loads a house, picks which floor to show, and gives the view that floor's name, a flag saying
 * whether it has views, and its live view collection. It also sends the start-view request for a
 * tapped view and reacts to picker and dialog results. houseId is set once by initWithHouseId.
 * floorId and selectFirstFloor change when a floor is picked, and every reload goes through
 * loadHouse and then updateFloorView.
 */
package co.galbelor.app.ui.house.startView;

import android.app.Activity;
import android.content.Intent;

import co.galbelor.app.base.mvp.BasePresenter;
import co.galbelor.app.data.models.RFloor;
import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.data.repository2.HouseRepository;

public class StartViewSelectionPresenter extends BasePresenter<StartViewSelectionView> {

    private final HouseRepository repository;

    private String houseId,floorId;
    /**
     * selectFirstFloor stays true until a floor picker result arrives, then stays false.
     * showProgress is true for the first load and for loads started by a result.
     */
    private boolean selectFirstFloor = true, showProgress = true;

    public StartViewSelectionPresenter(HouseRepository repository) {
        this.repository = repository;
    }

    private void onHouseLoaded(RHouse house) {
        updateFloorView(house);
    }

    private io.reactivex.rxjava3.core.ObservableSource createStartViewRequest(long viewId, RHouse house) {
        return repository.refreshHouseWithDetails(house.getRemoteID(), viewId);
    }

    private void onStartViewSelected(RHouse house) {
        getView().showErrorDialog();
    }

    private void loadHouse(){
        executeInternal("GET_HOUSE_DB", repository.findHouse(houseId),this::onHouseLoaded, standardLoader, showProgress);
    }

    private void updateFloorView(RHouse house){
        String name = "";
        boolean noViews = true;
        if(house.getFloors() != null && house.getFloors().size() > 0) {
            if(selectFirstFloor){
                RFloor floor = house.getFloors().get(0);
                floorId = floor.getLocalId();
                name = floor.readName();
                // noViews is true when readViews is null or empty. A floor with three views gives
                // false, so the empty state stays hidden even if the adapter reports an empty
                // list.
                noViews = floor.readViews() != null && floor.readViews().size() != 0 ? false : true;
                getView().setNoViews(noViews);
                getView().setFloorName(name);
                getView().showViews(repository.getViewsLive(floorId));
            }else {
                // Finds the picked floor by its local id, and a null floorId matches nothing.
                // Without a match the name is cleared and noViews stays true.
                for (RFloor floor : house.getFloors()) {
                    if (floor.getLocalId().equals(floorId)) {
                        name = floor.readName();
                        noViews = floor.readViews() != null && floor.readViews().size() != 0 ? false : true;
                        getView().setNoViews(noViews);
                        getView().setFloorName(name);
                        getView().showViews(repository.getViewsLive(floorId));
                        return;
                    }
                }
                // Selected floor not found
                getView().setNoViews(noViews);
                getView().setFloorName("");
                getView().showViews(repository.getViewsLive(floorId));
            }
        }else {
            getView().setNoViews(noViews);
            getView().setFloorName("");
            getView().showViews(repository.getViewsLive(floorId));
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            String msg = data.getStringExtra("EXTRA_MESSAGE");
        }

        // This branch finishes only when the returned dialog id is 97245, the id the fragment
        // passes with its error dialog.
        if (2002 == requestCode && Activity.RESULT_OK == resultCode
                && data != null && data.getIntExtra("EXTRA_DIALOG_ID", 0)
                == 97245) {
            getView().finishWithResult();
        } else if (2005 == requestCode && Activity.RESULT_OK == resultCode){
            // A floor pick stores the returned local id and reloads, showing that floor instead of
            // the first one.
            floorId = data != null ?data.getStringExtra("EXTRA_LOCAL_ID") : null;
            selectFirstFloor = false;
            showProgress = true;
            loadHouse();
        } else if (2001 == requestCode && Activity.RESULT_OK == resultCode) {
            showProgress = true;
            getView().scrollToTop();
            loadHouse();
        }
    }

    void initWithHouseId(String houseId){
        this.houseId = houseId;
        // Loads only while permissionsEnabled is set, then clears both it and showProgress.
        // Repeated calls from onResume therefore do not reload, and later loads run without
        // progress unless a result sets showProgress again.
        if(permissionsEnabled) {
            loadHouse();
        }
        showProgress = false;
        permissionsEnabled = false;
    }


    void selectStartView(long viewId) {
        // Looks up the house, then asks the repository to refresh it with this view id. When that
        // request emits, onStartViewSelected shows the error dialog.
        executeInternal("SELECT_START_VIEW", repository.findHouse(houseId).
                flatMap(house -> createStartViewRequest(viewId, house)), this::onStartViewSelected, standardLoader, showProgress);
    }

    void onFloorNameSelected() {
        getView().openFloorPicker(houseId);
    }
}
