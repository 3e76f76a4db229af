// Stand-in for the camera's driver (a device): called members only.
package com.melsatra.onecamera.camerarequest;

/** A page of the camera's file list: from start, at most limit files of media_type. */
public class GetFileList {

    public int media_type;
    public int limit;
    public int start;
}
