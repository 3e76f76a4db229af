package insta360.melsatra.com.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;

import insta360.melsatra.com.sdk.support.export.One2ExportManager;
import insta360.melsatra.com.sdk.support.thumbnail.ThumbnailGenerator;
import insta360.melsatra.com.sdk.support.work.LocalWork;
import insta360.melsatra.com.sdk.support.work.OneWork;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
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
 * extra data, to the first native call. That fails with a LinkageError; in the asynchronous jobs RxJava 1
 * counts it as fatal and hands it to the thread's uncaught-exception handler, so no callback runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SDKApiGenerateTest {

    private static final String OFFSET =
            "2_1520.00_1520.50_1519.00_0.00_0.00_0.50_1520.00_4560.50_1521.00_0.00_0.00_0.00_6080_3040";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private Thread.UncaughtExceptionHandler previousHandler;
    /** What reached the uncaught-exception handler, and what the SDK's callbacks said. */
    private final List<Throwable> uncaught = new ArrayList<>();
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The generator and the export manager keep the first context they are given.
        reset(ThumbnailGenerator.class, "sInstance");
        reset(One2ExportManager.class, "sIntance");
        app = RuntimeEnvironment.getApplication();
        SDKApi.getInstance().setCacheFolder("/SDKApiGenerateTest/");
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            synchronized (uncaught) {
                uncaught.add(e);
            }
        });
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    @Test
    public void aThumbnailEndsAtTheNativeMetadataReaderOfItsExport() throws Exception {
        OneWork work = work(ExtraMetadata.SubMediaType.PHOTO_NORMAL, "pano.jpg");

        SDKApi.getInstance().generateThumbnail(app, work, new File(folder.getRoot(), "thumb.jpg").getPath(),
                SDKApi.ThumbnailMode.PANORAMA, 512, 256, 90, 0, operationResult());

        // A JPEG is its own thumbnail; its PANO_PHOTO export starts on the generator's thread and
        // ends where ExportManager sizes the request from the source's native metadata.
        assertEndsIn("ARMetadtaUtils.getWidth");
        assertEquals(List.of(), results);
    }

    @Test
    public void hdrEndsAtTheExportOfEachShotToJpeg() throws Exception {
        OneWork work = hdrWork();

        SDKApi.getInstance().generate(app, work, SDKApi.HDRType.HDR, false, generateResult());

        // The shots are parsed, then each is to be exported to a stitched JPEG (exportInspToJpg),
        // which ends at the export's native metadata reader, before Hdr is reached.
        assertTrue(trace(assertEndsIn("ARMetadtaUtils.getWidth")).contains("exportInspToJpg"));
        assertEquals(List.of(), results);
    }

    @Test
    public void hdrWithSeamlessEndsAtTheNativeBlender() throws Exception {
        OneWork work = hdrWork();

        SDKApi.getInstance().generate(app, work, SDKApi.HDRType.HDR, true, generateResult());

        // Seamless goes first: the SeamlessWorker is sized from the work and its offset, and
        // SeamlessBlender.init is native.
        assertTrue(trace(assertEndsIn("SeamlessBlender.init")).contains("SeamlessWorker.init"));
        assertEquals(List.of(), results);
    }

    @Test
    public void offsetLenParamEndsAtOffsetsNativeLibraries() throws Exception {
        OneWork work = work(ExtraMetadata.SubMediaType.PHOTO_NORMAL, "pano.jpg");

        // Thrown to the caller: Offset loads its native libraries when first used
        // (UnsatisfiedLinkError, or NoClassDefFoundError once that failed earlier in this JVM).
        LinkageError error = assertThrows(LinkageError.class, () -> SDKApi.getInstance()
                .getOffsetLenParam(work.getOffset(), new int[]{3040, 3040}, new int[]{6080, 3040}));
        assertTrue(trace(error).contains("com.melsatra.algorithm.Offset"));
    }

    /** Three bracketed shots of one HDR photo. */
    private OneWork hdrWork() throws Exception {
        return work(ExtraMetadata.SubMediaType.PHOTO_HDR, "hdr_1.jpg", "hdr_2.jpg", "hdr_3.jpg");
    }

    /** JPEGs carrying the camera's extra data (offset, size, kind of photo), as one local work. */
    private OneWork work(ExtraMetadata.SubMediaType type, String... names) throws Exception {
        String[] paths = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            File file = folder.newFile(names[i]);
            Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GRAY);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            Files.write(file.toPath(), out.toByteArray());
            byte[] metadata = ExtraMetadata.ADAPTER.encode(new ExtraMetadata.Builder()
                    .offset(OFFSET)
                    .fw_version("v1.0.0")
                    .dimension(new ExtraMetadata.Vector2.Builder().x(6080).y(3040).build())
                    .file_group_info(new ExtraMetadata.FileGroupInfo.Builder().type(type).index(i).build())
                    .build());
            ARObject.write(file.getPath(), metadata, null, null, ARObject.FORMAT_ONE);
            paths[i] = file.getPath();
        }
        OneWork work = new OneWork();
        work.setLocalWork(new LocalWork(paths));
        return work;
    }

    /**
     * Runs the main looper until the fatal error RxJava reports for a native call that failed to
     * link (a LinkageError) reaches the uncaught-exception handler from `where` (10 s at most).
     */
    private Throwable assertEndsIn(String where) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (uncaught) {
                for (Throwable error : uncaught) {
                    if (error.getCause() instanceof LinkageError && trace(error).contains(where)) {
                        return error;
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("did not end in " + where + ": " + uncaught + " " + results);
    }

    private static String trace(Throwable error) {
        StringBuilder text = new StringBuilder();
        for (Throwable e = error; e != null; e = e.getCause()) {
            text.append(e).append(Arrays.toString(e.getStackTrace()));
        }
        return text.toString();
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
