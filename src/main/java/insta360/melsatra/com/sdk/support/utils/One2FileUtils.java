/*
 * Builds and undoes names of the form prefix#name, using only the last path segment.
 */
package insta360.melsatra.com.sdk.support.utils;

import java.io.File;

public class One2FileUtils {
    public static String getFileName(String path, String prefix) {
        return prefix + "#" + getFileNameFromPath(path);
    }

    public static String getFileNameFromPath(String path) {
        return path.substring(path.lastIndexOf(File.separator) + 1, path.length());
    }

    public static String getOriginalFileName(String fileName) {
        fileName = getFileNameFromPath(fileName);
        // Drops everything up to and including the last '#', so 'pre#x.jpg' gives 'x.jpg'; a name
        // without '#' is returned whole.
        fileName = fileName.substring(fileName.lastIndexOf("#") + 1, fileName.length());
        return fileName;
    }
}
