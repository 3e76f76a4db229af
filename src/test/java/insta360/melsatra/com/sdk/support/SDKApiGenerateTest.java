package insta360.melsatra.com.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okio.ByteString;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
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
 * extra data, and export and generateThumbnail of video works (.insv: 3 s of 320x160 H.264 at
 * 4 fps, a red, a green and a blue second, encoded here with jcodec), to their ends: the exports
 * they start are run by ExportService as Android would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SDKApiGenerateTest {

    /** Two lenses side by side in a 128x64 picture: per lens radius, centre x, centre y, yaw, pitch, roll. */
    private static final String OFFSET =
            "2_32.00_32.50_31.00_0.00_0.00_0.50_32.00_96.50_33.00_0.00_0.00_0.00_128_64";
    /** The same in a 320x160 video. */
    private static final String VIDEO_OFFSET =
            "2_80.00_80.00_80.00_0.00_0.00_0.00_80.00_240.00_80.00_0.00_0.00_0.00_320_160";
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

        // A JPEG is its own thumbnail; its PANO_PHOTO export runs in ExportService.
        thumbnail(work);
    }

    @Test
    public void aThumbnailIsExportedFromAnInspWorksEmbeddedThumbnail() throws Exception {
        byte[] embedded = LocalWorkExtraDataTest.jpeg(120, 60, Color.RED);
        OneWork work = work(ExtraMetadata.SubMediaType.PHOTO_NORMAL, new byte[2 * 56], embedded, "pano.insp");

        // The embedded thumbnail is saved in the work thumbnails' folder, then exported.
        assertTrue(Color.red(thumbnail(work).getPixel(100, 50)) > 200);
    }

    @Test
    public void exportTakesTheMiddleFrameOfAVideo() throws Exception {
        OneWork work = loaded(localWork(insv(folder.newFile("clip.insv"), video(), null, null)));
        File frame = new File(folder.getRoot(), "frame.jpg");

        SDKApi.getInstance().export(app, work, frame.getPath(), 160, 80, operationResult());

        runUntilResult("success");
        Bitmap exported = BitmapFactory.decodeFile(frame.getPath());
        assertEquals(160, exported.getWidth());
        assertEquals(80, exported.getHeight());
        assertColour(Color.GREEN, exported.getPixel(80, 40));
    }

    @Test
    public void exportOfATruncatedVideoFails() throws Exception {
        byte[] video = video();
        OneWork work = loaded(localWork(insv(folder.newFile("cut.insv"), Arrays.copyOf(video, video.length / 2), null, null)));
        File frame = new File(folder.getRoot(), "frame.jpg");

        SDKApi.getInstance().export(app, work, frame.getPath(), 160, 80, operationResult());

        runUntilResult("fail 102");
        assertFalse(frame.exists());
    }

    @Test
    public void aThumbnailIsExportedFromAVideosEmbeddedThumbnail() throws Exception {
        byte[] embedded = LocalWorkExtraDataTest.jpeg(120, 60, Color.RED);
        OneWork work = localWork(insv(folder.newFile("clip.insv"), video(), embedded, null));

        assertColour(Color.RED, thumbnail(work).getPixel(100, 50));
    }

    @Test
    public void aDualStreamThumbnailIsStitchedFromItsEmbeddedFrames() throws Exception {
        // The first file carries both lenses' H.264 frames: red on the left, blue on the right.
        String left = insv(folder.newFile("left.insv"), video(), h264(160, 160, Color.RED), h264(160, 160, Color.BLUE));
        String right = insv(folder.newFile("right.insv"), video(), null, null);
        OneWork work = localWork(left, right);

        // The frames are stitched side by side into the work's thumbnail, which is exported.
        thumbnail(work);
        Bitmap stitched = BitmapFactory.decodeFile(work.getThumbnailPath());
        assertEquals(320, stitched.getWidth());
        assertColour(Color.RED, stitched.getPixel(80, 80));
        assertColour(Color.BLUE, stitched.getPixel(240, 80));
    }

    /** 3 s of 320x160 H.264 in MP4 at 4 fps: a red, a green and a blue second. */
    public static byte[] video() throws IOException {
        File file = File.createTempFile("video", ".mp4");
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 4);
        for (int colour : new int[]{Color.RED, Color.GREEN, Color.BLUE}) {
            Picture second = picture(320, 160, colour);
            for (int i = 0; i < 4; i++) {
                encoder.encodeNativeFrame(second);
            }
        }
        encoder.finish();
        byte[] video = Files.readAllBytes(file.toPath());
        file.delete();
        return video;
    }

    /**
     * The video, with the camera's extra data (offset, size, length, frame rate and gravity) and the
     * thumbnail and second lens's thumbnail given, in the file given.
     */
    public static String insv(File file, byte[] video, byte[] thumbnail, byte[] extThumbnail) throws IOException {
        Files.write(file.toPath(), video);
        byte[] metadata = ExtraMetadata.ADAPTER.encode(new ExtraMetadata.Builder()
                .offset(VIDEO_OFFSET)
                .fw_version("v1.0.0")
                .dimension(new ExtraMetadata.Vector2.Builder().x(320).y(160).build())
                .total_time(3000)
                .frame_rate(4)
                .gyro(ByteString.of(ByteBuffer.allocate(56).order(ByteOrder.LITTLE_ENDIAN)
                        .putLong(0).putDouble(0).putDouble(0).putDouble(9.8).array()))
                .build());
        ARObject.write(file.getPath(), metadata, null, thumbnail, null, extThumbnail, ARObject.FORMAT_ONE);
        return file.getPath();
    }

    /** One H.264 key frame (Annex B, with its SPS and PPS) of one colour. */
    private static byte[] h264(int width, int height, int colour) {
        Picture yuv = Picture.create(width, height, ColorSpace.YUV420J);
        ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420J).transform(picture(width, height, colour), yuv);
        ByteBuffer frame = H264Encoder.createH264Encoder().encodeFrame(yuv, ByteBuffer.allocate(width * height * 3)).getData();
        byte[] bytes = new byte[frame.remaining()];
        frame.get(bytes);
        return bytes;
    }

    private static Picture picture(int width, int height, int colour) {
        Picture rgb = Picture.create(width, height, ColorSpace.RGB);
        byte[] data = rgb.getPlaneData(0);
        for (int i = 0; i < data.length; i += 3) {
            data[i] = (byte) (Color.red(colour) - 128);
            data[i + 1] = (byte) (Color.green(colour) - 128);
            data[i + 2] = (byte) (Color.blue(colour) - 128);
        }
        return rgb;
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
    public void anRgbHdrOfAWorkThatHasAnHdrPictureLeavesThatPicture() throws Exception {
        OneWork work = hdrWork();
        SDKApi.getInstance().generate(app, work, SDKApi.HDRType.HDR, false, generateResult());
        runUntilResult("success");
        String hdr = work.getHDRUrl();
        results.clear();

        // The RGB result goes to the callback; the work's HDR file stays where it is.
        SDKApi.getInstance().generate(app, work, SDKApi.HDRType.HDR_RGB, false, generateResult());

        runUntilResult("success");
        assertEquals(hdr, work.getHDRUrl());
        assertTrue(new File(hdr).exists());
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

    /** The work's 200x100 thumbnail, which generateThumbnail makes with success. */
    private Bitmap thumbnail(OneWork work) throws InterruptedException {
        File thumbnail = new File(folder.getRoot(), "thumb.jpg");
        SDKApi.getInstance().generateThumbnail(app, work, thumbnail.getPath(),
                SDKApi.ThumbnailMode.PANORAMA, 200, 100, 90, 0, operationResult());
        runUntilResult("success");
        Bitmap saved = BitmapFactory.decodeFile(thumbnail.getPath());
        assertEquals(200, saved.getWidth());
        assertEquals(100, saved.getHeight());
        return saved;
    }

    /** Three bracketed shots of one HDR photo: dark, mid and bright. */
    private OneWork hdrWork() throws Exception {
        return work(ExtraMetadata.SubMediaType.PHOTO_HDR, null, null, "hdr_1.jpg", "hdr_2.jpg", "hdr_3.jpg");
    }

    /** The work's HDR picture is made, and its grey is none of its shots'. */
    private void assertMerged(OneWork work) throws InterruptedException {
        runUntilResult("success");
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
        return localWork(paths);
    }

    /** The files as one local work, as the app makes a work of them. */
    public static OneWork localWork(String... paths) {
        OneWork work = new OneWork();
        work.setLocalWork(new LocalWork(paths));
        return work;
    }

    /** The work, once its extra data (the video's metadata with it) has been loaded. */
    private static OneWork loaded(OneWork work) throws InterruptedException {
        List<Integer> codes = new ArrayList<>();
        work.loadExtraData((code, data) -> codes.add(code));
        Launcher.idleUntil(() -> !codes.isEmpty(), 20_000);
        assertEquals(List.of(0), codes);
        return work;
    }

    private static void assertColour(int expected, int pixel) {
        int distance = Math.abs(Color.red(expected) - Color.red(pixel))
                + Math.abs(Color.green(expected) - Color.green(pixel))
                + Math.abs(Color.blue(expected) - Color.blue(pixel));
        assertTrue(Integer.toHexString(pixel), distance < 90);
    }

    /**
     * Runs the main looper and starts each ExportService Intent the SDK sends, as Android would,
     * until the SDK's callback answers as expected (20 s at most).
     */
    private void runUntilResult(String expected) throws InterruptedException {
        Launcher.idleUntil(() -> {
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                ExportRequestTest.start(intent);
            }
            return !results.isEmpty();
        }, 20_000);
        assertEquals(List.of(expected), results);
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
