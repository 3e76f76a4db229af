/*
 * Holds the camera setup for one viewing effect: field of view and camera distance, each with
 * separate normal and VR values and ranges, plus X and Y angles. The constructor calls initParams,
 * so a subclass's defaults and ranges are set before the subclass constructor body runs and can
 * check its arguments against them. Every setter keeps the old value when the new one is out of
 * range. changeDefaultOrientation combines the stored angles with a supplied quaternion.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import java.io.Serializable;

import org.rajawali3d.math.Quaternion;

/**
 *  定义渲染属性、范围的基础类
 */
public abstract class BaseRenderEffectStrategy implements IRenderEffectStrategy, Serializable {

    private static final long serialVersionUID = 7479048298019459433L;

    public BaseRenderEffectStrategy() {
        initParams();
    }

    protected abstract void initParams();

    protected double mNormalFov;
    protected double mNormalMinFov;
    protected double mNormalMaxFov;

    protected double mVRFov;
    protected double mVRMinFov;
    protected double mVRMaxFov;

    protected double mNormalDistance;
    protected double mNormalMinDistance;
    protected double mNormalMaxDistance;

    protected double mVRDistance;
    protected double mVRMinDistance;
    protected double mVRMaxDistance;

    /**
     * The X angle is in degrees and limited to -90 to 90 unless initParams changes the bounds.
     */
    protected double mMinDegreeX = -90;
    protected double mDegreeX;
    protected double mMaxDegreeX = 90;

    /**
     * Y has no bounds by default, so setDegreeY accepts any value except NaN, which fails both
     * comparisons.
     */
    protected double mMinDegreeY = Double.NEGATIVE_INFINITY;
    protected double mMaxDegreeY = Double.POSITIVE_INFINITY;
    /**
     * Double.MAX_VALUE marks Y as unset, in which case changeDefaultOrientation keeps the
     * quaternion's own angle instead of this one.
     */
    protected double mDegreeY = Double.MAX_VALUE;


    public double getFov(int screenType) {
        // Screen type 0, the value of BaseScreen.TYPE_NORMAL, selects the normal value; any other
        // type, not just 1, selects the VR value.
        return screenType == 0 ? mNormalFov : mVRFov;
    }

    public double getMinFov(int screenType) {
        return screenType == 0 ? mNormalMinFov : mVRMinFov;
    }

    public double getMaxFov(int screenType) {
        return screenType == 0 ? mNormalMaxFov : mVRMaxFov;
    }

    public void setFov(int screenType, double fov) {
        if (screenType == 0) {
            // Out-of-range values are dropped rather than clamped: with a VR range of 75 to 140,
            // setFov(1, 150) leaves the VR FOV unchanged.
            if (fov >= mNormalMinFov && fov <= mNormalMaxFov) {
                mNormalFov = fov;
            }
        } else {
            if (fov >= mVRMinFov && fov <= mVRMaxFov) {
                mVRFov = fov;
            }
        }

    }

    public double getCameraDistance(int screenType) {
        return screenType == 0 ? mNormalDistance : mVRDistance;
    }

    public double getMinCameraDistance(int screenType) {
        return screenType == 0 ? mNormalMinDistance : mVRMinDistance;
    }

    public double getMaxCameraDistance(int screenType) {
        return screenType == 0 ? mNormalMaxDistance : mVRMaxDistance;
    }

    public void setCameraDistance(int screenType, double distance) {
        if (screenType == 0) {
            if (distance >= mNormalMinDistance && distance <= mNormalMaxDistance) {
                mNormalDistance = distance;
            }
        } else {
            if (distance >= mVRMinDistance && distance <= mVRMaxDistance) {
                mVRDistance = distance;
            }
        }
    }

    public double getDegreeY() {
        return mDegreeY;
    }
    public void setDegreeY(double degreeY) {
        if (degreeY >= mMinDegreeY && degreeY <= mMaxDegreeY) {
            mDegreeY = degreeY;
        }
    }

    public double getMinDegreeY() {
        return mMinDegreeY;
    }
    public double getMaxDegreeY() {
        return mMaxDegreeY;
    }

    public double getDegreeX() {
        return mDegreeX;
    }
    public void setDegreeX(double degreeX) {
        if (degreeX >= mMinDegreeX && degreeX <= mMaxDegreeX) {
            mDegreeX = degreeX;
        }
    }

    public double getMinDegreeX() {
        return mMinDegreeX;
    }
    public double getMaxDegreeX() {
        return mMaxDegreeX;
    }


    public Quaternion changeDefaultOrientation(Quaternion defaultUpOrient) {
        double z, y, x;
        // The Euler angles come back in radians, so the degree fields are converted before they
        // are combined.
        double[] euler = QuaternionUtils.quaternion2euler(defaultUpOrient);  // 欧拉角，弧度
        // Example: degreeX of -90 gives z = -pi/2. The second Euler value is always kept, and the
        // first is replaced only when Y has been set.
        z = Math.toRadians(getDegreeX());
        x = euler[1];
        y = mDegreeY == Double.MAX_VALUE ? euler[0] : Math.toRadians(mDegreeY);
        return QuaternionUtils.angleQuaternion(z, y, x);
    }


    @Override
    public String toString() {
        // Lists the FOV, distance and X-angle fields only; the Y angle and its bounds do not
        // appear.
        return getClass().getSimpleName() + "{" +
                "mNormalFov=" + mNormalFov +
                ", mNormalMinFov=" + mNormalMinFov +
                ", mNormalMaxFov=" + mNormalMaxFov +
                ", mVRFov=" + mVRFov +
                ", mVRMinFov=" + mVRMinFov +
                ", mVRMaxFov=" + mVRMaxFov +
                ", mNormalDistance=" + mNormalDistance +
                ", mNormalMinDistance=" + mNormalMinDistance +
                ", mNormalMaxDistance=" + mNormalMaxDistance +
                ", mVRDistance=" + mVRDistance +
                ", mVRMinDistance=" + mVRMinDistance +
                ", mVRMaxDistance=" + mVRMaxDistance +
                ", mDegreeX=" + mDegreeX +
                ", mMinDegreeX=" + mMinDegreeX +
                ", mMaxDegreeX=" + mMaxDegreeX +
                '}';
    }
}
