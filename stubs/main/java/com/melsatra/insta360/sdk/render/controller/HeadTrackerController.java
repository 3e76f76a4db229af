// Stand-in: the head tracker turns the phone's rotation sensor (a device) into holder
// orientations; called members only. It keeps the screen orientation it is given and reads no
// sensor.
package com.melsatra.insta360.sdk.render.controller;

import android.content.Context;

public class HeadTrackerController extends PanoramaController {

    private int screenOrientation;

    public HeadTrackerController(Context context) {
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }
}
