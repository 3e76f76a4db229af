package com.melsatra.insta360.export.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import insta360.melsatra.com.sdk.support.export.ExportParams;
import insta360.melsatra.com.sdk.support.export.One2ExportManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
    private final List<String> completed = new ArrayList<>();

    @Before
    public void freshManager() throws Exception {
        // One2ExportManager keeps the first context it is given; each test's app gets its own.
        Field instance = One2ExportManager.class.getDeclaredField("sIntance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        dir = new File(app.getCacheDir(), "tmp");
        dir.mkdirs();
    }

    @Test
    public void aPanoPhotoExportEndsAtTheFirstNativeLibrary() {
        ExportParams params = panoPhoto(new File(dir, "insta360Pano.insp"));

        // The stitched (planar) request sizes its crop from the source's metadata, which the SDK
        // reads natively: under Robolectric the export ends there, before the service is started.
        // (a LinkageError: UnsatisfiedLinkError, or NoClassDefFoundError once an earlier test's has
        // failed the retriever's static loading)
        LinkageError error = assertThrows(LinkageError.class,
                () -> One2ExportManager.getInstance(app).startExport(7, params, listener()));
        assertTrue(Arrays.toString(error.getStackTrace()).contains("ARMetadtaUtils.getWidth"));
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(One2ExportManager.getInstance(app).isExporting(7));
        assertTrue(new File(dir, "insta360Pano.insp").getParentFile().isDirectory());
    }

    @Test
    public void anExistingTargetCountsAsDone() throws Exception {
        File target = new File(dir, "done.insp");
        target.createNewFile();

        One2ExportManager.getInstance(app).startExport(8, panoPhoto(target), listener());

        assertEquals(1, completed.size());
        assertEquals("8 " + target.getPath(), completed.get(0));
        assertNull(shadowOf(app).getNextStartedService());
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
