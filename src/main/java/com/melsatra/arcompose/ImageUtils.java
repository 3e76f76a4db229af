/*
 * Gives static access to native image routines: JPEG encoding from a pixel buffer, reading size
 * and format, reading and writing EXIF and XMP maps, and panorama tagging. Each public method
 * forwards to a native counterpart. ExifDataTool fills an EXIF map with GPS tags in the string
 * forms those routines consume.
 */
package com.melsatra.arcompose;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Locale;

public class ImageUtils {
    public final static String PROJECTION_TYPE_EQUIRECTANGULAR = "equirectangular";

    static {
        NativeLibsLoader.load();
    }

    /**
     * Filled in by nativeReadImageInfo; the meaning of its numeric fields is defined by the native
     * side.
     */
    public static class Info {
        public int width;
        public int height;
        public int pixFmt;
        public int format;
        public boolean isLocalFile;
    }

    public static class ImageMeta {
        public HashMap<String, String> exif = new HashMap<>();
        public HashMap<String, String> xmp = new HashMap<>();
    }

    public static class ExifDataTool {
        /**
         * The reference tags carry the sign that the value strings drop: zero counts as N and E.
         */
        private static String latitudeRefString(double latitude) {
            return (latitude >= 0) ? "N" : "S";
        }

        private static String longitudeRefString(double longitude) {
            return (longitude >= 0) ? "E" : "W";
        }

        private static String altitudeRefString(double altitude) {
            // Follows the EXIF convention that 1 means below sea level and 0 means at or above it.
            return (altitude < 0) ? "1" : "0";
        }

        private static String altitudeString(double altitude) {
            // Altitude in centimetres as an EXIF rational. Example: 12.34 m gives 1234/100. The
            // sign is dropped because it goes into the Ref tag.
            return String.format(Locale.US, "%d/100", (int) Math.round(Math.abs(altitude) * 100));
        }

        /**
         * Produces degree/1 minute/1 hundredths-of-second/100. For example, 12.5625 gives 12, then
         * 33.75 minutes gives 33, then 45 seconds gives 4500, so the result is "12/1 33/1
         * 4500/100". The sign is ignored.
         */
        private static String doubleToDegreeMinuteSecond(double d) {
            if (d < 0) {
                d = -d;
            }
            int degree = (int) Math.floor(d);
            double d2 = (d - degree) * 60;
            int min = (int) Math.floor(d2);
            // Truncated to hundredths of a second, so precision below that is lost.
            int sec = (int) Math.floor((d2 - min) * 60 * 100);

            return String.format(Locale.US, "%d/1 %d/1 %d/100", degree, min, sec);
        }

        /**
         * Writes eight GPS keys, replacing any existing values for those keys while leaving other
         * entries in the map untouched.
         */
        public static void writeGps(HashMap<String, String> exif, GpsData gpsData) {
            exif.put("Exif.GPSInfo.GPSProcessingMethod", "65 83 67 73 73 0 0 0 72 89 66 82 73 68 45 70 73 88");
            exif.put("Exif.GPSInfo.GPSVersionID", "2 2 0 0");
            exif.put("Exif.GPSInfo.GPSLatitude", doubleToDegreeMinuteSecond(gpsData.latitude));
            exif.put("Exif.GPSInfo.GPSLongitude", doubleToDegreeMinuteSecond(gpsData.longitude));
            exif.put("Exif.GPSInfo.GPSAltitude", altitudeString(gpsData.altitude));
            exif.put("Exif.GPSInfo.GPSAltitudeRef", altitudeRefString(gpsData.altitude));
            exif.put("Exif.GPSInfo.GPSLatitudeRef", latitudeRefString(gpsData.latitude));
            exif.put("Exif.GPSInfo.GPSLongitudeRef", longitudeRefString(gpsData.longitude));
        }
    }

    public static class GpsData {
        double latitude;
        double longitude;
        double altitude;

        public GpsData(double latitude, double longitude, double altitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.altitude = altitude;
        }
    }

    private static native int nativeCompressToJpeg(ByteBuffer buffer, int width, int height, int rowStride, String name);

    private static native int nativeWritePanoInfo(String path);

    private static native int nativeReadImageInfo(String path, Info info);

    private static native int nativeReadImageMeta(String path, HashMap<String, String> exif, HashMap<String, String> xmp);

    private static native int nativeWriteImageMeta(String path, HashMap<String, String> exif, HashMap<String, String> xmp);

    private static native boolean nativeIsPanoramaImage(String path);

    private static native int nativeWritePanoInfo2(String path, String proj_type, String stitch_param, String multi_cams_dis);

    public static int compressToJpeg(ByteBuffer buffer, int width, int height, int rowStride, String name) {
        return nativeCompressToJpeg(buffer, width, height, rowStride, name);
    }

    public static boolean isPanoramaImage(String path) {
        return nativeIsPanoramaImage(path);
    }

    public static int readImageInfo(String path, Info info) {
        return nativeReadImageInfo(path, info);
    }

    /**
     * On success both maps are replaced, not merged, so entries the caller already had in meta are
     * discarded.
     */
    public static int readImageMeta(String path, ImageMeta meta) {
        HashMap<String, String> exif = new HashMap<>();
        HashMap<String, String> xmp = new HashMap<>();
        int ret = nativeReadImageMeta(path, exif, xmp);
        if (ret != 0) { //failed, leave meta untouched
            return ret;
        }

        meta.exif = exif;
        meta.xmp = xmp;
        return 0;
    }

    public static int writeImageMeta(String path, ImageMeta meta) {
        return nativeWriteImageMeta(path, meta.exif, meta.xmp);
    }

    @Deprecated
    public static int writePanoInfo(String path) {
        return nativeWritePanoInfo(path);
    }

    /**
     * Forwards all four strings unchanged; PROJECTION_TYPE_EQUIRECTANGULAR is the constant
     * provided for the projection type.
     */
    public static int writePanoInfo(String path, String projectionType, String stitchParams, String multiCamDistance) {
        return nativeWritePanoInfo2(path, projectionType, stitchParams, multiCamDistance);
    }
}
