// Stand-in for the camera's driver (a device): called members only.
package com.melsatra.onecamera.camerarequest;

/** Gyro samples from start for duration. */
public class GyroOptionTimeRange {

    public long start;
    public long duration;
}
