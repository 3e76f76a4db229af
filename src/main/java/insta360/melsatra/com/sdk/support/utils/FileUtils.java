package insta360.melsatra.com.sdk.support.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * Deletes the file, or the directory with everything in it.
     */
    public static void fullDelete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                fullDelete(child);
            }
        }
        file.delete();
    }

    /**
     * Writes data to the file, replacing it, and makes its folder when missing; false when that
     * failed.
     */
    public static boolean saveToFile(File file, byte[] data) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Makes the directory (and its parents) when it is missing; returns the path given.
     */
    public static String createDirectoryIfNeeded(String path) {
        new File(path).mkdirs();
        return path;
    }

    /**
     * "a/b.c.jpg" gives "a/b.c"; a name without an extension is returned as it is.
     */
    public static String removeFileExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        int separator = fileName.lastIndexOf(File.separatorChar);
        return dot > separator ? fileName.substring(0, dot) : fileName;
    }
}
