/*
 * Base for frame animations that each own a slice of the animator's 0 to 1 progress. update maps
 * the global factor into the slice and ignores factors outside it. It runs initAnimation once on
 * the first factor inside, then passes the interpolated local factor to the subclass's
 * applyTransformation.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

import android.view.animation.Interpolator;

import com.melsatra.insta360.sdk.render.renderer.animation.ease.LinearInterpolation;

import java.io.Serializable;

public abstract class FrameAnimation implements IFrameAnimation, Serializable {

    protected boolean initialized;
    protected double intervalStart;
    protected double intervalEnd;

    protected Interpolator interpolator = new LinearInterpolation();

    public FrameAnimation(double intervalStart, double intervalEnd) {
        this.intervalStart = intervalStart;
        this.intervalEnd = intervalEnd;
    }

    @Override
    public double[] getAnimationInterval() {
        return new double[]{intervalStart, intervalEnd};
    }

    @Override
    public Interpolator getInterpolator() {
        return interpolator;
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * Example: with the interval [0.2, 0.6], a factor of 0.4 gives 0.5, and a factor of 0.7 gives
     * -1, which isVaildData rejects.
     */
    @Override
    public double transformInterpolator(double factor) {
        double[] interval = getAnimationInterval();
        double startTime = interval[0];
        double endTime = interval[1];

        if (!(factor >= startTime && factor <= endTime)) {
            return -1f;
        } else {
            double playScale = (endTime - startTime);
            double factorTime = factor - startTime;
            return (factorTime) / playScale;
        }
    }

    @Override
    public void update(double factor) {
        double inputFactor = transformInterpolator(factor);
        if (isVaildData((float) inputFactor)) {
            // Deferred to the first in-range frame so subclasses can read the live camera or
            // object state at that moment rather than at construction.
            if (!initialized) {
                initialized = true;
                initAnimation();
            }
            // The interpolator sees the local factor, so its easing spans only this slice.
            applyTransformation(interpolator.getInterpolation((float) inputFactor));
        }
    }

    public abstract void initAnimation();

    public boolean isVaildData(double f) {
        if (f >= 0 && f <= 1) {
            return true;
        }
        return false;
    }

}
