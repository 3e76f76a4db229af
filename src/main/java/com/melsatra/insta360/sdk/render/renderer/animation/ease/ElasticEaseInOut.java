/*
 * Maps a 0 to 1 animation fraction onto an elastic ease-in-out curve. The first half is a sine
 * wave under a rising power of two. The second half mirrors it, settling at 1.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class ElasticEaseInOut implements Interpolator, Serializable {
    @Override
    public float getInterpolation(float input) {
        // Input is doubled per half: 0 gives 0, 0.5 gives 0.5, 1 gives about 1.
        if (input < 0.5) return (float) (0.5 * Math.sin(13 * Math.PI / 2 * (2 * input)) * Math.pow(2, 10 * (2 * input - 1)));
        else return (float) (0.5 * (Math.sin(-13 * Math.PI / 2 * (2 * input - 1 + 1)) * Math.pow(2, -10 * (2 * input - 1)) + 2));
    }
}
