// Stand-in for the camera's driver (a device): called members only.
package com.melsatra.onecamera;

/** One gyro sample: time, accelerometer and gyro vectors (x, y, z). */
public class OneGyroField {

    public long timestampNs;
    public double[] accels;
    public double[] gyros;
}
