// Stand-in for the camera's driver (a device): called members only.
package com.melsatra.onecamera.cameraresponse;

/** Result of a picture taken to storage; the SDK reads no member of it. */
public class TakePictureResponse {
}
