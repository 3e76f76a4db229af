// Stand-in for the camera's driver (a device): called members only.
package com.melsatra.onecamera.camerarequest;

/** One video stream of a preview. */
public class VideoParam {

    public int bitrate;
    public int fps;
    public boolean enableGyro;
    public int width;
    public int height;
}
