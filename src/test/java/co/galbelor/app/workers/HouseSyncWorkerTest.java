/*
 * Runs HouseSyncWorker and HouseRefreshWorker through the app's WorkManager against
 * standin.Backend and checks what they leave in Realm. Each test first prepares backend data
 * through SignedIn.api and calls Launcher.ownProcess. It then writes a house into a Realm opened
 * with RealmProvider's configuration, and passes that house's local id to run under the "HOUSE_ID"
 * key. run polls the work until it finishes or the wait runs out.
 */
package co.galbelor.app.workers;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import co.galbelor.app.Launcher;
import co.galbelor.app.RealmProvider;
import co.galbelor.app.SignedIn;
import co.galbelor.app.data.models.ModelStatus;
import co.galbelor.app.data.models.RFloor;
import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.data.models.RefError;

import io.realm.Realm;
import io.realm.RealmList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The upload and the refresh of a house, run by the app's WorkManager and worker factory against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HouseSyncWorkerTest {

    @Test
    public void aReferenceTheBackendRefusesAsDuplicateMarksTheLocalHouse() throws Exception {
        long userId = SignedIn.premiumUser();
        long taken = standin.Backend.addHouse(userId, "Sea View");
        // The backend house takes ref "SV-1", so a local house with the same ref is a duplicate.
        SignedIn.api("PATCH", "housedraft/" + taken + "/", "{\"ref\":\"SV-1\"}");
        Launcher.ownProcess();
        Context app = RuntimeEnvironment.getApplication();
        Realm realm = Realm.getInstance(RealmProvider.createConfiguration(app));
        RHouse house = new RHouse();
        house.setName("Sea View Annex");
        house.setRef("SV-1");
        house.setLocalStatus(ModelStatus.LOCAL_CREATED);
        // copyToRealm stores a copy, and the test keeps reading getLocalId from the unmanaged
        // object, so the local id on that object must match the stored one.
        realm.executeTransaction(r -> r.copyToRealm(house));

        // The work still succeeds, because the refusal is recorded on the house rather than
        // failing the work.
        assertEquals(WorkInfo.State.SUCCEEDED, run(HouseSyncWorker.class, house.getLocalId()));
        assertEquals(RefError.REF_DUPLICATE.getRawString(), realm.where(RHouse.class).equalTo("localID", house.getLocalId()).findFirst().getRefErrorRaw());
        // The test takes the uploaded house's backend id to be taken + 1. Its empty ref shows that
        // the duplicate was not stored there.
        assertEquals("", standin.Backend.house(taken + 1).get("ref").getAsString());
    }

    @Test
    public void aRefreshBringsTheBackendsHouseAndFloorsIntoTheStoredOnes() throws Exception {
        long houseId = standin.Backend.addHouse(SignedIn.premiumUser(), "Sea View");
        long floorId = SignedIn.api("POST", "floordraft/", "{\"name\":\"Ground floor\",\"house_id\":" + houseId + "}").get("id").getAsLong();
        Launcher.ownProcess();
        Realm realm = Realm.getInstance(RealmProvider.createConfiguration(RuntimeEnvironment.getApplication()));
        RFloor floor = new RFloor();
        floor.setRemoteId(floorId);
        floor.setName("Old floor");
        RHouse house = new RHouse();
        house.setRemoteId(houseId);
        house.setName("Old name");
        // A list is set first, because add is called on whatever getFloors returns.
        house.setFloors(new RealmList<>());
        house.getFloors().add(floor);
        realm.executeTransaction(r -> r.copyToRealm(house));

        assertEquals(WorkInfo.State.SUCCEEDED, run(HouseRefreshWorker.class, house.getLocalId()));
        // The refresh replaces both stored names, "Old name" and "Old floor", with the backend's
        // names.
        assertEquals("Sea View", realm.where(RHouse.class).equalTo("localID", house.getLocalId()).findFirst().getName());
        assertEquals("Ground floor", realm.where(RFloor.class).equalTo("localID", floor.getLocalId()).findFirst().readName());
    }

    /** Runs the worker on the house through the app's WorkManager; its end state. */
    private static WorkInfo.State run(Class<? extends androidx.work.ListenableWorker> worker, String houseLocalId) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(worker)
                .setInputData(new Data.Builder().putString("HOUSE_ID", houseLocalId).build()).build();
        WorkManager.getInstance(app).enqueue(work);
        WorkInfo.State state = WorkInfo.State.ENQUEUED;
        // Polls for at most 300 rounds of 50 ms, about 15 s. Each round idles the main looper so
        // main-thread callbacks run. If time runs out, the last state, such as ENQUEUED or
        // RUNNING, is returned and the caller's assertEquals fails.
        for (int i = 0; i < 300 && !state.isFinished(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            // get blocks until WorkManager answers the WorkInfo query.
            state = WorkManager.getInstance(app).getWorkInfoById(work.getId()).get().getState();
        }
        return state;
    }
}
