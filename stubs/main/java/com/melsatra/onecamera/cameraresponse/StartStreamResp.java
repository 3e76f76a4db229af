// Stand-in for the camera's driver (a device): called members only.
package com.melsatra.onecamera.cameraresponse;

/** Answer to the request with requestID. */
public class StartStreamResp {

    public long requestID;
}
