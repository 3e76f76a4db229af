/*
 * Supplies the camera defaults and limits for a perspective view: normal field of view 95 within
 * 80–140, VR field of view 85 within 75–140, and every distance pinned to 0. The constructors keep
 * each caller value only when it falls within the matching min–max range, bounds included.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

public class PerspectiveStrategy extends BaseRenderEffectStrategy {

    public PerspectiveStrategy() {

    }

    @Override
    protected void initParams() {
        mNormalFov = 95f;
        mNormalMinFov = 80f;
        mNormalMaxFov = 140f;

        mVRFov = 85f;
        mVRMinFov = 75f;
        mVRMaxFov = 140f;

        // Every distance bound is 0, so a constructor distance argument takes effect only when it
        // is exactly 0.
        mNormalDistance = 0f;
        mNormalMinDistance = 0f;
        mNormalMaxDistance = 0f;

        mVRDistance = 0f;
        mVRMinDistance = 0;
        mVRMaxDistance = 0;

        mDegreeX = 0f;
        mMinDegreeX = -90f;
        mMaxDegreeX = 90f;
    }


    public PerspectiveStrategy(double normalFov, double normalDistance) {
        // For example, normalFov 120 is kept, while 60 is dropped and the default stays.
        if (normalFov >= mNormalMinFov && normalFov <= mNormalMaxFov)
            mNormalFov = normalFov;
        if (normalDistance >= mNormalMinDistance && normalDistance <= mNormalMaxDistance) {
            mNormalDistance = normalDistance;
        }
    }

    public PerspectiveStrategy(double normalFov, double normalDistance, double vrFov, double vrDistance) {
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
