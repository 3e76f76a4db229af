// Stand-in for the camera's driver (a device): called members only.
package com.melsatra.onecamera;

/** Receives the camera's notifications and the responses to requests (obj depends on type). */
public interface InfoUpdateListener {

    void onCameraInfoNotify(int type, int error, Object obj);

    void onLivePushStarted(String url);

    void onRecordFpsUpdate(int fps);
}
