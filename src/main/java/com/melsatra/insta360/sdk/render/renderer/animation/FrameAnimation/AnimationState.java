/*
 * Holds one camera keyframe: a field of view, a z distance, a view direction given either as two
 * axis angles or as an orientation quaternion, two optional per-layer quaternions, and the time at
 * which the keyframe sits. Instances sort in ascending order of time through compareTo. The switch
 * animation uses a null orientation to choose between interpolating the angles and interpolating
 * the quaternion. Only the time can change after construction.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

import java.io.Serializable;

import org.rajawali3d.math.Quaternion;

public class AnimationState implements Serializable, Comparable<AnimationState> {

    private double fov;
    private double zDistance;
    private double xAxisAngle;
    private double yAxisAngle;
    private double time;
    private Quaternion orientation;
    private Quaternion layer0Quaternion;
    private Quaternion layer1Quaternion;

    /**
     * Angle-based keyframe; the orientation and both layer quaternions stay null, which sends a
     * switch animation down its per-axis angle path.
     */
    public AnimationState(double fov, double zDistance, double xAxisAngle, double yAxisAngle, double time) {
        this.fov = fov;
        this.zDistance = zDistance;
        this.xAxisAngle = xAxisAngle;
        this.yAxisAngle = yAxisAngle;
        this.time = time;
    }

    /**
     * Quaternion-based keyframe; the angles stay 0 and the quaternion reference is stored as
     * given, so later changes to it by the caller show through.
     */
    public AnimationState(double fov, double zDistance, Quaternion orientation, double time) {
        this.fov = fov;
        this.zDistance = zDistance;
        this.orientation = orientation;
        this.time = time;
    }

    /**
     * Deep copy: each non-null quaternion is cloned so the copy and the source never share a
     * mutable Quaternion, while null quaternions stay null.
     */
    public AnimationState(AnimationState animationState) {
        fov = animationState.fov;
        zDistance = animationState.zDistance;
        xAxisAngle = animationState.xAxisAngle;
        yAxisAngle = animationState.yAxisAngle;
        if (animationState.orientation != null)
            orientation = animationState.orientation.clone();
        if (animationState.layer0Quaternion != null)
            layer0Quaternion = animationState.layer0Quaternion.clone();
        if (animationState.layer1Quaternion != null)
            layer1Quaternion = animationState.layer1Quaternion.clone();
        time = animationState.time;
    }

    public AnimationState(double fov, double zDistance, Quaternion orientation,
                          Quaternion layer0Quaternion,
                          Quaternion layer1Quaternion, double time) {
        this.fov = fov;
        this.zDistance = zDistance;
        this.orientation = orientation;
        this.layer0Quaternion = layer0Quaternion;
        this.layer1Quaternion = layer1Quaternion;
        this.time = time;
    }

    public double getFov() {
        return fov;
    }

    public Quaternion getLayer0Quaternion() {
        return layer0Quaternion;
    }

    public Quaternion getLayer1Quaternion() {
        return layer1Quaternion;
    }

    public Quaternion getOrientation() {
        return orientation;
    }

    public double getTime() {
        return time;
    }

    public double getXAxisAngle() {
        return xAxisAngle;
    }

    public double getYAxisAngle() {
        return yAxisAngle;
    }

    public double getZDistance() {
        return zDistance;
    }

    public void setTime(double time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "AnimationState{" +
                "mFov=" + fov +
                ", mZDistance=" + zDistance +
                ", mXAxisAngle=" + xAxisAngle +
                ", mYAxisAngle=" + yAxisAngle +
                ", mTime=" + time +
                ", mQuaternion=" + orientation +
                ", mLayer0Quaternion=" + layer0Quaternion +
                ", mLayer1Quaternion=" + layer1Quaternion +
                '}';
    }

    /**
     * Returns a new instance through the copying constructor, so the quaternions are cloned rather
     * than shared.
     */
    @Override
    public AnimationState clone() {
        return new AnimationState(this);
    }

    /**
     * Orders by time ascending. With this at 0.2 and the other at 0.5 the result is -1, so this
     * sorts first; equal times give 0.
     */
    @Override
    public int compareTo(AnimationState animationState) {
        double time = animationState.time;
        if (time > this.time) {
            return -1;
        } else if (time < this.time) {
            return 1;
        } else {
            return 0;
        }
    }

}
