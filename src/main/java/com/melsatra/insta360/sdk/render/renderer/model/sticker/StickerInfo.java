/*
 * Serializable record of one sticker's settings, taken from either a drawable resource id or an
 * image file path. Alongside the source it holds an angle, a rotation center, a rotation, an alpha
 * and a logo flag. Fields are set only by the constructors and read through getters.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import java.io.Serializable;

import org.rajawali3d.math.vector.Vector3;

public class StickerInfo implements Serializable {

    /**
     * Stays -1 in records built from a file path, the same value StickerFactory treats as no
     * resource.
     */
    private int mResid = -1;
    private int mAngle;
    private Vector3 mCenter;
    private int mRotation;
    private float mAlpha;
    /**
     * Left null by the resource constructor.
     */
    private String mFile;
    private boolean mIsLogoMode;

    public float getAlpha() {
        return mAlpha;
    }

    public int getAngle() {
        return mAngle;
    }

    public Vector3 getCenter() {
        return mCenter;
    }

    public String getFile() {
        return mFile;
    }

    public int getResid() {
        return mResid;
    }

    public int getRotation() {
        return mRotation;
    }

    public boolean isLogoMode() {
        return mIsLogoMode;
    }

    /**
     * Package-private, so records are built by code in this package such as
     * StickerFactory.createStickerInfo.
     */
    StickerInfo(String file, int angle, Vector3 center, int rotation, float alpha, boolean isLogoMode) {
        this.mFile = file;
        this.mAngle = angle;
        this.mCenter = center;
        this.mRotation = rotation;
        this.mAlpha = alpha;
        this.mIsLogoMode = isLogoMode;
    }

    @Override
    public String toString() {
        return "StickerInfo{" +
                ", mResid=" + mResid +
                ", mAngle=" + mAngle +
                ", mCenter=" + mCenter +
                ", mRotation=" + mRotation +
                ", mRotation=" + mRotation +
                ", mAlpha=" + mAlpha +
                ", mFile=" + mFile +
                ", mIsLogoMode=" + mIsLogoMode +
                '}';
    }

    /**
     * Resource variant; leaves mFile null.
     */
    StickerInfo(int resId, int angle, Vector3 center, int rotation, float alpha, boolean isLogoMode) {
        this.mResid = resId;
        this.mAngle = angle;
        this.mCenter = center;
        this.mRotation = rotation;
        this.mAlpha = alpha;
        this.mIsLogoMode = isLogoMode;
    }
}
