/*
 * Drives step 2. loadHouse fetches the current house so the view can render one field per floor.
 * saveFloorNames logs an event for each name, then chains storing the names, saving the house and
 * a sync worker, and emits the house's local id once the work ends. That id is kept, the tour
 * dialog is shown, and handleActivityResult puts the id and the tab to open into the map that
 * finishes the wizard.
 */
package co.galbelor.app.ui.house.create.step2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LifecycleOwner;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import co.galbelor.app.R;
import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.data.repository2.HouseRepository;
import co.galbelor.app.AppUtils;
import co.galbelor.app.base.mvp.BasePresenter;
import co.galbelor.app.workers.HouseSyncWorker;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HouseCreationStep2Presenter extends BasePresenter<HouseCreationStep2View> {

    private final HouseRepository houseRepository;
    /**
     * Set only after the save chain succeeds; a 2002 result before that puts null into the map.
     */
    private String localHouseId;

    public HouseCreationStep2Presenter(HouseRepository houseRepository) {
        this.houseRepository = houseRepository;
    }

    private ObservableSource<RHouse> saveHouse(final RHouse house) {
        return houseRepository.saveNewHouse(house);
    }

    private ObservableSource<String> syncHouse(Context context, final RHouse house) {
        return enqueueSyncWork(context, house.getLocalId());
    }

    private void onLocalIdSaved(String localId) {
        localHouseId = localId;
        getView().showTourDialog();
    }

    /**
     * The request is built and enqueued on subscribe, with the house id and levels=true as input.
     * Unique work named SYNC with APPEND_OR_REPLACE runs after any pending SYNC work, or starts a
     * new chain if the earlier one failed or was cancelled.
     */
    private Observable<String> enqueueSyncWork(Context context, String localId) {
        final WorkManager workManager = WorkManager.getInstance(context);
        return Observable.create(emitter -> {
            Data.Builder data = new Data.Builder();
            Map<String, Object> input = new HashMap<>();
            input.put("HOUSE_ID", localId);
            input.put("levels", Boolean.TRUE);
            data.putAll(input);
            OneTimeWorkRequest syncRequest = new OneTimeWorkRequest.Builder(HouseSyncWorker.class)
                    .addTag("SYNC")
                    .setInputData(data.build())
                    .build();

            workManager.enqueueUniqueWork("SYNC", ExistingWorkPolicy.APPEND_OR_REPLACE, syncRequest);
            workManager.getWorkInfoByIdLiveData(syncRequest.getId())
                    .observe((LifecycleOwner) context, workInfo -> {
                        if (workInfo == null) {
                            return;
                        }
                        if (workInfo.getState().isFinished()) {
                            emitter.onNext(localId);
                            emitter.onComplete();
                        }
                    });
        });
    }

    private void onHouseLoaded(RHouse house) {
        getView().renderFloors(house.getFloors().size());
    }

    void saveFloorNames(Context context, List<String> floorNames) {
        for (final String name : floorNames) {
            AppUtils.logEventWithParams(context.getString(R.string.event_category_add_new_floor), new HashMap<String, String>() {{
                put("name", name);
            }});
        }
        // Each flatMap waits for the step before it: the names update the house, that house is
        // saved, and then the sync emits the local id that reaches onLocalIdSaved.
        executeInternal(
                "NEW_HOUSE_2_NEXT",
                houseRepository.setFloorNames(floorNames)
                        .flatMap(house -> saveHouse(house))
                        .flatMap(house -> syncHouse(context, house)),
                localId -> onLocalIdSaved(localId),
                standardLoader, true

        );
    }

    void handleActivityResult(int requestCode, int resultCode, Intent data
    ) {

        // Only request code 2002 is handled. FIRST_TAB_OPEN is 360 only for an OK result from the
        // tour dialog, and photos for any other outcome, including missing data.
        if (2002 == requestCode
                ) {
            HashMap<String, Object> bundle = new HashMap<>();
            bundle.put("EXTRA_LOCAL_ID", localHouseId);
            // 4917 is the id of the tour dialog shown by the view.
            if (data != null && data.getIntExtra("EXTRA_DIALOG_ID", 0) == 4917 && resultCode == Activity.RESULT_OK) {
                bundle.put("FIRST_TAB_OPEN", "360");
            } else {
                bundle.put("FIRST_TAB_OPEN", "photos");
            }
            getView().finishWizard(bundle);
        }
    }

    void loadHouse() {
        executeInternal(
                "NEW_HOUSE_2_UPDATE",
                houseRepository.getCurrentHouse(),
                (RHouse roomer) -> onHouseLoaded(roomer),
                standardLoader, true

        );
    }
}
