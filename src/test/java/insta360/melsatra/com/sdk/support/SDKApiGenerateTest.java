package insta360.melsatra.com.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import co.galbelor.app.Launcher;
import co.galbelor.app.ui.photo.PhotoJobsTest;

import com.melsatra.algorithm.Offset;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.export.services.ExportRequestTest;

import insta360.melsatra.com.sdk.support.export.One2ExportManager;
import insta360.melsatra.com.sdk.support.thumbnail.ThumbnailGenerator;
import insta360.melsatra.com.sdk.support.work.LocalWork;
import insta360.melsatra.com.sdk.support.work.LocalWorkExtraDataTest;
import insta360.melsatra.com.sdk.support.work.OneWork;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * SDKApi's generateThumbnail, generate (HDR) and getOffsetLenParam, each from a work of JPEGs with
 * extra data, to their ends: the exports they start are run by ExportService as Android would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SDKApiGenerateTest {

    /** Two lenses side by side in a 128x64 picture: per lens radius, centre x, centre y, yaw, pitch, roll. */
    private static final String OFFSET =
            "2_32.00_32.50_31.00_0.00_0.00_0.50_32.00_96.50_33.00_0.00_0.00_0.00_128_64";
    /** The grey of the dark, mid and bright shot of an HDR photo. */
    private static final int[] GREYS = {40, 100, 230};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The generator and the export manager keep the first context they are given.
        reset(ThumbnailGenerator.class, "sInstance");
        reset(One2ExportManager.class, "sIntance");
        app = RuntimeEnvironment.getApplication();
        SDKApi.getInstance().setCacheFolder("/SDKApiGenerateTest/");
        PhotoJobsTest.openCVOnLibraryPath();
    }

    @Test
    public void aThumbnailIsExportedFromAJpegWork() throws Exception {
        OneWork work = work(ExtraMetadata.SubMediaType.PHOTO_NORMAL, null, null, "pano.jpg");
        File thumbnail = new File(folder.getRoot(), "thumb.jpg");

        SDKApi.getInstance().generateThumbnail(app, work, thumbnail.getPath(),
                SDKApi.ThumbnailMode.PANORAMA, 512, 256, 90, 0, operationResult());

        // A JPEG is its own thumbnail; its PANO_PHOTO export runs in ExportService.
        runUntilResult();
        assertEquals(512, BitmapFactory.decodeFile(thumbnail.getPath()).getWidth());
    }

    @Test
    public void aThumbnailIsExportedFromAnInspWorksEmbeddedThumbnail() throws Exception {
        byte[] embedded = LocalWorkExtraDataTest.jpeg(120, 60, Color.RED);
        OneWork work = work(ExtraMetadata.SubMediaType.PHOTO_NORMAL, new byte[2 * 56], embedded, "pano.insp");
        File thumbnail = new File(folder.getRoot(), "thumb.jpg");

        SDKApi.getInstance().generateThumbnail(app, work, thumbnail.getPath(),
                SDKApi.ThumbnailMode.PANORAMA, 200, 100, 90, 0, operationResult());

        // The embedded thumbnail is saved in the work thumbnails' folder, then exported.
        runUntilResult();
        Bitmap saved = BitmapFactory.decodeFile(thumbnail.getPath());
        assertEquals(200, saved.getWidth());
        assertEquals(100, saved.getHeight());
        assertTrue(Color.red(saved.getPixel(100, 50)) > 200);
    }

    @Test
    public void hdrMergesTheStitchedShots() throws Exception {
        OneWork work = hdrWork();

        // Each shot is exported to a stitched JPEG in turn, then Hdr merges the three.
        SDKApi.getInstance().generate(app, work, SDKApi.HDRType.HDR, false, generateResult());

        assertMerged(work);
    }

    @Test
    public void hdrWithSeamlessMergesTheBlendedShots() throws Exception {
        OneWork work = hdrWork();

        // The blended shots are Hdr's sources: no export runs.
        SDKApi.getInstance().generate(app, work, SDKApi.HDRType.HDR, true, generateResult());

        assertMerged(work);
    }

    @Test
    public void offsetLenParamFollowsTheResolutions() throws Exception {
        OneWork work = work(ExtraMetadata.SubMediaType.PHOTO_NORMAL, null, null, "pano.jpg");

        Offset.OffsetLenParam[] lenses = SDKApi.getInstance()
                .getOffsetLenParam(work.getOffset(), new int[]{128, 64}, new int[]{256, 64});

        // The lens centres of the 128x64 picture, in a picture twice as wide.
        assertEquals(2, lenses.length);
        assertEquals(65, lenses[0].cx, 1e-9);
        assertEquals(31, lenses[0].cy, 1e-9);
        assertEquals(193, lenses[1].cx, 1e-9);
        assertEquals(2 * lenses[1].fy, lenses[1].fx, 1e-9);
    }

    /** Three bracketed shots of one HDR photo: dark, mid and bright. */
    private OneWork hdrWork() throws Exception {
        return work(ExtraMetadata.SubMediaType.PHOTO_HDR, null, null, "hdr_1.jpg", "hdr_2.jpg", "hdr_3.jpg");
    }

    /** The work's HDR picture is made, and its grey is none of its shots'. */
    private void assertMerged(OneWork work) throws InterruptedException {
        runUntilResult();
        int grey = Color.green(BitmapFactory.decodeFile(work.getHDRUrl()).getPixel(64, 32));
        for (int shot : GREYS) {
            assertTrue(grey + " vs " + shot, Math.abs(grey - shot) > 10);
        }
    }

    /**
     * JPEGs carrying the camera's extra data (offset, size, kind of photo), and the gyro data and
     * embedded thumbnail given, as one local work.
     */
    private OneWork work(ExtraMetadata.SubMediaType type, byte[] gyro, byte[] embedded, String... names)
            throws Exception {
        String[] paths = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            File file = folder.newFile(names[i]);
            Files.write(file.toPath(), LocalWorkExtraDataTest.jpeg(128, 64, Color.rgb(GREYS[i], GREYS[i], GREYS[i])));
            byte[] metadata = ExtraMetadata.ADAPTER.encode(new ExtraMetadata.Builder()
                    .offset(OFFSET)
                    .fw_version("v1.0.0")
                    .dimension(new ExtraMetadata.Vector2.Builder().x(128).y(64).build())
                    .file_group_info(new ExtraMetadata.FileGroupInfo.Builder().type(type).index(i).build())
                    .build());
            ARObject.write(file.getPath(), metadata, gyro, embedded, ARObject.FORMAT_ONE);
            paths[i] = file.getPath();
        }
        OneWork work = new OneWork();
        work.setLocalWork(new LocalWork(paths));
        return work;
    }

    /**
     * Runs the main looper and starts each ExportService Intent the SDK sends, as Android would,
     * until the SDK's callback says "success" (20 s at most).
     */
    private void runUntilResult() throws InterruptedException {
        Launcher.idleUntil(() -> {
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                ExportRequestTest.start(intent);
            }
            return !results.isEmpty();
        }, 20_000);
        assertEquals(List.of("success"), results);
    }

    private SDKApi.IOperationResult operationResult() {
        return new SDKApi.IOperationResult() {
            @Override
            public void onFail(int code) {
                results.add("fail " + code);
            }

            @Override
            public void onSuccess() {
                results.add("success");
            }
        };
    }

    private SDKApi.IGenerateResult generateResult() {
        return new SDKApi.IGenerateResult() {
            @Override
            public void onFail(int code) {
                results.add("fail " + code);
            }

            @Override
            public void onSuccess(com.melsatra.insta360.sdk.hdr.HdrResult hdrResult) {
                results.add("success");
            }
        };
    }

    private static void reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
