/*
 * Classifies a path by its extension, case-insensitively, so callers can tell still images,
 * panoramic .insp/.insv captures and videos apart; each method ORs StringUtils.endsWithIgnoreCase
 * checks on the string alone and never reads the file.
 */
package insta360.melsatra.com.sdk.support.utils;

public class FrameworksSystemUtils {
    public static boolean isJpegOrInspOrPng(String path) {
        return StringUtils.endsWithIgnoreCase(path, ".jpg")
                || StringUtils.endsWithIgnoreCase(path, ".jpeg")
                || StringUtils.endsWithIgnoreCase(path, ".insp")
                || StringUtils.endsWithIgnoreCase(path, ".png");
    }

    public static boolean isJpegOrPng(String path) {
        return StringUtils.endsWithIgnoreCase(path, ".jpg")
                || StringUtils.endsWithIgnoreCase(path, ".jpeg")
                || StringUtils.endsWithIgnoreCase(path, ".png");
    }

    /**
     * Matches exactly the two extensions that PanoramaFileFilter accepts without opening the file.
     */
    public static boolean isInspOrInsv(String path) {
        return StringUtils.endsWithIgnoreCase(path, ".insp")
                || StringUtils.endsWithIgnoreCase(path, ".insv");
    }

    public static boolean isMp4OrInsv(String path) {
        return StringUtils.endsWithIgnoreCase(path, ".mp4")
                || StringUtils.endsWithIgnoreCase(path, ".insv");
    }
}
