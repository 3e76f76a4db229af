/*
 * Drives the app's 360-view flows end to end under Robolectric, from the naming screen reached by
 * newView to the house detail screen that lists saved views. newView also stores that detail
 * screen in detail, and each test later rebuilds it from its Intent to see what was saved.
 * Pictures come either from the Gallery provider, which serves JPEGs drawn into a temp folder, or
 * from the camera screen that cameraScreen opens after starting standin.Camera and setting the
 * Wi-Fi DHCP info. Both shooting tests end in savedOnTheHouse. Gallery must be registered with
 * setupContentProvider before the app reads any picked address.
 */
package co.galbelor.app.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.ParcelFileDescriptor;
import android.widget.EditText;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import co.galbelor.app.Launcher;
import co.galbelor.app.R;
import co.galbelor.app.SignedIn;
import co.galbelor.app.data.models.RView;
import co.galbelor.app.photoUtils.glview.GLPhotoView;
import co.galbelor.app.ui.dialog.DialogActivity;
import co.galbelor.app.ui.house.detail.HouseDetailActivity;
import co.galbelor.app.ui.house.detail.HouseDetailJobsTest;
import co.galbelor.app.ui.view.takepict.TakePictActivity;

import com.melsatra.insta360.export.services.ExportRequestTest;

import io.realm.Realm;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A property's 360 views: shot with the camera, imported from the gallery, looked at. */
@RunWith(RobolectricTestRunner.class)
public class View360JobsTest {

    /**
     * Set by each newView call and read afterwards to reopen the detail screen, so newView has to
     * run before any reopen.
     */
    private Activity detail;

    /** Opens the first house of a fresh start and taps its "new view" button. */
    private Activity newView(long houseId) throws Exception {
        // The house gets a floor through the API before the app launches, so the new view has a
        // floor to be stored on.
        SignedIn.api("POST", "floordraft/", "{\"name\":\"Ground floor\",\"house_id\":" + houseId + "}");
        // Both permissions are granted on the shadow application up front, because no test answers
        // a permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        detail = HouseDetailJobsTest.openFirstHouse(Launcher.launch());
        detail.findViewById(R.id.fh_create_view).performClick();
        Activity category = Launcher.next();
        RecyclerView categories = category.findViewById(R.id.rv);
        // Index 3 picks the fourth category row, and cameraScreen relies on this choice prefilling
        // the name field with "Kitchen".
        categories.getChildAt(3).findViewById(R.id.container).performClick();
        // The main looper is idled so that the row click is handled before newViewBtn is tapped.
        ShadowLooper.idleMainLooper();
        category.findViewById(R.id.newViewBtn).performClick();
        // The next started activity is the naming screen, where the picture source is chosen.
        return Launcher.next();
    }

    /** The phone's gallery: hands out the JPEGs that a test drew, as a picker's content:// addresses. */
    public static class Gallery extends ContentProvider {
        /**
         * picture writes here and openFile reads from here by the address's last segment, so files
         * stay in the JVM's temp folder between tests, and a repeated name overwrites the earlier
         * file.
         */
        static final File DIR = new File(System.getProperty("java.io.tmpdir"), "gallery");

