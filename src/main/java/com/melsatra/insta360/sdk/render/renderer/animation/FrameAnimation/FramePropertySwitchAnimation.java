/*
 * Moves the camera and a transformable object from one keyframe to the next across the interval
 * between the two keyframe times. On the first in-range frame it builds child animations for fov,
 * z distance and either the two axis angles or the orientation quaternion. Each frame then feeds
 * them the local factor and writes the results to transformable3D and the camera. The camera and
 * transformable3D are transient and must be supplied, through the second constructor or the
 * setters, before the first in-range frame.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

import android.util.Log;

import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import k.a.a;

/**
 * 用来将相机从一个视角变换到另一个视角
 */
public class FramePropertySwitchAnimation extends FrameAnimation {

    private FramePropertyAnimation fovAnimation;
    private FramePropertyAnimation zDistanceAnimation;
    private FramePropertyAnimation xAxisAnimation;
    private FramePropertyAnimation yAxisAnimation;

    private FrameQuaternionAnimation quaternionAnimation;

    private transient a transformable3D;
    private transient k.a.i.a camera;

    private AnimationState toState;
    private AnimationState fromState;

    /**
     * The interval runs from the from-keyframe time to the to-keyframe time; if the from time is
     * greater, no factor falls inside and the animation never runs.
     */
    public FramePropertySwitchAnimation(AnimationState fromState, AnimationState toState) {
        super(fromState.getTime(), toState.getTime());
        this.toState = toState;
        this.fromState = fromState;
        Log.i("yyyy", toString() + "");
    }

    public FramePropertySwitchAnimation(a transformable3D, k.a.i.a camera,
                                        AnimationState fromState, AnimationState toState) {
        super(fromState.getTime(), toState.getTime());
        this.transformable3D = transformable3D;
        this.camera = camera;
        this.toState = toState;
        this.fromState = fromState;
    }

    @Override
    public void applyTransformation(double factor) {
        fovAnimation.applyTransformation(factor);
        zDistanceAnimation.applyTransformation(factor);

        // A non-null quaternion child means the to-keyframe carried an orientation. Otherwise the
        // orientation is rebuilt from the two angles, converted from degrees to radians, with 0 as
        // the third argument.
        if (quaternionAnimation != null) {
            quaternionAnimation.applyTransformation(factor);
            transformable3D.setOrientation(quaternionAnimation.getCurrentQuaternion());
        } else {
            xAxisAnimation.applyTransformation(factor);
            yAxisAnimation.applyTransformation(factor);
            transformable3D.setOrientation(QuaternionUtils.angleQuaternion(
                    Math.toRadians(xAxisAnimation.getCurrentValue()),
                    Math.toRadians(yAxisAnimation.getCurrentValue()), 0));
        }

        camera.q(fovAnimation.getCurrentValue());
        camera.setZ(zDistanceAnimation.getCurrentValue());
    }

    @Override
    public void initAnimation() {
        // Children use the default [0, 1] interval and take the to-value first, so factor 0 gives
        // the from-keyframe and factor 1 gives the to-keyframe.
        if (toState.getOrientation() == null) {
            fovAnimation = new FramePropertyAnimation(toState.getFov(), fromState.getFov());
            zDistanceAnimation = new FramePropertyAnimation(toState.getZDistance(), fromState.getZDistance());
            xAxisAnimation = new FramePropertyAnimation(toState.getXAxisAngle(), fromState.getXAxisAngle());
            yAxisAnimation = new FramePropertyAnimation(toState.getYAxisAngle(), fromState.getYAxisAngle());
        } else {
            fovAnimation = new FramePropertyAnimation(toState.getFov(), fromState.getFov());
            zDistanceAnimation = new FramePropertyAnimation(toState.getZDistance(), fromState.getZDistance());
            quaternionAnimation = new FrameQuaternionAnimation(toState.getOrientation(), fromState.getOrientation());
        }
    }

    public void setCamera(k.a.i.a camera) {
        this.camera = camera;
    }

    public void setTransformable3D(a transformable3D) {
        this.transformable3D = transformable3D;
    }

    @Override
    public String toString() {
        return "FramePropertySwitchAnimation{" +
                "mToAnimationState=" + toState +
                ", mFromAnimationState=" + fromState +
                '}';
    }

}
