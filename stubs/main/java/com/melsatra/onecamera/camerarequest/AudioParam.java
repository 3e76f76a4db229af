// Stand-in for the camera's driver (a device): called members only.
package com.melsatra.onecamera.camerarequest;

/** Sound of a preview stream. */
public class AudioParam {

    public int codec;
    public boolean enable;
    public int sampleRate;
    public int bitrate;
}
