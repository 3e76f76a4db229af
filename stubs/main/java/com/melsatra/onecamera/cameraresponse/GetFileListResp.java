// Stand-in for the camera's driver (a device): called members only.
package com.melsatra.onecamera.cameraresponse;

import java.util.List;

/** Answer to the request with requestID: the files' uris. */
public class GetFileListResp {

    public long requestID;
    public List<String> mUriList;
}
