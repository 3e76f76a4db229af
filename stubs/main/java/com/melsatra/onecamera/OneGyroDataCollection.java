// Stand-in for the camera's driver (a device): called members only.
package com.melsatra.onecamera;

import java.util.ArrayList;
import java.util.List;

/** Gyro samples recorded in order. */
public class OneGyroDataCollection {

    public List<OneGyroField> gyroFields = new ArrayList<>();
}
