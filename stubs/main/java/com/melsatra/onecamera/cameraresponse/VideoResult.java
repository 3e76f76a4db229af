// Stand-in for the camera's driver (a device): called members only.
package com.melsatra.onecamera.cameraresponse;

/** Result of a recording; the SDK reads no member of it. */
public class VideoResult {
}
