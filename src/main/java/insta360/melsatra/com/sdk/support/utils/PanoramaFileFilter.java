/*
 * Treats .insp and .insv names as panoramas outright, and opens .jpg, .jpeg and .mp4 through
 * SourceFactory, accepting them only at exactly 2:1 width to height.
 */
package insta360.melsatra.com.sdk.support.utils;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;

public class PanoramaFileFilter implements FileFilter, Serializable {
    private static final long serialVersionUID = 1L;

    public static boolean isPanorama(File file) {
        String fileName = file.getName().toLowerCase();
        if (fileName.endsWith(".insp") || fileName.endsWith(".insv")) {
            return true;
        } else if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".mp4")) {
            ISource source = SourceFactory.createSourceFromFile(file);
            float aspectRatio = source.getWidth() * 1.0f / source.getHeight();
            // Exact float comparison: 5760x2880 gives 2.0 and passes, while 4000x3000 gives about
            // 1.33 and fails.
            return aspectRatio == 2;
        }

        return false;
    }

    @Override
    public boolean accept(File file) {
        // File.length is 0 for missing as well as empty files, so both are rejected.
        if (file == null || file.length() == 0) {
            return false;
        }

        if ('.' == file.getName().charAt(0)) {
            return false;
        }

        return isPanorama(file);
    }
}
