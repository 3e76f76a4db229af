package com.melsatra.insta360.sdk.render.util;

import java.util.HashMap;
import java.util.Map;

/**
 * One perspective camera per tag (the renderer id), shared by the models drawn for that renderer.
 */
public class CameraRegistry {

    private static final Map<String, k.a.i.a> sCameras = new HashMap<>();

    /**
     * The camera is made on the first request for a tag; later requests get the same one.
     */
    public static synchronized k.a.i.a findCameraByTag(String tag) {
        k.a.i.a camera = sCameras.get(tag);
        if (camera == null) {
            camera = new k.a.i.a();
            sCameras.put(tag, camera);
        }
        return camera;
    }
}
