// Stand-in for the camera's driver (a device): called members only.
package com.melsatra.onecamera.cameraresponse;

/** The camera's capture state (0 idle, others a capture running) and its capture time. */
public class CameraCaptureStatus {

    public int state;
    public long capture_time;
}
