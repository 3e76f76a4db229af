/*
 * Holds the settings for a capture-style export: view fov and distance, play and animation states,
 * background music, the time ranges to capture, frame rate, and gyro stabiliser, directional and
 * RSC flags. The input, output, size and crop fields come from BaseRequest. All values are plain
 * fields with getters and setters, and none are checked.
 */
package com.melsatra.insta360.export.services;

import com.melsatra.insta360.playstate.PlayState;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;

import java.io.Serializable;
import java.util.List;

public class CaptureRequest extends BaseRequest {

    private double                 mDistance;
    private double                 mFov;
    private List<PlayState>        mPlayStates;
    /**
     * No background music by default: empty url, zero offset and zero weight.
     */
    private String                 mBgmUrl             = "";
    private long                   mBgmOffset          = 0;
    private float                  mBgmWeight          = 0;
    private List<CaptureItem>      mCaptureItems;
    /**
     * Used as 30 unless setFrameRate is called.
     */
    private double                 mFrameRate          = 30;
    private List<AnimationState> mAnimationStates;
    private boolean                mApplyGyroStabilizer;
    private boolean mDirectionalEnale;
    private boolean mRSCEnabled;

    /**
     * Sets only the type; the lists stay null until their setters are called.
     */
    public CaptureRequest(int type) {
        mType = type;
    }

    public List<AnimationState> getAnimationStates() {
        return mAnimationStates;
    }

    public long getBgmOffset() {
        return mBgmOffset;
    }

    public String getBgmUrl() {
        return mBgmUrl;
    }

    public float getBgmWeight() {
        return mBgmWeight;
    }

    public List<CaptureItem> getCaptureItems() {
        return mCaptureItems;
    }

    public double getDistance() {
        return mDistance;
    }

    public double getFov() {
        return mFov;
    }

    public double getFrameRate() {
        return mFrameRate;
    }

    public List<PlayState> getPlayStates() {
        return mPlayStates;
    }
    public boolean getRSCEnabled(){
        return mRSCEnabled;
    }

    public int getType() {
        return mType;
    }

    public boolean isApplyGyroStabilizer() {
        return mApplyGyroStabilizer;
    }

    public boolean isDirectionalEnale() {
        return mDirectionalEnale;
    }

    public void setAnimationStates(
            List<AnimationState> animations) {
        this.mAnimationStates = animations;
    }

    public void setApplyGyroStabilizer(boolean applyGyroStabilizer) {
        this.mApplyGyroStabilizer = applyGyroStabilizer;
    }

    public void setBgmOffset(long bgmOffset) {
        mBgmOffset = bgmOffset;
    }

    public void setBgmUrl(String bgmUrl) {
        this.mBgmUrl = bgmUrl;
    }

    public void setBgmWeight(float bgmWeight) {
        mBgmWeight = bgmWeight;
    }

    public void setCaptureItems(List<CaptureItem> captureItems) {
        this.mCaptureItems = captureItems;
    }

    public void setDirectionalEnale(boolean directionalEnale) {
        this.mDirectionalEnale = directionalEnale;
    }

    public void setDistance(double distance) {
        this.mDistance = distance;
    }

    public void setFov(double fov) {
        this.mFov = fov;
    }

    public void setFrameRate(double frameRate) {
        mFrameRate = frameRate;
    }

    public void setPlayStates(List<PlayState> playStates) {
        this.mPlayStates = playStates;
    }

    public void setRSCEnabled(boolean rscEnable) {
        this.mRSCEnabled = rscEnable;
    }

    public void setType(int type) {
        this.mType = type;
    }

    @Override
    public String toString() {
        // Covers only part of the state: fov, distance, frame rate, play states and the
        // directional and RSC flags are not included.
        return "CaptureRequest{" +
        		"mApplyGyroStabilizer=" + mApplyGyroStabilizer +
                "mInput=" + mInput +
                ", mOutput=" + mOutput +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                "\n, mCropRect=" + mCropRect +
                ", mBgmUrl=" + mBgmUrl +
                ", mBgmOffset=" + mBgmOffset +
                ", mBgmWeight=" + mBgmWeight +
                "\n, mCaptureItems=" + mCaptureItems +
                "\n, mAnimationStates=" + mAnimationStates +
                "\n}";
    }

    /**
     * One time range to capture. The defaults cover the whole input at normal speed with OST on:
     * startTime 0, endTime Long.MAX_VALUE as an open end, and playbackSpeed 1.
     */
    public static class CaptureItem implements Serializable {

        /**
         * A fixed serialVersionUID keeps serialized items readable as long as the fields stay
         * compatible.
         */
        private static final long serialVersionUID = -4210829136154186634L;

        public long   startTime     = 0;
        public long   endTime       = Long.MAX_VALUE;
        public double playbackSpeed = 1;
        public boolean enableOST = true;

        @Override
        public String toString() {
            return "CaptureItem{" +
                    "startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", playbackSpeed=" + playbackSpeed +
                    ", enableOST=" + enableOST +
                    '}';
        }
    }
}
