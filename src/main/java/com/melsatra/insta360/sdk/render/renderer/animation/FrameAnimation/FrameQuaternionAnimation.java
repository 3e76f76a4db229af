/*
 * Spherically interpolates between two orientations, giving fromQuaternion at factor 0 and
 * toQuaternion at factor 1; the constructor takes the target first.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

import org.rajawali3d.math.Quaternion;

public class FrameQuaternionAnimation extends FrameAnimation {

    private Quaternion toQuaternion;

    private Quaternion fromQuaternion;

    private Quaternion currentQuaternion;

    public FrameQuaternionAnimation(Quaternion toQuaternion, Quaternion fromQuaternion) {
        this(toQuaternion, fromQuaternion, 0, 1.0);
    }

    public FrameQuaternionAnimation(Quaternion toQuaternion, Quaternion fromQuaternion,
                                    double intervalStart, double intervalEnd) {
        super(intervalStart, intervalEnd);
        this.fromQuaternion = fromQuaternion;
        this.toQuaternion = toQuaternion;
    }

    @Override
    public void applyTransformation(double factor) {
        // A new Quaternion is built each frame, so a value already handed out through
        // getCurrentQuaternion is not overwritten by later frames; normalizing keeps it a unit
        // rotation.
        currentQuaternion = new Quaternion().slerp(fromQuaternion, toQuaternion, factor);
        currentQuaternion.normalize();
    }

    @Override
    public void initAnimation() {

    }

    public Quaternion getCurrentQuaternion() {
        return currentQuaternion;
    }
}
