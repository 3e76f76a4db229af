/*
 * Supplies the camera defaults and limits for one render effect: a normal field of view fixed at
 * 100, a normal distance of 1150 that may range from 650 to 1588, a VR field of view of 85 within
 * 75–140, and a VR distance fixed at 375. Each constructor compares a caller value with the
 * matching min and max fields, bounds included, and keeps it only inside that range; otherwise the
 * field keeps its prior value and no error is raised.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

public class MagicBallStrategy extends BaseRenderEffectStrategy {

    public MagicBallStrategy() {

    }

    @Override
    protected void initParams() {
        // Min and max are both 100, so any normalFov other than 100 passed to a constructor is
        // ignored.
        mNormalFov = 100f;
        mNormalMinFov = 100f;
        mNormalMaxFov = 100f;

        mVRFov = 85f;
        mVRMinFov = 75f;
        mVRMaxFov = 140f;

        mNormalDistance = 1150f;
        mNormalMinDistance = 650f;
        mNormalMaxDistance = 1588f;

        mVRDistance = 375f;
        mVRMinDistance = 375;
        mVRMaxDistance = 375;

        mDegreeX = 0f;
        mMinDegreeX = -90f;
        mMaxDegreeX = 90f;
    }

    public MagicBallStrategy(double normalDistance) {
        // For example, 700 is kept, while 500 or 1600 leaves mNormalDistance unchanged.
        if (normalDistance >= mNormalMinDistance && normalDistance <= mNormalMaxDistance) {
            mNormalDistance = normalDistance;
        }
    }

    public MagicBallStrategy(double normalFov, double normalDistance) {
        if (normalFov >= mNormalMinFov && normalFov <= mNormalMaxFov)
            mNormalFov = normalFov;
        if (normalDistance >= mNormalMinDistance && normalDistance <= mNormalMaxDistance) {
            mNormalDistance = normalDistance;
        }
    }

    public MagicBallStrategy(double normalFov, double normalDistance, double vrFov, double vrDistance) {
        if (normalFov >= mNormalMinFov && normalFov <= mNormalMaxFov)
            mNormalFov = normalFov;
        if (normalDistance >= mNormalMinDistance && normalDistance <= mNormalMaxDistance) {
            mNormalDistance = normalDistance;
        }
        if (vrFov >= mVRMinFov && vrFov <= mVRMaxFov)
            mVRFov = vrFov;
        if (vrDistance >= mVRMinDistance && vrDistance <= mVRMaxDistance) {
            mVRDistance = vrDistance;
        }
    }
}
