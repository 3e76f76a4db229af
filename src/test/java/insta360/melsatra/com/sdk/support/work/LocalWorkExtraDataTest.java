/*
 * Writes a small JPEG into a temporary folder, appends extra data to it with ARObject (metadata
 * holding an offset and a serial, gyro bytes and a thumbnail), and checks that LocalWork reads
 * each part back while the picture's own bytes stay at the front unchanged. A second test checks
 * that a plain JPEG reports no offset, that its gyro and thumbnail loads fail with a status and no
 * data, and that the file is left unchanged. The loads answer through callbacks, so the helpers
 * wait on a latch and return status and data as a two-slot array. Robolectric supplies Bitmap, so
 * the JPEGs can be encoded on the JVM.
 */
package insta360.melsatra.com.sdk.support.work;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A work's extra data, appended to a picture by ARObject, is read back by LocalWork. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalWorkExtraDataTest {

    /**
     * Stored in the metadata and expected back from getOffset exactly; the test only compares it
     * as text.
     */
    private static final String OFFSET =
            "2_1520.00_1520.50_1519.00_0.00_0.00_0.50_1520.00_4560.50_1521.00_0.00_0.00_0.00_6080_3040";

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so both tests can write
     * files without clashing.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Encodes a bitmap of one solid color as a JPEG at quality 90; the picture (64x32 blue) and
     * the thumbnail (16x8 red) come from it, so their bytes differ.
     */
    public static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * newFile fails if the name already exists in the folder, so each test uses its own name.
     */
    private File picture(String name) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), jpeg(64, 32, Color.BLUE));
        return file;
    }

    /** What a load reports: {status, data}. */
    private static Object[] loadGyro(LocalWork work) throws Exception {
        Object[] result = new Object[2];
        // The callback may run on another thread; counting down after both writes, and reading
        // only after await returns, makes the writes visible to the test thread.
        CountDownLatch done = new CountDownLatch(1);
        work.loadGyro((status, data) -> {
            result[0] = status;
            result[1] = data;
            done.countDown();
        });
        // If no callback comes within ten seconds, the test fails instead of hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result;
    }

    /**
     * Same latch pattern as loadGyro, for the thumbnail load.
     */
    private static Object[] loadThumbnail(LocalWork work) throws Exception {
        Object[] result = new Object[2];
        CountDownLatch done = new CountDownLatch(1);
        work.loadThumbnail((status, data) -> {
            result[0] = status;
            result[1] = data;
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void extraDataWrittenByARObjectIsReadBack() throws Exception {
        File file = picture("work.jpg");
        byte[] picture = Files.readAllBytes(file.toPath());
        byte[] metadata = ExtraMetadata.ADAPTER.encode(new ExtraMetadata.Builder()
                .offset(OFFSET).serial_number("IXE1234").build());
        // Holds 112 bytes, each equal to its index (0 to 111, all below 128, so the casts do not
        // wrap); any reordering or truncation changes the array.
        byte[] gyro = new byte[2 * 56];
        for (int i = 0; i < gyro.length; i++) {
            gyro[i] = (byte) i;
        }
        byte[] thumbnail = jpeg(16, 8, Color.RED);

        // The extra data goes into the file in place; the two other parts are passed as null.
        ARObject.write(file.getAbsolutePath(), metadata, gyro, thumbnail, null, null, ARObject.FORMAT_ONE);

        // The picture stays as it was, the extra data follows it.
        byte[] written = Files.readAllBytes(file.toPath());
        assertTrue(written.length > picture.length);
        assertArrayEquals(picture, Arrays.copyOf(written, picture.length));

        LocalWork work = new LocalWork(new String[]{file.getAbsolutePath()});
        assertEquals(OFFSET, work.getOffset());
        assertEquals("IXE1234", work.getSerial());
        Object[] gyroLoad = loadGyro(work);
        // Status 0 together with the exact bytes is the successful load.
        assertEquals(0, gyroLoad[0]);
        assertArrayEquals(gyro, (byte[]) gyroLoad[1]);
        Object[] thumbnailLoad = loadThumbnail(work);
        assertEquals(0, thumbnailLoad[0]);
        assertArrayEquals(thumbnail, (byte[]) thumbnailLoad[1]);
    }

    @Test
    public void plainPictureHasNoExtraData() throws Exception {
        File file = picture("plain.jpg");
        byte[] picture = Files.readAllBytes(file.toPath());

        LocalWork work = new LocalWork(new String[]{file.getAbsolutePath()});
        assertNull(work.getOffset());
        assertFalse(work.hasOffset());
        // ARObject, opened on the untouched file, reports it as fresh.
        assertTrue(ARObject.create(file.getAbsolutePath()).isFreshFile());
        Object[] gyroLoad = loadGyro(work);
        // Each failed load still calls back, with a negative status and null data; gyro and
        // thumbnail give different codes.
        assertEquals(-18002, gyroLoad[0]);
        assertNull(gyroLoad[1]);
        Object[] thumbnailLoad = loadThumbnail(work);
        assertEquals(-18001, thumbnailLoad[0]);
        assertNull(thumbnailLoad[1]);
        // Reading alone leaves the file byte for byte as it was written.
        assertArrayEquals(picture, Files.readAllBytes(file.toPath()));
    }
}
