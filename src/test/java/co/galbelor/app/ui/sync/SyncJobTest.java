/*
 * Runs a whole sync for a premium user's house that exists only in Realm, with one floor, a
 * gallery 360 view and one photo. The test answers each dialog that SyncActivity starts and checks
 * that job 6735 is scheduled. It then plays the job scheduler by calling the service's
 * onHandleWork on a worker thread while the main looper keeps running. Afterwards the backend
 * holds the house, storage holds two more objects, and the screen shows completion and finishes
 * with RESULT_OK.
 */
package co.galbelor.app.ui.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import co.galbelor.app.Launcher;
import co.galbelor.app.R;
import co.galbelor.app.SignedIn;
import co.galbelor.app.data.models.ModelStatus;
import co.galbelor.app.data.models.RFloor;
import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.data.models.RPhoto;
import co.galbelor.app.data.models.RView;
import co.galbelor.app.services.SyncingIntentService;
import co.galbelor.app.ui.dialog.DialogActivity;

import com.google.gson.JsonObject;

import io.realm.Realm;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The speed test, the confirm dialog, the sync service's uploads and the screen's result. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest {

    @After
    public void endProcess() throws ReflectiveOperationException {
        Launcher.ownProcess();
    }

    @Test
    public void confirmedSyncUploadsTheChangedHouseAndEndsComplete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.ownProcess();
        SignedIn.premiumUser();
        standin.Storage.start();
        RHouse house = seedLocalHouse(app);
        // Storage count before the sync, compared afterwards with the objects the upload adds.
        int stored = standin.Storage.objects().size();

        Activity sync = Robolectric.buildActivity(SyncActivity.class, SyncActivity.newIntent(app)).setup().get();
        // A slow upload first asks to retry (3672); its retry leads to the confirm dialog (9875).
        int answered;
        do {
            // Each pass waits for the next dialog, builds it from the started intent, presses its
            // positive button and feeds its result back into SyncActivity. EXTRA_DIALOG_ID in that
            // result tells which dialog was answered.
            Intent shown = awaitStarted(sync);
            Activity dialog = Robolectric.buildActivity(DialogActivity.class, shown).setup().get();
            dialog.findViewById(R.id.dialog_positive_button).performClick();
            answered = shadowOf(dialog).getResultIntent().getIntExtra("EXTRA_DIALOG_ID", 0);
            shadowOf(sync).receiveResult(shown, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
            ShadowLooper.idleMainLooper();
        } while (answered == 3672);
        assertEquals(9875, answered);
        // After the confirm, a job with id 6735 is pending in the JobScheduler; nothing has run it
        // yet.
        assertNotNull(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(6735));

        // While the system runs the job, leaving asks first.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        // Listing SyncingIntentService among running services makes the back press count as
        // leaving during a sync.
        running.service = new ComponentName(app, SyncingIntentService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // Instead of finishing, the screen starts a DialogActivity for a result.
        sync.onBackPressed();
        assertFalse(sync.isFinishing());
        assertEquals(DialogActivity.class.getName(), shadowOf(sync).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The job's intent: ACTION_SYNC with image file deletion turned on.
        runJob(app, new Intent(app, SyncingIntentService.class).setAction(SyncingIntentService.ACTION_SYNC)
                .putExtra(SyncingIntentService.PARAM_IMAGE_FILE_DELETION, true));
        // Clearing the running services after the job and then idling lets the screen see the sync
        // as over.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
        ShadowLooper.idleMainLooper();

        JsonObject remote = standin.Backend.house(house.getRemoteID());
        assertEquals("Lake House", remote.get("name").getAsString());
        // Two more stored objects, as many as the image files the seed wrote.
        assertEquals(stored + 2, standin.Storage.objects().size());
        assertFalse(house.hasLocalChanges());
        assertEquals(app.getString(R.string.sync_complete), ((TextView) sync.findViewById(R.id.title_tv)).getText().toString());
        View close = sync.findViewById(R.id.bt__close_btn);
        assertEquals(View.VISIBLE, close.getVisibility());
        // The close button, visible once the sync is complete, finishes the screen with RESULT_OK.
        close.performClick();
        assertTrue(sync.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sync).getResultCode());
    }

    /** A house made on the phone: one floor with a 360 view from the gallery, and one photo. */
    private static RHouse seedLocalHouse(Context app) throws Exception {
        // The view's image sits in the cache dir and is referenced by a file URI, while the
        // photo's image sits under the files dir and is referenced by its relative name.
        File viewImage = new File(app.getCacheDir(), "hall.jpg");
        Files.write(viewImage.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        File photoImage = new File(app.getFilesDir(), "photo/kitchen.jpg");
        photoImage.getParentFile().mkdirs();
        Files.write(photoImage.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 4, 5, 6});
        Realm realm = Realm.getDefaultInstance();
        // Every object is made and linked in one transaction; each is copied in first and then set
        // through its managed copy.
        realm.beginTransaction();
        RHouse house = realm.copyToRealm(new RHouse());
        house.setName("Lake House");
        // House, floor, view and photo are each marked LOCAL_CREATED.
        house.setLocalStatus(ModelStatus.LOCAL_CREATED);
        RFloor floor = realm.copyToRealm(new RFloor());
        floor.setName("Ground floor");
        floor.setLocalStatus(ModelStatus.LOCAL_CREATED);
        house.getFloors().add(floor);
        RView view = realm.copyToRealm(new RView());
        view.updateName("Hall");
        view.updateCategorySlug("entrance");
        view.updateImageFileName(Uri.fromFile(viewImage).toString());
        view.setLocalStatus(ModelStatus.LOCAL_CREATED);
        floor.readViews().add(view);
        RPhoto photo = realm.copyToRealm(new RPhoto());
        photo.setCategorySlug("kitchen");
        photo.setImageFileName("photo/kitchen.jpg");
        photo.setLocalStatus(ModelStatus.LOCAL_CREATED);
        house.getPhotos().add(photo);
        realm.commitTransaction();
        return house;
    }

    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        // Up to 600 passes of 50 ms, about 30 seconds; the failure message lists the screen's
        // visible text.
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper();
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) {
                return started.intent;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no screen started: " + Launcher.visibleText(activity));
    }

    /** Plays the job scheduler: the service handles the work on a worker thread, as JobIntentService does. */
    private static void runJob(Context app, Intent work) throws Exception {
        // The service is only created here; its work is run directly below rather than through a
        // scheduler.
        SyncingIntentService service = Robolectric.buildService(SyncingIntentService.class).create().get();
        // setAccessible lets reflection call onHandleWork whatever its access.
        Method handle = SyncingIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        // A one-slot array carries the worker's exception out of the lambda, which can capture
        // only effectively final locals. Method.invoke wraps anything the service throws in
        // InvocationTargetException.
        Exception[] failure = new Exception[1];
        Thread worker = new Thread(() -> {
            try {
                handle.invoke(service, work);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        worker.start();
        // The main looper is idled in 50 ms joins while waiting, so main-thread work that the
        // service waits on can still run.
        while (worker.isAlive()) {
            ShadowLooper.idleMainLooper();
            worker.join(50);
        }
        // A failure on the worker is rethrown here, failing the test.
        if (failure[0] != null) {
            throw failure[0];
        }
    }
}
