package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

import k.a.n.b;

public class FrameQuaternionAnimation extends FrameAnimation {

    private b toQuaternion;

    private b fromQuaternion;

    private b currentQuaternion;

    /**
     * Target comes first, matching FramePropertyAnimation's argument order.
     */
    public FrameQuaternionAnimation(b toQuaternion, b fromQuaternion) {
        this(toQuaternion, fromQuaternion, 0, 1.0);
    }

    public FrameQuaternionAnimation(b toQuaternion, b fromQuaternion,
                                    double intervalStart, double intervalEnd) {
        super(intervalStart, intervalEnd);
        this.fromQuaternion = fromQuaternion;
        this.toQuaternion = toQuaternion;
    }

    @Override
    public void applyTransformation(double factor) {
        // Replaced on every frame. getCurrentQuaternion returns null until the first
        // applyTransformation.
        currentQuaternion = b.E(fromQuaternion, toQuaternion, factor);
        currentQuaternion.z();
    }

    @Override
    public void initAnimation() {

    }

    public b getCurrentQuaternion() {
        return currentQuaternion;
    }
}
