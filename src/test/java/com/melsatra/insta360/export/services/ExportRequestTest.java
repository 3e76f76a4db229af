/*
 * Tests the SDK export path on its own. One2ExportManager.startExport takes the ExportParams built
 * by panoPhoto and, unless the target already exists, starts ExportService by an Intent that
 * Robolectric only records. start then runs that service. Results reach the listener built by
 * listener, which appends "eventId path" to completed and "eventId code" to errors. freshManager
 * resets the manager's singleton and makes the cache tmp folder before each test.
 */
package com.melsatra.insta360.export.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import co.galbelor.app.Launcher;

import insta360.melsatra.com.sdk.support.export.ExportParams;
import insta360.melsatra.com.sdk.support.export.One2ExportManager;
import insta360.melsatra.com.sdk.support.work.LocalWorkExtraDataTest;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The export request the jobs rest on: One2ExportManager builds it from the work's ExportParams and
 * ExportManager sizes it before handing it to ExportService by Intent; an existing target counts as done.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportRequestTest {

    private Application app;
    private File dir;
    /**
     * JUnit creates a new instance for each test, so both lists start empty every time.
     */
    private final List<String> completed = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    @Before
    public void freshManager() throws Exception {
        // One2ExportManager keeps the first context it is given; each test's app gets its own.
        Field instance = One2ExportManager.class.getDeclaredField("sIntance");
        instance.setAccessible(true);
        // The static field is cleared through reflection, so the next getInstance builds a manager
        // bound to this test's application.
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // The cache "tmp" folder holds the preview source that panoPhoto points to.
        dir = new File(app.getCacheDir(), "tmp");
        dir.mkdirs();
    }

    @Test
    public void aPanoPhotoExportIsMadeFromItsSourceByTheService() throws Exception {
        // The source is a red JPEG of 128x64, 2:1, from LocalWorkExtraDataTest.jpeg.
        Files.write(new File(dir, "insta360Preview.insp").toPath(), LocalWorkExtraDataTest.jpeg(128, 64, Color.RED));
        File target = new File(dir, "insta360Pano.insp");

        One2ExportManager.getInstance(app).startExport(7, panoPhoto(target), listener());
        // The export counts as running as soon as it is requested, before the service has done
        // anything.
        assertTrue(One2ExportManager.getInstance(app).isExporting(7));

        start(shadowOf(app).getNextStartedService());
        // Waits up to 20000 ms for onComplete, which may arrive after the service call returns.
        Launcher.idleUntil(() -> !completed.isEmpty(), 20_000);
        assertEquals(List.of("7 " + target.getPath()), completed);
        Bitmap stitched = BitmapFactory.decodeFile(target.getPath());
        // The 128-pixel source comes out 6080 wide, and its centre pixel (3040, 1520) is still
        // red.
        assertEquals(6080, stitched.getWidth());
        int pixel = stitched.getPixel(3040, 1520);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
        // Once complete, event 7 no longer counts as exporting.
        assertFalse(One2ExportManager.getInstance(app).isExporting(7));
    }

    @Test
    public void aPanoPhotoThatCannotBeWrittenEndsInAnError() throws Exception {
        Files.write(new File(dir, "insta360Preview.insp").toPath(), LocalWorkExtraDataTest.jpeg(128, 64, Color.RED));
        File folder = new File(dir, "made");

        One2ExportManager.getInstance(app).startExport(9, panoPhoto(new File(folder, "p.insp")), listener());
        // The target's folder, made by startExport, is now a file: the service renders, then can't write.
        folder.delete();
        folder.createNewFile();
        start(shadowOf(app).getNextStartedService());
        Launcher.idleUntil(() -> !errors.isEmpty(), 20_000);
        // Event 9 reports only the error code -202, with no completion.
        assertEquals(List.of("9 -202"), errors);
        assertTrue(completed.isEmpty());
    }

    @Test
    public void anExistingTargetCountsAsDone() throws Exception {
        File target = new File(dir, "done.insp");
        // An empty file is enough for the target to count as existing.
        target.createNewFile();

        One2ExportManager.getInstance(app).startExport(8, panoPhoto(target), listener());

        // Completion is asserted right after startExport without any idling, so for an existing
        // target it is delivered during that call.
        assertEquals(1, completed.size());
        assertEquals("8 " + target.getPath(), completed.get(0));
        // No service was started for an existing target.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Robolectric records ExportService's Intent: this starts the service as Android would.
     * ExportService.onCreate sets an exiting uncaught-exception handler: the caller's is put back.
     */
    public static void start(Intent intent) {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // Runs onCreate, then onStartCommand with flags 0 and start id 1.
            Robolectric.buildService(ExportService.class, intent).create().startCommand(0, 1);
        } finally {
            // Restored in finally, so an exception from the service still leaves the caller's
            // handler in place.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** As SDKApi.export fills it for the app: a stitched (mode 100) panorama photo at 6080x3040. */
    private ExportParams panoPhoto(File target) {
        ExportParams params = new ExportParams();
        params.mExportType = ExportParams.ExportType.PANO_PHOTO;
        params.mImageModeType = 100;
        params.mSourcePath = new String[]{new File(dir, "insta360Preview.insp").getPath()};
        params.mTargetPath = target.getPath();
        params.mWidth = 6080;
        params.mHeight = 3040;
        params.mQuality = 100;
        return params;
    }

    private One2ExportManager.ExportListener listener() {
        // Only completions and errors are recorded, each with the event id first; cancel, size and
        // progress calls are ignored.
        return new One2ExportManager.ExportListener() {
            @Override
            public void onCancel(int eventId) {
            }

            @Override
            public void onComplete(int eventId, String targetPath) {
                completed.add(eventId + " " + targetPath);
            }

            @Override
            public void onError(int eventId, int errorCode) {
                errors.add(eventId + " " + errorCode);
            }

            @Override
            public void onFileSizeChanged(int eventId, String path, long size) {
            }

            @Override
            public void onProgress(int eventId, int progress) {
            }
        };
    }
}
