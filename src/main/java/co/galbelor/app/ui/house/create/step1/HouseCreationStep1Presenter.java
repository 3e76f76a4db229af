/*
 * Keeps the step-1 floor count, which starts at 1 and stays between 1 and 20, and pushes each
 * change to the view. createHouse passes the count to the repository through executeInternal and
 * opens step 2 on success. handleActivityResult closes the wizard when a later step reports that
 * it is done.
 */
package co.galbelor.app.ui.house.create.step1;

import android.app.Activity;
import android.content.Intent;

import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.data.repository2.HouseRepository;
import co.galbelor.app.base.mvp.BasePresenter;

import java.util.HashMap;

public class HouseCreationStep1Presenter extends BasePresenter<HouseCreationStep1View> {

    private final HouseRepository houseRepository;
    private int floorCount = 1;

    public HouseCreationStep1Presenter(HouseRepository houseRepository) {
        this.houseRepository = houseRepository;
    }

    private void onHouseCreated(RHouse roomer) {
        getView().openNextStep();
    }

    void createHouse() {
        executeInternal(
                "NEW_HOUSE_1",
                houseRepository.setFloorCount(floorCount),
                (RHouse roomer) -> onHouseCreated(roomer),
                standardLoader, true

        );
    }

    void decrementFloors() {
        // At 1 the count stays 1, but the view is still refreshed, so the image replays its hop.
        if (floorCount <= 1) floorCount = 1;
        else floorCount--;
        getView().updateFloorsCount(floorCount);
    }

    void handleActivityResult(int requestCode, int resultCode, Intent data
    ) {

        HashMap<String, Object> bundle = new HashMap<>();
        String msg = "";
        if (data != null) {
            msg = (String) data.getStringExtra("EXTRA_MESSAGE");
            bundle = (HashMap<String, Object>) data.getSerializableExtra("EXTRA_MAP");
        }

        // With the constant first, a null message from missing data makes equals false instead of
        // throwing.
        if (2001 == requestCode && Activity.RESULT_OK == resultCode && "closeWizard".equals(msg)
                ) {
            getView().finishWizard(bundle);

        }
    }

    void incrementFloors() {
        // At 20 it returns before refreshing the view, so the image does not animate.
        if (floorCount < 20) floorCount++;
        else return;
        getView().updateFloorsCount(floorCount);
    }
}
