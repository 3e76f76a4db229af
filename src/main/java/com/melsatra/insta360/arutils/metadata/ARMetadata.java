/*
 * Serializable record of one image's or video's metadata, as returned by the native calls in
 * ARMetadataRetriever and cached there. Fields are package-private, so the retriever can stamp
 * mFileLastModified directly after a successful lookup. Only the public setters and getters are
 * meant for other packages.
 */
package com.melsatra.insta360.arutils.metadata;

import java.io.Serializable;

class ARMetadata implements Serializable{
    private static final long serialVersionUID = -4941405884277131535L;
    String mProjectionType;
    String mStereoType;
    String mComment;
    String mOffset;

    String mModel;
    String mMake;
    String mCreateTime;

    long mDuration;
    double mFps;
    int mWidth;
    int mHeight;
    int mBitrate;

    /**
     * Last-modified time of the local file when this entry was cached, or -1 if no local file
     * existed. The retriever compares it to detect stale entries.
     */
    long mFileLastModified;

    /**
     * Zero means success. The retriever neither caches nor accepts as final any entry whose value
     * is non-zero.
     */
    int mError = 0;

    public ARMetadata() {
    }

    /**
     * Widens the stored int. ARMetadtaUtils casts it back to int.
     */
    public long getBitrate() {
        return mBitrate;
    }

    public String getComment() {
        return mComment;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public long getDuration() {
        return mDuration;
    }

    public int getError() {
        return mError;
    }

    public double getFps() {
        return mFps;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getMake() {
        return mMake;
    }

    public String getModel() {
        return mModel;
    }

    public String getOffset() {
        return mOffset;
    }

    public String getProjectionType() {
        return mProjectionType;
    }

    public String getStereoType() {
        return mStereoType;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setBitrate(int mBitrate) {
        this.mBitrate = mBitrate;
    }

    public void setComment(String mComment) {
        this.mComment = mComment;
    }

    public void setCreateTime(String mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    public void setDuration(long mDuration) {
        this.mDuration = mDuration;
    }

    public void setFps(double mFps) {
        this.mFps = mFps;
    }

    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public void setMake(String mMake) {
        this.mMake = mMake;
    }

    public void setModel(String mModel) {
        this.mModel = mModel;
    }

    public void setOffset(String mOffset) {
        this.mOffset = mOffset;
    }

    public void setProjectionType(String mProjectionType) {
        this.mProjectionType = mProjectionType;
    }

    public void setStereoType(String mStereoType) {
        this.mStereoType = mStereoType;
    }

    public void setWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    @Override
    public String toString() {
        // Omits make, model, create time, fps and the last-modified stamp, so two entries that
        // print the same can still differ.
        return "ARMetadata{" +
                "mOffset='" + mOffset + '\'' +
                ", mComment='" + mComment + '\'' +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mBitrate=" + mBitrate +
                ", mDuration=" + mDuration +
                ", mError=" + mError +
                ", mProjectionType=" + mProjectionType +
                ", mStereoType=" + mStereoType +
                '}';
    }
}
