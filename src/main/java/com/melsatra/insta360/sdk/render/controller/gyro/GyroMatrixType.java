package com.melsatra.insta360.sdk.render.controller.gyro;

/**
 * Which camera's axis convention a gyro matrix uses: the ONE family or the AIR.
 */
public enum GyroMatrixType {
    ONE, AIR
}