        /** Draws a JPEG of the size, with the GPS position when given; answers its address. */
        static Uri picture(String name, int width, int height, double... latLong) throws Exception {
            DIR.mkdirs();
            File file = new File(DIR, name);
            // Writes a black RGB JPEG. Its width-to-height ratio decides whether the app accepts
            // it as a panorama: 256x128 is 2:1 and is kept, while 256x192 is 4:3 and is refused in
            // the import test.
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
            // Only the first two varargs are read, as latitude then longitude; passing a single
            // value would throw ArrayIndexOutOfBoundsException.
            if (latLong.length > 0) {
                ExifInterface exif = new ExifInterface(file.getPath());
                exif.setLatLong(latLong[0], latLong[1]);
                exif.saveAttributes();
            }
            // The authority "gallery" has to match the one given to setupContentProvider, and the
            // last segment is the file name that openFile resolves.
            return Uri.parse("content://gallery/" + name);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The file is always opened read-only, whatever mode is asked for, and a missing name
            // throws FileNotFoundException.
            return ParcelFileDescriptor.open(new File(DIR, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void importingFromTheGalleryKeepsThePanoramasWithTheirPosition() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // Three picks in order: a is 2:1 with GPS, b is 4:3, and c is 2:1 without GPS.
        ClipData picked = ClipData.newRawUri("", Gallery.picture("a.jpg", 256, 128, 45.4642, 9.19));
        picked.addItem(new ClipData.Item(Gallery.picture("b.jpg", 256, 192)));
        picked.addItem(new ClipData.Item(Gallery.picture("c.jpg", 256, 128)));
        Activity name = newView(standin.Backend.addHouse(SignedIn.premiumUser(), "Casa Verde"));

        name.findViewById(R.id.load_pict_btn).performClick();
        // The load button starts a picker Intent, which Robolectric only records; it is answered
        // below with the ClipData, as though the user had picked three pictures.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(name).receiveResult(chooser, Activity.RESULT_OK, result);
        // Waits up to 30000 ms for the import to start its next activity, the result dialog.
        Launcher.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 30000);
        // Robolectric does not launch started activities, so the dialog is built from its recorded
        // Intent.
        Activity saved = Robolectric.buildActivity(DialogActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertTrue(Launcher.visibleText(saved).contains("Pictures that are not 360\u00b0 panoramas (2:1) were not added."));
        saved.findViewById(R.id.dialog_positive_button).performClick();
        // Passing the dialog's result back to the naming screen is what makes that screen finish.
        Launcher.returnResult(name, saved);
        assertTrue(name.isFinishing());

        // The detail screen is rebuilt from its own extras so that its list reflects the import.
        Activity shown = Launcher.follow(new Intent(detail, HouseDetailActivity.class).putExtras(detail.getIntent()));
        List<String> texts = Launcher.visibleText(shown);
        // Names are numbered by position in the pick. b, the second item, was refused, so "360
        // view 2" must be missing while 1 and 3 are present.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("360 view 1", "360 view 3")) && !texts.contains("360 view 2"));
        Realm realm = Realm.getDefaultInstance();
        try {
            // "360 view 1" is a.jpg, the only picture written with a GPS position.
            RView view = realm.where(RView.class).equalTo("name", "360 view 1").findFirst();
            assertEquals("other", view.readCategorySlug());
            // The written latitude 45.4642 is read back as pitch and the longitude 9.19 as roll.
            // The pitch is compared with 45.46 within 0.001, which is further from 45.4642 than
            // the tolerance, so the stored value is not the exact written one.
            assertEquals(45.46, view.readPitch(), 0.001);
            assertEquals(9.19, view.readRoll(), 0.001);
        } finally {
            // Closing in finally keeps the Realm instance from staying open when an assertion
            // fails.
            realm.close();
        }
    }

    @Test
    public void tappingASavedViewShowsItsPanorama() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        Activity name = newView(standin.Backend.addHouse(SignedIn.premiumUser(), "Casa Verde"));
        name.findViewById(R.id.load_pict_btn).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A single pick comes back through setData instead of ClipData, as a 2:1 picture of
        // 1024x512.
        shadowOf(name).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Gallery.picture("a.jpg", 1024, 512)));
        Launcher.idleUntil(name::isFinishing, 30000);
        Activity shown = Launcher.follow(new Intent(detail, HouseDetailActivity.class).putExtras(detail.getIntent()));

        RecyclerView views = shown.findViewById(R.id.r_house_views_rv);
        // Row 0 is the only view on this house.
        views.getChildAt(0).findViewById(R.id.container).performClick();
        Activity viewer = Launcher.next();
        GLPhotoView panorama = viewer.findViewById(R.id.gv_panorama);
        // The texture loads asynchronously, so the test waits for it before reading the text and
        // the drawable.
        Launcher.idleUntil(panorama::hasTexture, 30000);
        assertTrue(Launcher.visibleText(viewer).toString(), Launcher.visibleText(viewer).contains("Kitchen"));
        // The shown bitmap is 512 wide, half of the 1024-pixel picture that was imported.
        assertEquals(512, ((BitmapDrawable) panorama.getDrawable()).getBitmap().getWidth());
    }

