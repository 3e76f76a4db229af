// Stand-in for the camera's driver (a device): called members only.
package com.melsatra.onecamera.cameraresponse;

/** Answer to the request with requestID: the extra data read. */
public class GetFileExtraResp {

    public long requestID;
    public byte[] extraData;
}
