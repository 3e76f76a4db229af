package com.melsatra.insta360.sdk.render.util;

/**
 * Orthographic cameras for the planar models; the model's own camera, not shared through
 * CameraRegistry.
 */
public class CameraFactory {

    /**
     * A camera that shows a width by height area of the plane.
     */
    public static k.a.i.b createCamera(String tag, int width, int height) {
        k.a.i.b camera = new k.a.i.b();
        camera.y(width, height);
        return camera;
    }

    /**
     * A camera that shows a part of a sphere of the given radius unrolled onto the plane: the
     * area is the arc lengths of lonAngle and latAngle (degrees). Where the part starts
     * (startAngle) is up to the model's texture coordinates, not the camera.
     */
    public static k.a.i.b createCameraWithAngles(String tag, double radius, double startAngle, double lonAngle, double latAngle) {
        k.a.i.b camera = new k.a.i.b();
        camera.y(radius * Math.toRadians(lonAngle), radius * Math.toRadians(latAngle));
        return camera;
    }
}
