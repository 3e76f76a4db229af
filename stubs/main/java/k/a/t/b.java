// Stand-in for the SDK's 3D engine (a modified Rajawali): screen grabs (ScreenGrab): without GL there are no pixels to read, so grabs are blank images of the asked size; calls no GL, keeps what is set. Called members only.
package k.a.t;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class b {
    public static Bitmap b(int x, int y, int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public static ByteBuffer a(int x, int y, int width, int height) {
        return ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
    }

    public static byte[] c(int x, int y, int width, int height) {
        return new byte[width * height * 4];
    }

    public static void e(int width, int height, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            b(0, 0, width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
