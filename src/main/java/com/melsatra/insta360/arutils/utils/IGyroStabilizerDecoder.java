package com.melsatra.insta360.arutils.utils;

/**
 * Gives the stabilising rotation of a video's frame from the gyro data recorded with it.
 */
public interface IGyroStabilizerDecoder {
    /**
     * Applies the gyro even where the camera did not (true), or only where it did (false).
     */
    void forceApply(boolean apply);

    /**
     * The 4x4 rotation for the frame at ptsUs, or null when the gyro isn't applied or there is
     * none.
     */
    float[] getMatrix(long ptsUs, boolean reverse);

    /**
     * Whether the camera marked the gyro as applied.
     */
    boolean isDefaultApplyed();
}
