/*
 * Reads whole files or streams into byte arrays, wraps image bytes as PictureData, and writes byte
 * arrays to files, all through 1 KB read loops. The image readers catch IOException, print it and
 * return null, so callers must check for null. writeBytesToFile instead rethrows any failure,
 * unchecked and unwrapped.
 */
package co.galbelor.app.util;

import co.galbelor.app.ui.view.takepict.PictureData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils2 {

    /**
     * Copies until read returns -1 and flushes, but closes neither stream; the caller owns both.
     */
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
        os.flush();
    }

    public static PictureData readImageFile(File file) {
        try {
            return new PictureData(readFileBytes(file));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static PictureData readImageStream(InputStream is) {
        try {
            return new PictureData(readStreamBytes(is));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] readFileBytes(File file) throws IOException {
        // try-with-resources closes the file even when reading throws.
        try (FileInputStream is = new FileInputStream(file)) {
            return readStreamBytes(is);
        }
    }

    /**
     * Reads until end of stream without closing is; closing stays with the caller.
     */
    public static byte[] readStreamBytes(InputStream is) throws IOException {
        try (ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
            int nRead;
            byte[] data = new byte[1024];
            while ((nRead = is.read(data)) != -1) {
                buffer.write(data, 0, nRead);
            }

            return buffer.toByteArray();
        }
    }

    public static void writeBytesToFile(byte[] imageBytes, File outputFile) {
        try {
            // The stream below opens in append mode, so an existing file is deleted first;
            // otherwise the new bytes would be added after the old content.
            if (outputFile.exists())
                outputFile.delete();
            try (FileOutputStream out = new FileOutputStream(outputFile, true)) {
                try (InputStream is = new ByteArrayInputStream(imageBytes)) {
                    FileUtils2.copyStream(is, out);
                }
            }
        } catch (Throwable e) {
            // The original exception, for example an IOException, propagates even though this
            // method declares none; sneakyThrow never returns normally.
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
