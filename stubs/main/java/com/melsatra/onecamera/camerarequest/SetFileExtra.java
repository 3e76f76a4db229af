// Stand-in for the camera's driver (a device): called members only.
package com.melsatra.onecamera.camerarequest;

/** Writes one kind (extra_type) of a file's extra data. */
public class SetFileExtra {

    public String uri;
    public int extra_type;
    public byte[] data;
}
