package com.melsatra.insta360.sdk.render.util;

/**
 * Shapes the blend weight of the left lens across the stitch band.
 */
public class BlendUtils {

    /**
     * Smooths a linear weight in [0, 1] into an S curve (smoothstep), so the seam has no visible
     * edge where the band starts and ends. 0, 0.5 and 1 are kept as they are.
     */
    public static float adjustAlpha(float alpha) {
        return alpha * alpha * (3 - 2 * alpha);
    }
}
