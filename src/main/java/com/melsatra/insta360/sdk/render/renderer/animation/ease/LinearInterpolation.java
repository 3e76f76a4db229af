/*
 * An identity easing curve: each progress value is returned unchanged, so an animation runs at
 * constant speed.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class LinearInterpolation implements Interpolator, Serializable {

    public LinearInterpolation() {
    }

    @Override
    public float getInterpolation(float input) {
        return input;
    }
}
