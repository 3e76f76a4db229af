/*
 * Rotates transformable3D about a fixed axis by startAngle plus factor times angleDelta, applied
 * as a step per frame rather than as an absolute orientation. Each frame, the step since the
 * previous frame is composed onto the object's current orientation, so rotations made by other
 * code between frames are kept.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

import k.a.a;
import org.rajawali3d.math.vector.Vector3;

public class FrameRotateAnimation extends FrameAnimation {

    protected final Vector3 axis;
    protected final org.rajawali3d.math.Quaternion rotation;
    protected double startAngle;
    protected double currentAngle;
    protected double angleDelta;
    protected double lastAngle;
    private transient a transformable3D;

    public FrameRotateAnimation(Vector3.Axis axis, double angleDelta, double timeStart, double timeEnd) {
        this(axis, 0f, angleDelta, timeStart, timeEnd);
    }

    public FrameRotateAnimation(Vector3.Axis axis, double startAngle, double angleDelta, double timeStart, double timeEnd) {
        this(Vector3.getAxisVector(axis), startAngle, angleDelta, timeStart, timeEnd);
    }

    public FrameRotateAnimation(Vector3 axis, double angleDelta, double timeStart, double timeEnd) {
        this(axis, 0f, angleDelta, timeStart, timeEnd);
    }

    public FrameRotateAnimation(Vector3 axis, double startAngle, double angleDelta, double timeStart, double timeEnd) {
        this(axis, timeStart, timeEnd);
        this.startAngle = startAngle;
        this.angleDelta = angleDelta;
        // Because lastAngle starts at startAngle, startAngle itself is never applied as a
        // rotation; only the change from it is.
        lastAngle = startAngle;
    }

    protected FrameRotateAnimation(Vector3 axis, double timeStart, double timeEnd) {
        super(timeStart, timeEnd);
        this.axis = axis;
        rotation = new org.rajawali3d.math.Quaternion();
    }

    @Override
    public void applyTransformation(double factor) {
        // Example: with startAngle 0 and angleDelta 90, factor 0.5 rotates by 45, then factor 1
        // rotates by a further 45.
        currentAngle = startAngle + factor * angleDelta;
        rotation.fromAngleAxis(axis, currentAngle - lastAngle);
        if (transformable3D != null) {
            // The step is the left operand of the product with the current orientation, and the
            // same reused quaternion is then passed to setOrientation.
            rotation.multiply(transformable3D.getOrientation());
            transformable3D.setOrientation(rotation);
        }
        // Updated even when no target is set, so later frames still rotate only by their own step.
        lastAngle = currentAngle;
    }

    @Override
    public void initAnimation() {

    }

    public void setTransformable3D(a transformable3D) {
        this.transformable3D = transformable3D;
    }
}