    /** Starts the camera stand-in, joins its Wi-Fi and opens the camera screen of a new view, ready to shoot. */
    private Activity cameraScreen() throws Exception {
        standin.Camera.start();
        standin.Camera.setApiLevel(1); // the level whose pictures are taken in a session that the app closes
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007f;
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        long houseId = standin.Backend.addHouse(SignedIn.premiumUser(), "Casa Verde");
        Activity name = newView(houseId);
        // Confirms the category picked in newView prefilled the name, which savedOnTheHouse later
        // looks for on the detail screen.
        assertEquals("Kitchen", ((EditText) name.findViewById(R.id.view_name_edit_text)).getText().toString());

        name.findViewById(R.id.take_pict_btn).performClick();
        Activity camera = Launcher.next();
        assertEquals(TakePictActivity.class, camera.getClass());
        // The shoot button appears only once the camera screen is ready, so the test waits up to
        // 30000 ms for it to be shown.
        Launcher.idleUntil(camera.findViewById(R.id.takePictBtn)::isShown, 30000);
        return camera;
    }

    @Test
    public void shootingWithTheCameraStoresTheViewOnTheFloor() throws Exception {
        Activity camera = cameraScreen();
        camera.findViewById(R.id.takePictBtn).performClick();
        // The shutter opens the preview screen, which is handed straight to the common save check.
        savedOnTheHouse(Launcher.next());
    }

    /** The preview that a shot opened shows the picture; saving it lists the view on the house. */
    private void savedOnTheHouse(Activity preview) throws Exception {
        assertTrue(((GLPhotoView) preview.findViewById(R.id.gv_panorama)).hasTexture());
        // The camera must hold no files once the preview is showing.
        assertTrue(standin.Camera.files().isEmpty());
        preview.findViewById(R.id.save_btn).performClick();
        // Saving runs asynchronously, and the preview finishes once the save is done.
        Launcher.idleUntil(preview::isFinishing, 30000);

        Activity shown = Launcher.follow(new Intent(detail, HouseDetailActivity.class).putExtras(detail.getIntent()));
        assertTrue(Launcher.visibleText(shown).toString(), Launcher.visibleText(shown).contains("Kitchen"));
    }

    @Test
    public void shootingWithAnInsta360StoresTheViewMadeByTheSdksExport() throws Exception {
        standin.Camera.setModel("Insta360 ONE X"); // the SDK's camera: its picture goes to SDKApi.export
        try {
            Activity camera = cameraScreen();
            camera.findViewById(R.id.takePictBtn).performClick();
            // With the SDK's camera model the shot starts a service rather than an activity, so
            // the test waits for a recorded service Intent.
            Launcher.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null, 30000);
            // Robolectric only records started services, so ExportRequestTest.start runs the
            // export as Android would.
            ExportRequestTest.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
            Activity preview = Launcher.next();

            // CameraClient read the export (insta360Pano.insp) and handed its bytes to the screen, which saved them.
            Bitmap exported = BitmapFactory.decodeFile(new File(camera.getFilesDir(), "tmp/imagePreview").getPath());
            // 6080x3040 is the size that the export produces.
            assertEquals(6080, exported.getWidth());
            assertEquals(3040, exported.getHeight());
            int wall = exported.getPixel(6080 / 8, 3040 / 2 + 3040 / 8); // the first wall's red, below its window
            // The hex value of the pixel serves as the failure message, and the thresholds only
            // require a clearly red colour.
            assertTrue(Integer.toHexString(wall), Color.red(wall) > 180 && Color.green(wall) < 120 && Color.blue(wall) < 120);
            savedOnTheHouse(preview);
        } finally {
            // The model is put back in finally, so tests that run afterwards get the default model
            // whether this test passes or fails.
            standin.Camera.setModel("OSC Stand-in Camera");
        }
    }
}
