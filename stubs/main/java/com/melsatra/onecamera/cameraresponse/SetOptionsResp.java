// Stand-in for the camera's driver (a device): called members only.
package com.melsatra.onecamera.cameraresponse;

/** Answer to the request with requestID: 0 when the options were taken. */
public class SetOptionsResp {

    public long requestID;
    public int result;
}
