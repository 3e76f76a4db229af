package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

import android.view.animation.Interpolator;

/**
 * A part of an Animator's run: it acts only within its interval of the animator's progress
 * (0..1), which it maps to its own 0..1 before the interpolator.
 */
public interface IFrameAnimation {

    double[] getAnimationInterval();

    Interpolator getInterpolator();

    void setInterpolator(Interpolator interpolator);

    double transformInterpolator(double factor);

    void update(double factor);

    void applyTransformation(double factor);
}
