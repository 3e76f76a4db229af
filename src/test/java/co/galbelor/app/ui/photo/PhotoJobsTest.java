/*
 * Drives the photo screens end to end under Robolectric. Each test signs in a premium user whose
 * single house is on the backend, opens screens through Launcher and answers the dialogs they
 * start. It then checks Realm, the backend's house record and the storage's objects. opened()
 * takes screens started for a result from the shadow activity's queue, and back() or closed()
 * hands their result to the caller. forgetStartedScreens() empties the queues first, so opened()
 * sees only what the next tap starts. Off-main-thread work such as uploads is awaited by polling
 * loops that idle the main looper between sleeps.
 */
package co.galbelor.app.ui.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.net.Uri;
import android.util.Size;
import android.view.SurfaceView;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.galbelor.app.Launcher;
import co.galbelor.app.R;
import co.galbelor.app.RealisticoManager;
import co.galbelor.app.SignedIn;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.data.models.ModelStatus;
import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.data.models.RPhoto;
import co.galbelor.app.ui.house.detail.HouseDetailActivity;
import co.galbelor.app.ui.house.detail.HouseDetailJobsTest;
import co.galbelor.app.ui.house.detail.photos.HousePhotosFragment;
import co.galbelor.app.ui.photo.capture.PhotoCaptureActivity;
import co.galbelor.app.ui.photo.capture.PhotoCaptureFragment;
import co.galbelor.app.ui.photo.capture.PhotoCapturePresenter;
import co.galbelor.app.ui.photo.detail.PhotoDetailActivity;
import co.galbelor.app.ui.photo.tutorial.PhotoTutorialActivity;
import co.galbelor.app.ui.sync.SyncActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.realm.Realm;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/** The photos of a property: taking or importing them, the photos tab, one photo. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {

    /**
     * Remote id of the house that signIn() adds on the backend; house() finds its Realm copy by
     * it.
     */
    private long houseId;
    /**
     * First screen that Launcher.launch() shows after sign-in; tests that launch again replace it.
     */
    private Activity home;

    /** A signed-in premium user (set in test code only) with one house on the backend. */
    @Before
    public void signIn() throws Exception {
        // Storage is started before the house is added and the app launched, so uploads made
        // during any test land in standin.Storage.objects().
        standin.Storage.start();
        houseId = standin.Backend.addHouse(SignedIn.premiumUser(), "Sea View");
        home = Launcher.launch();
        // Drains whatever the launch started, so the tests' first opened() call sees only screens
        // they start themselves.
        forgetStartedScreens(home);
    }

    private static Realm realm() {
        return Realm.getDefaultInstance();
    }

    private RHouse house() {
        // Matches the local house by the backend's id; findFirst() gives null while no such house
        // is in Realm.
        return realm().where(RHouse.class).equalTo("remoteID", houseId).findFirst();
    }

    /** Adds a photo to the house: a local file not yet uploaded, or one on the server. */
    private String addPhoto(boolean local) throws Exception {
        RPhoto photo = new RPhoto();
        photo.setCategorySlug("kitchen");
        if (local) {
            // The file lives under the app's files dir at photo/<localId>.jpg, and only the
            // relative name is kept, the form that getFileInFilesDir() resolves in a later test.
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo/" + photo.getLocalId() + ".jpg");
            // The photo directory may not exist yet in a fresh run.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A real 60x40 JPEG, so any code that decodes the file gets a valid image.
                Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            photo.setImageFileName("photo/" + file.getName());
            // LOCAL_CREATED marks the photo as not yet on the server; the delete test relies on
            // this for the local case.
            photo.setLocalStatus(ModelStatus.LOCAL_CREATED);
        } else {
            // A remote id and a server image address make this the synced case.
            photo.setRemoteId(77);
            photo.setImage("http://127.0.0.1:8092/upload/77.jpg");
        }
        Realm realm = realm();
        // house() is looked up inside the transaction, so the managed list is changed on the Realm
        // that writes.
        realm.executeTransaction(r -> house().getPhotos().add(r.copyToRealm(photo)));
        // copyToRealm() stored a copy with this same local id, which the tests later query by
        // "localID".
        return photo.getLocalId();
    }

    private static void forgetStartedScreens(Activity shown) {
        // The non-short-circuit | polls both queues on every pass; the loop ends only once the
        // activity's for-result queue and the application's started queue are both empty.
        while (shadowOf(shown).getNextStartedActivityForResult() != null
                | shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens opened before
        }
    }

    /** Shows the screen that the caller started for a result last. */
    private static Activity opened(Activity caller) throws Exception {
        ShadowActivity.IntentForResult request = null;
        // Up to 100 passes of 50 ms, about 5 seconds. Each pass idles the main looper first, so
        // posted work gets the chance to start the screen.
        for (int i = 0; i < 100 && request == null; i++) {
            ShadowLooper.idleMainLooper();
            request = shadowOf(caller).getNextStartedActivityForResult();
            Thread.sleep(50);
        }
        // If nothing was started in time, request is still null and this line fails the test.
        // Otherwise the activity class named by the intent's component is built with that intent
        // and taken to the resumed, visible state.
        return Robolectric.buildActivity(screenType(request.intent), request.intent).setup().get();
    }

    /** Hands the result of a screen that has finished to the screen that started it. */
    private static void back(Activity caller, Activity done) {
        // Draining the caller's queue before the result is delivered drops its earlier requests,
        // so the next opened() waits for a new screen.
        forgetStartedScreens(caller);
        Launcher.returnResult(caller, done);
    }

    /** Answers the dialog that the screen opened last with the given button; the dialog's text. */
    private static String answer(Activity caller, int button) throws Exception {
        Activity dialog = opened(caller);
        // Read before the click, while the dialog still shows it. Title, message and button labels
        // run together, as in "Delete photo Do you want to delete this photo? Delete Cancel".
        String text = String.join(" ", Launcher.visibleText(dialog));
        dialog.findViewById(button).performClick();
        // The result goes back to the caller so that it can act on the chosen button.
        back(caller, dialog);
        return text;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screenType(Intent intent) throws ClassNotFoundException {
        // Loads the class that the intent's component names; ClassNotFoundException propagates if
        // it is absent.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** One photo, titled by its category; an unsynced one is deleted, a synced one refused. */
    @Test
    public void onePhotoShowsAndDeletesOnlyWhenUnsynced() throws Exception {
        // A local, unsynced photo in the "kitchen" category; the detail screen is expected to show
        // the title "Kitchen".
        String local = addPhoto(true);
        Activity detail = Launcher.follow(PhotoDetailActivity.newIntent(RuntimeEnvironment.getApplication(), local));
        assertEquals("Kitchen", detail.getTitle().toString());
        // Drained so that answer() picks up the delete dialog and not a screen started while the
        // detail opened.
        forgetStartedScreens(detail);
        shadowOf(detail).clickMenuItem(R.id.action_delete);
        assertEquals("Delete photo Do you want to delete this photo? Delete Cancel", answer(detail, R.id.dialog_positive_button));
        // Confirming the delete finishes the detail with RESULT_OK and removes the photo from
        // Realm.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertNull(realm().where(RPhoto.class).equalTo("localID", local).findFirst());

        // With remote id 77, the same menu action only shows a refusal, and the photo stays in
        // Realm.
        String synced = addPhoto(false);
        detail = Launcher.follow(PhotoDetailActivity.newIntent(RuntimeEnvironment.getApplication(), synced));
        forgetStartedScreens(detail);
        shadowOf(detail).clickMenuItem(R.id.action_delete);
        assertEquals("Cannot delete The photo could not be deleted. OK", answer(detail, R.id.dialog_positive_button));
        assertNotNull(realm().where(RPhoto.class).equalTo("localID", synced).findFirst());
    }
    /**
     * From the photos tab, a category, the tutorial on a first photo and the camera, whose
     * 3-shot bracket is stored, merged to HDR by OpenCV and uploaded; then a photo imported from
     * the gallery, stored and uploaded.
     */
    @Test
    public void newPhotosAreShotOrImportedThenMergedAndUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The native library must be in place before the capture code merges the bracket.
        openCVOnLibraryPath();
        // Camera "0" offers a single 350x280 JPEG (BLOB) output, the size frame() draws, and
        // reports the manual-sensor capability and per-frame-control sync latency.
        CameraCharacteristics bracketing = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(bracketing).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(StreamConfigurationMap.HAL_PIXEL_FORMAT_BLOB, new Size(350, 280)).build());
        shadowOf(bracketing).set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[] {CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR});
        shadowOf(bracketing).set(CameraCharacteristics.SYNC_MAX_LATENCY, CameraCharacteristics.SYNC_MAX_LATENCY_PER_FRAME_CONTROL);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", bracketing);
        // Both permissions are granted up front, so no permission request interrupts the flow.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity tab = Launcher.follow(HouseDetailActivity.createIntent(home, house().getLocalId(), "photos"));
        forgetStartedScreens(tab);

        // The house's first new photo shows the tutorial before the camera; skipping it hands
        // control back to the category screen, which then opens the capture screen.
        Activity category = newPhoto(tab);
        Activity tutorial = opened(category);
        assertEquals(PhotoTutorialActivity.class, tutorial.getClass());
        tutorial.findViewById(R.id.skip_btn).performClick();
        back(category, tutorial);
        Activity capture = opened(category);
        PhotoCaptureFragment camera = HouseDetailJobsTest.find((FragmentActivity) capture, PhotoCaptureFragment.class);
        // Reporting a 350x280 surface lets the fragment open the camera; after the looper runs, a
        // non-null captureSession shows the session was set up.
        shadowOf((SurfaceView) capture.findViewById(R.id.viewfinder_efvideoframerenderer)).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 350, 280);
        ShadowLooper.idleMainLooper();
        assertNotNull(field(camera, PhotoCaptureFragment.class, "captureSession"));
        capture.findViewById(R.id.capture_btn).performClick();
        // Robolectric's camera makes no pixels: the frames that its reader would hand on, 0, -3 and +3 EV
        PhotoCapturePresenter presenter = (PhotoCapturePresenter) field(camera, MvpFragment.class, "presenter");
        for (int ev : new int[] {0, -3, 3}) {
            // Each frame goes in with the fragment's own burstSupported flag, in the order 0, -3,
            // +3 EV.
            presenter.saveImage(frame(ev), (Boolean) field(camera, PhotoCaptureFragment.class, "burstSupported"), app);
        }
        // The capture screen must finish first, then the category screen; each result is handed
        // back in turn.
        closed(category, capture);
        closed(tab, category);
        // The first backend photo's image address leads to the stored merged JPEG.
        BufferedImage merged = ImageIO.read(new ByteArrayInputStream(stored(uploaded(1).get(0).getAsJsonObject())));
        // The merged image is expected to be 100 pixels wide, narrower than the 350-pixel frames.
        assertEquals(100, merged.getWidth());
        // The frames are grey, so the low byte (blue) stands for brightness; pixel (50, 40) is
        // checked as the centre.
        int centre = merged.getRGB(50, 40) & 0xff;
        // the frames' centre is 45, 91 and 182: fused, it is none of them, nor their mean
        assertTrue(String.valueOf(centre), centre > 45 && centre < 91);
        // Besides the merged result, every bracket frame must also be stored byte for byte.
        for (int ev : new int[] {0, -3, 3}) {
            byte[] bracket = frame(ev);
            assertTrue(standin.Storage.objects().values().stream().anyMatch(file -> Arrays.equals(file, bracket)));
        }

        // A second photo of the same house goes straight from category to camera, without the
        // tutorial.
        category = newPhoto(tab);
        capture = opened(category);
        assertEquals(PhotoCaptureActivity.class, capture.getClass());
        // images_layout starts a chooser for a gallery pick, caught from the capture screen's
        // queue.
        capture.findViewById(R.id.images_layout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] imported = frame(0);
        // The content resolver is given the frame's bytes for the picked URI, so reading it yields
        // exactly these bytes.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(imported));
        // Delivering the chooser's OK result with that URI makes the capture screen import and
        // store it.
        shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        closed(category, capture);
        // The imported file reaches storage unchanged as the backend's second photo.
        assertArrayEquals(imported, stored(uploaded(2).get(1).getAsJsonObject()));
    }

    /**
     * A reference error is cleared; a synced photo's cloud says it cannot be deleted; the
     * upload of a photo that failed is retried through the bottom dialog, up to the backend.
     */
    @Test
    public void photosTabClearsAReferenceErrorAndRetriesAFailedUpload() throws Exception {
        // Creates a kitchen photo on the backend through the API, then launches again so the tab
        // lists it along with the house.
        SignedIn.api("POST", "photo/", "{\"house_id\":" + houseId + ",\"category_slug\":\"kitchen\",\"image\":\"s3://b/upload/1.jpg\"}");
        home = Launcher.launch();
        forgetStartedScreens(home);
        Activity tab = Launcher.follow(HouseDetailActivity.createIntent(home, house().getLocalId(), "photos"));
        forgetStartedScreens(tab);
        // A local photo that is not on the server; its failure icon is used below.
        String failed = addPhoto(true);
        // Setting a raw reference error and idling the looper lets the tab show btn_ref_error.
        realm().executeTransaction(r -> house().setRefErrorRaw("{\"ref\":[\"duplicate\"]}"));
        ShadowLooper.idleMainLooper();
        View photos = HouseDetailJobsTest.find((FragmentActivity) tab, HousePhotosFragment.class).getView();

        photos.findViewById(R.id.btn_ref_error).performClick();
        assertEquals("Reference sent The reference is being checked. OK", answer(tab, R.id.dialog_positive_button));
        // Confirming the dialog clears the error on the Realm house.
        assertNull(house().getRefErrorRaw());

        RecyclerView list = photos.findViewById(R.id.rv);
        // The synced photo's icon only opens an informational dialog, read here without answering
        // it.
        icon(list, R.id.success_sync_icon).performClick();
        assertEquals("Cannot delete the photo This photo is already on the server. OK", String.join(" ", Launcher.visibleText(opened(tab))));
        ShadowLooper.idleMainLooper();
        // The failed photo's icon opens the delete dialog. Its positive button is followed by that
        // photo's file being uploaded as the backend's second photo, which is compared byte for
        // byte with the local file.
        icon(list, R.id.failure_sync_icon).performClick();
        assertEquals("Delete photo Do you want to delete this photo? Yes Cancel", answer(tab, R.id.dialog_positive_button));
        // getImageFileName() holds the relative name, resolved against the files dir by
        // RealisticoManager.
        File file = RealisticoManager.getInstance().getFileInFilesDir(realm().where(RPhoto.class).equalTo("localID", failed).findFirst().getImageFileName());
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertArrayEquals(bytes, stored(uploaded(2).get(1).getAsJsonObject()));
    }

    /** The shown icon of this id on one of the list's photos. */
    private static View icon(RecyclerView list, int id) {
        // Only children that the RecyclerView has laid out are searched; the first one whose icon
        // is shown is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id).isShown()) {
                return list.getChildAt(i).findViewById(id);
            }
        }
        throw new AssertionError("no photo shows " + list.getResources().getResourceEntryName(id));
    }


    /** Taps "new photo" on the photos tab, then the first category and its "next" button. */
    private static Activity newPhoto(Activity tab) throws Exception {
        tab.findViewById(R.id.btn_new_photo).performClick();
        Activity category = opened(tab);
        RecyclerView categories = category.findViewById(R.id.rv);
        // Taps the first category; the next button then starts the following screen, which the
        // caller picks up with opened().
        categories.getChildAt(0).findViewById(R.id.container).performClick();
        category.findViewById(R.id.new_view_btn).performClick();
        return category;
    }

    /** Waits until the screen finishes (its work runs on other threads), then hands its result back. */
    private static void closed(Activity caller, Activity done) throws InterruptedException {
        // Up to 200 passes of 50 ms, about 10 seconds, idling the looper so results posted from
        // worker threads run.
        for (int i = 0; i < 200 && !done.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Fails the test if the screen did not finish in time.
        assertTrue(done.isFinishing());
        back(caller, done);
    }

    /** Waits until the backend holds this many photos of the house (WorkManager runs the workers); answers them. */
    private JsonArray uploaded(int count) throws InterruptedException {
        // Up to 600 passes of 100 ms, about a minute. The array is returned as soon as it holds at
        // least count photos, so it may hold more.
        for (int i = 0; i < 600; i++) {
            JsonArray photos = standin.Backend.house(houseId).getAsJsonArray("photos");
            if (photos.size() >= count) {
                return photos;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        throw new AssertionError("the backend got " + standin.Backend.house(houseId).getAsJsonArray("photos"));
    }

    /** The file that the storage holds at the photo's address. */
    private static byte[] stored(JsonObject photo) {
        // Storage is keyed by the image address without its server prefix, so the prefix is cut
        // off to get the key.
        return standin.Storage.objects().get(photo.get("image").getAsString().replace("https://127.0.0.1:8092/", ""));
    }

    /** A JPEG as the camera makes it: grey tiles on a ramp, half or twice as light at -3 and +3 EV. */
    private static byte[] frame(int ev) throws IOException {
        // 350x280 matches the camera output size set in the shot-and-imported test.
        BufferedImage image = new BufferedImage(350, 280, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 280; y++) {
            for (int x = 0; x < 350; x++) {
                // Tiles of 35 pixels alternately add 0 or 60 on top of a ramp of (x+y)/10, scaled
                // by 2^(ev/3): 0.5 at -3 and 2 at +3. At the centre (175, 140), 5 + 4 = 9 is odd,
                // so the value is 60 + 315/10 = 91, which gives 45 and 182. The most any pixel can
                // get is 60 + 62 = 122, which doubles to 244 and still fits a byte. Multiplying by
                // 0x010101 copies that byte into red, green and blue.
                image.setRGB(x, y, 0x010101 * (int) (((x / 35 + y / 35) % 2 * 60 + (x + y) / 10) * Math.pow(2, ev / 3.0)));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO encodes lossily, so the storage checks compare these encoded bytes and not the
        // drawn values.
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static Object field(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
        // getDeclaredField() sees only fields declared on type itself, so a superclass's private
        // field needs that superclass passed in; setAccessible opens private fields.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * The served OpenCV's native library for this machine, put where the pom's java.library.path
     * points, under the name that OpenCVStaticHelper loads.
     */
    public static void openCVOnLibraryPath() throws IOException {
        // mapLibraryName turns opencv_java3 into the platform's file name (libopencv_java3.so on
        // Linux), placed directly in java.library.path.
        File library = new File(System.getProperty("java.library.path"), System.mapLibraryName("opencv_java3"));
        // Any architecture other than aarch64 gets the x86_64 build.
        String arch = System.getProperty("os.arch").equals("aarch64") ? "ARMv8" : "x86_64";
        // Copies only when the file is absent, since Files.copy refuses an existing target.
        if (!library.exists()) {
            library.getParentFile().mkdirs();
            // The Linux build on the test classpath is renamed as it is copied.
            try (InputStream in = PhotoJobsTest.class.getClassLoader().getResourceAsStream("nu/pattern/opencv/linux/" + arch + "/libopencv_java490.so")) {
                Files.copy(in, library.toPath());
            }
        }
    }

    /** The photos tab lists the photos, orders their ZIP, or offers the sync while changes are pending. */
    @Test
    public void photosTabOrdersTheZipOrGoesToSync() throws Exception {
        SignedIn.api("POST", "photo/", "{\"house_id\":" + houseId + ",\"category_slug\":\"kitchen\",\"image\":\"s3://b/upload/1.jpg\"}");
        // 201 confirms that the backend created the photo.
        assertEquals(201, SignedIn.status);
        home = Launcher.launch();
        forgetStartedScreens(home);
        Activity tab = Launcher.follow(HouseDetailActivity.createIntent(home, house().getLocalId(), "photos"));
        forgetStartedScreens(tab);
        View photos = HouseDetailJobsTest.find((FragmentActivity) tab, HousePhotosFragment.class).getView();
        // The tab lists exactly the one backend photo.
        assertEquals(1, ((RecyclerView) photos.findViewById(R.id.rv)).getAdapter().getItemCount());
        // With no local changes, the button orders the photos' ZIP by email.
        photos.findViewById(R.id.btn_upload_photo).performClick();
        assertEquals("Request sent We will send you the photos by email. OK", answer(tab, R.id.dialog_positive_button));

        // An unsynced local photo makes the same button lead, after its dialog is confirmed, to
        // SyncActivity being started for a result.
        addPhoto(true);
        photos.findViewById(R.id.btn_upload_photo).performClick();
        answer(tab, R.id.dialog_positive_button);
        assertEquals(SyncActivity.class.getName(), shadowOf(tab).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
