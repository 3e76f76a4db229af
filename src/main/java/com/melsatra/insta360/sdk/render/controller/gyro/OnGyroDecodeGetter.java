package com.melsatra.insta360.sdk.render.controller.gyro;

/**
 * Called each frame with the frame's gyro matrix, or null when the frame carries none.
 */
public interface OnGyroDecodeGetter {
    void onUpdate(float[] gyroMatrix);
}
