/*
 * Animates the camera and transformable3D from their current values to the preset of one render
 * effect strategy, chosen by strategyIndex. The start values are read on the first in-range frame
 * in initAnimation, not at construction. Each frame then writes the interpolated fov, z distance
 * and orientation back. The camera and transformable3D are transient and must be set before that
 * first frame.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

import android.view.animation.DecelerateInterpolator;

import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;

import k.a.a;

public class FrameStrategySwitchAnimation extends FrameAnimation {

    private FramePropertyAnimation fovAnimation;
    private FramePropertyAnimation zDistanceAnimation;
    private FrameQuaternionAnimation quaternionAnimation;

    private transient a transformable3D;
    private transient k.a.i.a camera;

    private IRenderEffectStrategy strategy;
    private int strategyIndex;

    public FrameStrategySwitchAnimation(IRenderEffectStrategy strategy, int strategyIndex,
                                        double intervalStart, double intervalEnd) {
        super(intervalStart, intervalEnd);
        this.strategy = strategy;
        this.strategyIndex = strategyIndex;
    }

    public FrameStrategySwitchAnimation(a transformable3D, k.a.i.a camera,
                                        IRenderEffectStrategy strategy, int strategyIndex,
                                        double intervalStart, double intervalEnd) {
        super(intervalStart, intervalEnd);
        this.strategy = strategy;
        this.strategyIndex = strategyIndex;
        this.transformable3D = transformable3D;
        this.camera = camera;
    }

    @Override
    public void applyTransformation(double factor) {
        fovAnimation.applyTransformation(factor);
        zDistanceAnimation.applyTransformation(factor);
        quaternionAnimation.applyTransformation(factor);

        camera.q(fovAnimation.getCurrentValue());
        camera.setZ(zDistanceAnimation.getCurrentValue());
        transformable3D.setOrientation(quaternionAnimation.getCurrentQuaternion());
    }

    @Override
    public void initAnimation() {
        // Targets come from the strategy at strategyIndex, and start values come from camera.j,
        // camera.getZ and the current orientation; each child covers [0, 1] of the local factor.
        fovAnimation = new FramePropertyAnimation(strategy.getFov(strategyIndex), camera.j());
        zDistanceAnimation = new FramePropertyAnimation(strategy.getCameraDistance(strategyIndex), camera.getZ());
        quaternionAnimation = new FrameQuaternionAnimation(strategy.changeDefaultOrientation(transformable3D.getOrientation()), transformable3D.getOrientation());

        // update calls initAnimation before reading the interpolator, so this decelerating curve
        // already shapes the first frame and replaces any interpolator set earlier.
        setInterpolator(new DecelerateInterpolator());
    }

    public void setCamera(k.a.i.a camera) {
        this.camera = camera;
    }

    public void setTransformable3D(a transformable3D) {
        this.transformable3D = transformable3D;
    }
}
