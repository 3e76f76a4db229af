package com.melsatra.insta360.arutils.utils;

/**
 * Matrix helpers for the gyro stabilizers.
 */
public class MatrixUtil {
    /**
     * Puts the 3x3 rotation m3 into the upper left of the 4x4 m4, in the same element order, with
     * 1 in the last diagonal place and 0 elsewhere.
     */
    public static void matrix3x3To4x4(double[] m3, float[] m4) {
        for (int i = 0; i < 16; i++) {
            m4[i] = 0;
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                m4[row * 4 + column] = (float) m3[row * 3 + column];
            }
        }
        m4[15] = 1;
    }
}
