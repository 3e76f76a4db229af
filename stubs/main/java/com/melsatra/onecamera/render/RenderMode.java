// Stand-in for the camera's driver (a device): called members only.
package com.melsatra.onecamera.render;

/** How the driver renders the stream; the SDK asks only for direct decoding. */
public class RenderMode {

    private RenderMode() {
    }

    public static RenderMode directDecoding() {
        return new RenderMode();
    }
}
