/*
 * Sets the little-planet defaults: normal FOV 148 within 100 to 148, VR FOV 140 within 90 to 140,
 * camera distance 750 within 650 to 750 in both modes, and X angle -90, which is its lower bound.
 * Constructors with more arguments override more of these values, each only when inside its range,
 * and the six-argument form also sets the Y angle.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

/**
 *  小行星视觉效果定义
 */
public class LittleStarStrategy extends BaseRenderEffectStrategy {

    @Override
    protected void initParams() {

        // Fov
        mNormalFov = 148;
        mNormalMinFov = 100;
        mNormalMaxFov = 148;

        mVRFov = 140;
        mVRMinFov = 90;
        mVRMaxFov = 140;

        // 默认相机距离
        mNormalDistance = 750f;
        // These float literals are widened to double; 650f and 750f are exact, so nothing is lost.
        mNormalMinDistance = 650f;
        mNormalMaxDistance = 750f;

        mVRDistance = 750f;
        mVRMinDistance = 650f;
        mVRMaxDistance = 750f;

        // X
        mDegreeX = -90;
        // With degreeX at -90, changeDefaultOrientation starts from z = -pi/2 unless a constructor
        // or setDegreeX changes it.
        mMinDegreeX = -90;
        mMaxDegreeX = 90;

    }

    public LittleStarStrategy() {

    }

    public LittleStarStrategy(double normalFov) {
        // Example: 120 lies within 100 to 148 and is kept; 160 is outside the range, so the FOV
        // stays at 148.
        if (normalFov >= mNormalMinFov && normalFov <= mNormalMaxFov) {
            mNormalFov = normalFov;
        }
    }

    public LittleStarStrategy(double normalFov, double normalDistance) {
        if (normalFov >= mNormalMinFov && normalFov <= mNormalMaxFov) {
            mNormalFov = normalFov;
        }
        if (normalDistance >= mNormalMinDistance && normalDistance <= mNormalMaxDistance) {
            mNormalDistance = normalDistance;
        }
    }

    public LittleStarStrategy(double normalFov, double normalDistance, double VRFov, double VRDistance) {
        if (normalFov >= mNormalMinFov && normalFov <= mNormalMaxFov) {
            mNormalFov = normalFov;
        }
        if (normalDistance >= mNormalMinDistance && normalDistance <= mNormalMaxDistance) {
            mNormalDistance = normalDistance;
        }
        if (VRFov >= mVRMinFov && VRFov <= mVRMaxFov) {
            mVRFov = VRFov;
        }
        if (VRDistance >= mVRMinDistance && VRDistance <= mVRMaxDistance) {
            mVRDistance = VRDistance;
        }
    }

    public LittleStarStrategy(double normalFov, double normalDistance, double VRFov, double VRDistance, double degreeX) {
        if (normalFov >= mNormalMinFov && normalFov <= mNormalMaxFov) {
            mNormalFov = normalFov;
        }
        if (normalDistance >= mNormalMinDistance && normalDistance <= mNormalMaxDistance) {
            mNormalDistance = normalDistance;
        }
        if (VRFov >= mVRMinFov && VRFov <= mVRMaxFov) {
            mVRFov = VRFov;
        }
        if (VRDistance >= mVRMinDistance && VRDistance <= mVRMaxDistance) {
            mVRDistance = VRDistance;
        }
        if (degreeX >= mMinDegreeX && degreeX <= mMaxDegreeX) {
            mDegreeX = degreeX;
        }
    }

    public LittleStarStrategy(double normalFov, double normalDistance, double VRFov, double VRDistance, double degreeX, double degreeY) {
        if (normalFov >= mNormalMinFov && normalFov <= mNormalMaxFov) {
            mNormalFov = normalFov;
        }
        if (normalDistance >= mNormalMinDistance && normalDistance <= mNormalMaxDistance) {
            mNormalDistance = normalDistance;
        }
        if (VRFov >= mVRMinFov && VRFov <= mVRMaxFov) {
            mVRFov = VRFov;
        }
        if (VRDistance >= mVRMinDistance && VRDistance <= mVRMaxDistance) {
            mVRDistance = VRDistance;
        }
        if (degreeX >= mMinDegreeX && degreeX <= mMaxDegreeX) {
            mDegreeX = degreeX;
        }
        // Stored without a range check. The Y bounds are infinite, so this matches setDegreeY
        // except for NaN, and passing Double.MAX_VALUE keeps the source orientation's own Y angle.
        mDegreeY = degreeY;
    }
}
