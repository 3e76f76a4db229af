/*
 * Copies a fixed list of EXIF tags from one image file to another through
 * android.media.ExifInterface: each listed tag the source carries is set on the target, then the
 * target is saved once. Tags the source lacks keep the target's own value.
 */
package com.melsatra.insta360.arutils.utils;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Carries a picture's EXIF over to a picture made from it.
 */
public class ExifTools {

    /**
     * The capture tags: camera, time, exposure and position. Size, orientation and thumbnail
     * tags are left as the new picture has them.
     */
    private static final String[] TAGS = {
            ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL,
            ExifInterface.TAG_SOFTWARE,
            ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_DATETIME_ORIGINAL,
            ExifInterface.TAG_DATETIME_DIGITIZED,
            ExifInterface.TAG_EXPOSURE_TIME,
            ExifInterface.TAG_EXPOSURE_PROGRAM,
            ExifInterface.TAG_EXPOSURE_BIAS_VALUE,
            ExifInterface.TAG_F_NUMBER,
            ExifInterface.TAG_ISO_SPEED_RATINGS,
            ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_METERING_MODE,
            ExifInterface.TAG_FLASH,
            ExifInterface.TAG_GPS_LATITUDE,
            ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE,
            ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP,
            ExifInterface.TAG_GPS_DATESTAMP
    };

    /**
     * A failure to open either file or to save throws IOException; the source file is only read.
     */
    public static void copyExifFromOtherFile(String from, String to) throws IOException {
        ExifInterface source = new ExifInterface(from);
        ExifInterface target = new ExifInterface(to);
        for (String tag : TAGS) {
            String value = source.getAttribute(tag);
            // A tag the source lacks reads as null; skipping it avoids clearing the target's
            // value.
            if (value != null) {
                target.setAttribute(tag, value);
            }
        }
        // setAttribute only changes the loaded copy; this call writes the target file.
        target.saveAttributes();
    }
}
