package com.melsatra.insta360.sdk.render.controller.gyro;

/**
 * Gives the gyro sample of the current video frame as text ("x_y_z"), or null.
 */
public interface OnVideoGyroGetter {
    String getVideoGyro();
}
