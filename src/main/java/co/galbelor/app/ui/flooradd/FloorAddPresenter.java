/*
 * Checks a floor name, logs it, and chains two repository calls: one creates the floor and the
 * next stores it under the current house. The new floor's local id is then reported back to the
 * view.
 */
package co.galbelor.app.ui.flooradd;

import android.content.Context;
import android.text.TextUtils;

import co.galbelor.app.AppUtils;
import co.galbelor.app.data.models.RFloor;
import co.galbelor.app.data.repository2.HouseRepository;
import co.galbelor.app.base.mvp.BasePresenter;

import java.util.HashMap;

public class FloorAddPresenter extends BasePresenter<FloorAddView> {
    /**
     * Set by setHouseId from the fragment's onResume, and read only when the second repository
     * call is built.
     */
    private String houseId;

    private final HouseRepository repository;

    public FloorAddPresenter(HouseRepository repository) {
        this.repository = repository;
    }

    private io.reactivex.rxjava3.core.ObservableSource<RFloor> createFloorRequest(RFloor floor) {
        return repository.updateFloor(houseId, floor);
    }

    private void onFloorAdded(RFloor floor) {
        getView().finishWithResult(floor.getLocalId());
    }

    void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    void addFloor(Context context, String name) {
        getView().clearError();

        // TextUtils.isEmpty is true for null or zero length, so "" shows the error but "  " goes
        // on to the request.
        if (TextUtils.isEmpty(name)) {
            getView().showError(2131689706);
            return;
        }

        AppUtils.logEventWithParams(context.getString(2131689514), new HashMap<String, String>() {{
            put("name", name);
        }});

        // updateFloor is built inside flatMap, after createFloor emits, so it uses houseId as it
        // stands at that moment. For example, "Attic" leads to createFloor("Attic"), then
        // updateFloor(houseId, thatFloor), then finishWithResult with that floor's local id.
        executeInternal("ADD_FLOOR", repository.createFloor(name)
                .flatMap(newFloor -> createFloorRequest(newFloor)),
                newFloor -> onFloorAdded(newFloor), standardLoader, true);
    }

    void onCancel() {
        getView().close();
    }
}
