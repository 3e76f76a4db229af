package com.melsatra.insta360.sdk.render.controller.gyro;

/**
 * Gives the gyro matrix (4x4, column major) for a frame time, and its axis convention.
 */
public interface GyroMatrixProvider {

    GyroMatrixType getGyroMatrixType();

    float[] getMatrix(double lastFrameTime);
}
