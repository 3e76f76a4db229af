// Stand-in for the camera's driver (a device): called members only.
package com.melsatra.onecamera.cameraresponse;

import com.melsatra.onecamera.Options;

/** Answer to the request with requestID: the camera's options. */
public class GetOptionsResp {

    public long requestID;
    public Options result;
}
