/*
 * Computes paths under external storage for work thumbnails, HDR and seamless outputs and
 * offset-optimized images, all hanging off one configurable base folder. A static initializer sets
 * the default base, and setCacheFolder recomputes every derived directory string, so paths
 * returned afterwards use the new base while paths already handed out keep the old one. Most
 * getters pass the folder through FileUtils.createDirectoryIfNeeded and append the name with its
 * extension removed plus .jpg; the work-thumbnail path instead names the file by an MD5 of the
 * input name.
 */
package insta360.melsatra.com.sdk.support.utils;

import android.os.Environment;

import java.io.File;

public class One2PathUtils {
    /**
     * Read once when the class is initialized, so later changes to the storage location are not
     * picked up.
     */
    private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    private static String sFolder;

    private static String DIR_MAIN_CACHE_WORK_THUMB;

    private static String DIR_MAIN_APP;
    private static String DIR_MAIN_APP_HDR;
    private static String DIR_MAIN_APP_HDR_USING;
    private static String DIR_MAIN_APP_HDR_UNUSED;
    private static String DIR_MAIN_APP_SEAMLESS;
    private static String DIR_MAIN_APP_SEAMLESS_USING;
    private static String DIR_MAIN_APP_SEAMLESS_USING_HDR;
    private static String DIR_MAIN_APP_SEAMLESS_UNUSED;
    private static String DIR_MAIN_APP_SEAMLESS_UNUSED_HDR;
    private static String DIR_MAIN_APP_OFFSET_OPTIMIZED;

    private static String DIR_MAIN_CACHE;
    private static String DIR_MAIN_CACHE_HDR;
    private static String DIR_MAIN_CACHE_HDR_STITCH;

    static {
        setCacheFolder("/OneXDemo/");
    }

    /**
     * Strings are joined without adding separators, so folder must begin and end with one, like
     * the default '/OneXDemo/'; for example the stitch directory becomes ROOT_PATH +
     * '/OneXDemo/cache/hdr/stitch/'.
     */
    public static void setCacheFolder(String folder) {
        sFolder = folder;

        DIR_MAIN_CACHE_WORK_THUMB = sFolder + "workThumb/";

        DIR_MAIN_APP = sFolder + "app/";

        DIR_MAIN_APP_HDR = DIR_MAIN_APP + "hdr/";

        DIR_MAIN_APP_HDR_USING = DIR_MAIN_APP_HDR + "using/";
        DIR_MAIN_APP_HDR_UNUSED = DIR_MAIN_APP_HDR + "unused/";

        DIR_MAIN_APP_SEAMLESS = DIR_MAIN_APP + "seamless/";

        DIR_MAIN_APP_SEAMLESS_USING = DIR_MAIN_APP_SEAMLESS + "using/";
        DIR_MAIN_APP_SEAMLESS_USING_HDR = DIR_MAIN_APP_SEAMLESS_USING + "hdr/";

        DIR_MAIN_APP_SEAMLESS_UNUSED = DIR_MAIN_APP_SEAMLESS + "unused/";
        DIR_MAIN_APP_SEAMLESS_UNUSED_HDR = DIR_MAIN_APP_SEAMLESS_UNUSED + "hdr/";

        DIR_MAIN_APP_OFFSET_OPTIMIZED = DIR_MAIN_APP + "offsetOptimized/";

        DIR_MAIN_CACHE = sFolder + "cache/";

        DIR_MAIN_CACHE_HDR = DIR_MAIN_CACHE + "hdr/";

        DIR_MAIN_CACHE_HDR_STITCH = DIR_MAIN_CACHE_HDR + "stitch/";
    }

    private static String getRootPath() {
        return ROOT_PATH;
    }

    private static String getWorkThumbnailFolder(String folder) {
        return getRootPath() + DIR_MAIN_CACHE_WORK_THUMB + folder;
    }

    /**
     * folder is appended as given and so needs its own trailing separator; unlike the other
     * getters, no directory is created here.
     */
    public static String getWorkThumbnailPath(String folder, String fileName) {
        return getWorkThumbnailFolder(folder) + MD5Util.getMD5String(fileName) + ".jpg";
    }

    private static String getHDRStitchFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + DIR_MAIN_CACHE_HDR_STITCH);
    }

    public static String getHDRStitchPath(String fileName) {
        return getHDRStitchFolder() + FileUtils.removeFileExtension(fileName) + ".jpg";
    }

    private static String getOffsetOptimizedFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + DIR_MAIN_APP_OFFSET_OPTIMIZED);
    }

    public static String getOffsetOptimizedPath(String fileName) {
        return getOffsetOptimizedFolder() + FileUtils.removeFileExtension(fileName) + ".jpg";
    }

    /**
     * Each source file gets its own subfolder named after it without extension, ending in a
     * separator so a file name can be appended directly.
     */
    public static String getHDRUsingFolder(String fileName) {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + DIR_MAIN_APP_HDR_USING + FileUtils.removeFileExtension(fileName) + File.separator);
    }

    public static String getHDRUnusedFolder(String fileName) {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + DIR_MAIN_APP_HDR_UNUSED + FileUtils.removeFileExtension(fileName) + File.separator);
    }

    /**
     * Despite its name, folder is a source file name that selects the per-file subfolder from
     * getHDRUsingFolder; the unused and seamless variants follow the same pattern.
     */
    public static String getHDRUsingPath(String folder, String fileName) {
        return getHDRUsingFolder(folder) + FileUtils.removeFileExtension(fileName) + ".jpg";
    }

    public static String getHDRUnusedPath(String folder, String fileName) {
        return getHDRUnusedFolder(folder) + FileUtils.removeFileExtension(fileName) + ".jpg";
    }

    public static String getSeamlessUsingFolder(String fileName) {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + DIR_MAIN_APP_SEAMLESS_USING + FileUtils.removeFileExtension(fileName) + File.separator);
    }

    public static String getSeamlessUnusedFolder(String fileName) {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + DIR_MAIN_APP_SEAMLESS_UNUSED + FileUtils.removeFileExtension(fileName) + File.separator);
    }

    public static String getSeamlessUsingPath(String folder, String fileName) {
        return getSeamlessUsingFolder(folder) + FileUtils.removeFileExtension(fileName) + ".jpg";
    }

    public static String getSeamlessUnusedPath(String folder, String fileName) {
        return getSeamlessUnusedFolder(folder) + FileUtils.removeFileExtension(fileName) + ".jpg";
    }
}
