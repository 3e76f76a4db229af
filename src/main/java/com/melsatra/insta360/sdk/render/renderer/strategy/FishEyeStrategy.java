/*
 * Sets the fish-eye defaults: normal FOV fixed at 100, VR FOV 108 within 75 to 140, camera
 * distance 650 within 650 to 1588 in normal mode and fixed at 375 in VR, and X angle 0. Each
 * constructor overrides a default only when its argument lies inside the range that initParams
 * set.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

/**
 *  鱼眼视觉效果定义
 */
public class FishEyeStrategy extends BaseRenderEffectStrategy {

    @Override
    protected void initParams() {
        mNormalFov = 100;
        mNormalMinFov = 100;
        mNormalMaxFov = 100;

        mVRFov = 108;
        mVRMinFov = 75;
        mVRMaxFov = 140;

        // 默认相机距离
        mNormalDistance = 650;
        mNormalMinDistance = 650;
        mNormalMaxDistance = 1588;

        mVRDistance = 375;
        mVRMinDistance = 375;
        mVRMaxDistance = 375;

        mDegreeX = 0;
        mMinDegreeX = -90;
        mMaxDegreeX = 90;

    }

    public FishEyeStrategy() {

    }

    public FishEyeStrategy(double normalFov, double normalDistance) {
        // initParams has already run through the base constructor, so these bounds are set.
        // Because the normal FOV range is 100 to 100, any other value is ignored. Example: (120,
        // 800) keeps the FOV at 100 and sets the distance to 800.
        if (normalFov >= mNormalMinFov && normalFov <= mNormalMaxFov) {
            mNormalFov = normalFov;
        }
        if (normalDistance >= mNormalMinDistance && normalDistance <= mNormalMaxDistance) {
            mNormalDistance = normalDistance;
        }
    }

    public FishEyeStrategy(double normalFov, double normalDistance, double VRFov, double VRDistance) {
        if (normalFov >= mNormalMinFov && normalFov <= mNormalMaxFov) {
            mNormalFov = normalFov;
        }
        if (normalDistance >= mNormalMinDistance && normalDistance <= mNormalMaxDistance) {
            mNormalDistance = normalDistance;
        }
        if (VRFov >= mVRMinFov && VRFov <= mVRMaxFov) {
            mVRFov = VRFov;
        }
        // The VR distance range is 375 to 375, so only 375 is accepted.
        if (VRDistance >= mVRMinDistance && VRDistance <= mVRMaxDistance) {
            mVRDistance = VRDistance;
        }
    }

    public FishEyeStrategy(double normalFov, double normalDistance, double VRFov, double VRDistance, double degreeX) {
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

}
