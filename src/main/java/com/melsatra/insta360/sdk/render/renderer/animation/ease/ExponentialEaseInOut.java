/*
 * Maps a 0 to 1 fraction onto an exponential ease-in-out curve built from two mirrored powers of
 * two that meet at 0.5.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class ExponentialEaseInOut implements Interpolator, Serializable {

    public ExponentialEaseInOut() {
    }

    @Override
    public float getInterpolation(float input) {

        // The formulas only approach the ends, so exact 0 and 1 are returned as given; at 0 the
        // first branch would give 0.5*2^-10, about 0.0005, not 0.
        if(input == 0 || input == 1) return input;
        else if(input < 0.5) return (float) (0.5 * Math.pow(2, 20 * input - 10));
        else return (float) (0.5 * (-1 * Math.pow(2, -20 * input + 10) + 2));
    }

}
