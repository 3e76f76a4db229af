// Stand-in for the camera's driver (a device): called members only.
package com.melsatra.onecamera.cameraresponse;

/** A file on the camera's storage. */
public class FileInfo {

    public String uri;
}
