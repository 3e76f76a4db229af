package com.melsatra.algorithm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in (robolectric.properties) for the maker's native gyro stabilizer behind GyroStabilizer,
 * which cannot be had here: it smooths nothing, so the smoothed rotation at any time is the
 * identity quaternion (x, y, z, w), written into the caller's array, with success (0).
 */
@Implements(GyroStabilizer.class)
public class ShadowGyroStabilizer {

    @Implementation
    protected int nativeGetSmoothedQuaternion(double[] quaternion, double timestamp) {
        quaternion[0] = 0;
        quaternion[1] = 0;
        quaternion[2] = 0;
        quaternion[3] = 1;
        return 0;
    }
}
