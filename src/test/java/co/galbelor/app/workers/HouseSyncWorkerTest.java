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
import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.data.models.RefError;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The upload of a new house, run by the app's WorkManager and worker factory against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HouseSyncWorkerTest {

    @Test
    public void aReferenceTheBackendRefusesAsDuplicateMarksTheLocalHouse() throws Exception {
        long userId = SignedIn.premiumUser();
        long taken = standin.Backend.addHouse(userId, "Sea View");
        SignedIn.api("PATCH", "housedraft/" + taken + "/", "{\"ref\":\"SV-1\"}");
        Launcher.ownProcess();
        Context app = RuntimeEnvironment.getApplication();
        Realm realm = Realm.getInstance(RealmProvider.createConfiguration(app));
        RHouse house = new RHouse();
        house.setName("Sea View Annex");
        house.setRef("SV-1");
        house.setLocalStatus(ModelStatus.LOCAL_CREATED);
        realm.executeTransaction(r -> r.copyToRealm(house));

        OneTimeWorkRequest sync = new OneTimeWorkRequest.Builder(HouseSyncWorker.class)
                .setInputData(new Data.Builder().putString("HOUSE_ID", house.getLocalId()).build()).build();
        WorkManager.getInstance(app).enqueue(sync);
        WorkInfo.State state = WorkInfo.State.ENQUEUED;
        for (int i = 0; i < 300 && !state.isFinished(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            state = WorkManager.getInstance(app).getWorkInfoById(sync.getId()).get().getState();
        }

        assertEquals(WorkInfo.State.SUCCEEDED, state);
        assertEquals(RefError.REF_DUPLICATE.getRawString(), realm.where(RHouse.class).equalTo("localID", house.getLocalId()).findFirst().getRefErrorRaw());
        assertEquals("", standin.Backend.house(taken + 1).get("ref").getAsString());
    }
}
