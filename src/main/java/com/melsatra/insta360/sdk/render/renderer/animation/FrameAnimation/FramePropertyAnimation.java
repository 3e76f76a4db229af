/*
 * Interpolates one number linearly: the second constructor argument is produced at factor 0 and
 * the first at factor 1.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

public class FramePropertyAnimation extends FrameAnimation {

    private double fromValue;
    private double toValue;
    private double delta;
    private double currentValue;

    public FramePropertyAnimation(double fromValue, double toValue) {
        // Covers the whole [0, 1] range, which suits a caller that passes in an already-local
        // factor.
        this(fromValue, toValue, 0, 1.0);
    }

    public FramePropertyAnimation(double fromValue, double toValue,
                                  double intervalStart, double intervalEnd) {
        super(intervalStart, intervalEnd);
        this.fromValue = fromValue;
        this.toValue = toValue;
        // Example: arguments (90, 60) give a delta of 30, so factor 0 yields 60, 0.5 yields 75 and
        // 1 yields 90.
        delta = fromValue - toValue;
    }

    @Override
    public void applyTransformation(double factor) {
        currentValue = toValue + delta * factor;
    }

    @Override
    public void initAnimation() {

    }

    public double getCurrentValue() {
        return currentValue;
    }
}
