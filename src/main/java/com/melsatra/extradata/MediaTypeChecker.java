package com.melsatra.extradata;

/**
 * Decides from a work's extra data which offset conversion ARObject applies.
 */
public class MediaTypeChecker {

    public static boolean isOne(ARObject object) {
        return "Insta360 ONE".equals(object.getCameraType());
    }

    /**
     * 110 fps or more, as MetaUtil counts 120 fps.
     */
    public static boolean isHighFrameRate(ARObject object) {
        return object.getFrameRate() >= 110;
    }

    /**
     * ONE X media ("one2" in the camera type, as ARObject's gyro type reads it), whose offset
     * may need converting to the picture's crop.
     */
    public static boolean needsCropConversion(ARObject object) {
        return object.getCameraType() != null && object.getCameraType().toLowerCase().contains("one2");
    }

    /**
     * A 1504-high ONE X video without crop info: its offset was made for 1520 lines.
     */
    public static boolean needsDefaultCropConversion(ARObject object) {
        int[] dimension = object.getDimension();
        return needsCropConversion(object) && dimension != null && dimension[1] == 1504;
    }
}
