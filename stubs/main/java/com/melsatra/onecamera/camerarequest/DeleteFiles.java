// Stand-in for the camera's driver (a device): called members only.
package com.melsatra.onecamera.camerarequest;

import java.util.List;

/** Files to delete from the camera's storage. */
public class DeleteFiles {

    public List<String> mDeleteUris;
}
