package com.melsatra.insta360.playstate;

/**
 * How the view looks at one moment: the camera's field of view and distance, and the view's
 * yaw, pitch and roll in radians.
 */
public class StatePoint {
    private final double fov;
    private final double distance;
    private final double yaw;
    private final double pitch;
    private final double roll;

    public StatePoint(double fov, double distance, double yaw, double pitch, double roll) {
        this.fov = fov;
        this.distance = distance;
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
    }

    public double getFov() {
        return fov;
    }

    public double getDistance() {
        return distance;
    }

    public double getYaw() {
        return yaw;
    }

    public double getPitch() {
        return pitch;
    }

    public double getRoll() {
        return roll;
    }
}
