// Stand-in for the camera's driver (a device): called members only.
package com.melsatra.onecamera;

/** Where the stream's sound comes from. */
public enum AudioSource {
    AUDIO_NONE,
    AUDIO_CAMERA
}
