// Stand-in for the camera's driver (a device): called members only.
package com.melsatra.onecamera.camerarequest;

/** Gyro samples by index; the SDK sets no bound (the whole range). */
public class GyroOptionIndexRange {
}
