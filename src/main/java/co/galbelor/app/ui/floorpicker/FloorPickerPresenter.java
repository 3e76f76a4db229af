/*
 * Keeps the current house id and loads that house's floors into the view. It turns the user's
 * choice, a cancel, or a floor created on the add screen into either a finish with a local id or a
 * plain close.
 */
package co.galbelor.app.ui.floorpicker;

import android.app.Activity;

import co.galbelor.app.data.models.RFloor;
import co.galbelor.app.data.repository2.HouseRepository;
import co.galbelor.app.base.mvp.BasePresenter;

public class FloorPickerPresenter extends BasePresenter<FloorPickerView> {
    /**
     * Set only by loadFloors and passed on by onAddClick, so it is null until floors have been
     * loaded once.
     */
    private String houseId;

    private final HouseRepository repository;

    public FloorPickerPresenter(HouseRepository repository) {
        this.repository = repository;
    }

    void onAddClick() {
        getView().showFloorAdd(houseId);
    }

    void loadFloors(String houseId) {
        this.houseId = houseId;
        this.getView().showFloors(repository.getFloorsLive(houseId));
    }

    void onFloorSelected(RFloor floor) {
        // A null floor, or one whose isValid() returns false, closes the screen without a result
        // instead of returning an id.
        if (floor != null && floor.isValid()) {
            getView().finishWithResult(floor.getLocalId());
        } else {
            getView().close();
        }
    }

    void onCancel() {
        getView().close();
    }

    void onActivityResult(int requestCode, int resultCode, String id) {
        // A floor added from here is the one picked.
        if (2005 == requestCode && Activity.RESULT_OK == resultCode && id != null) {
            getView().finishWithResult(id);
        }
    }
}
