/*
 * Serializable parameters for one export, on top of what BaseRequest holds; ExportTask reads them
 * to configure the composer. Defaults are quality 100, both hardware codecs on, and seek position
 * 0.5.
 */
package com.melsatra.insta360.export.services;

import java.io.Serializable;

import org.rajawali3d.math.Quaternion;

public class Request extends BaseRequest implements Serializable {
    private static final long serialVersionUID = -2307356477466608568L;

    private float mAngle;
    /**
     * ExportTask applies distance and fov only when above zero, so the default 0 leaves the
     * composer's own values.
     */
    private double mDistance;
    private double mFov;
    /**
     * Applied only when non-empty.
     */
    private String mOffset;
    private float mOffsetY;
    private float mRadius;
    /**
     * Used only for non-video types; video types use the bitrate instead.
     */
    private int mQuality = 100;
    private boolean mUseHardwareEncoder = true;
    private boolean mUseHardwareDecoder = true;
    private boolean mBatchProcesses;
    /**
     * Passed unchanged to the composer's seek position.
     */
    private float mSeekPosition = 0.5f;

    private Quaternion mInitOrientation = null;

    /**
     * mType is inherited; the type decides whether ExportTask needs a bitrate or a quality.
     */
    public Request(int type){
        mType = type;
    }

    public float getAngle() {
        return mAngle;
    }

    public double getDistance() {
        return mDistance;
    }

    /**
     * 获得角度
     */
    public double getFov() {
        return mFov;
    }

    public Quaternion getInitOrientation() {
        return mInitOrientation;
    }

    public String getOffset() {
        return mOffset;
    }

    public float getOffsetY() {
        return mOffsetY;
    }

    public int getQuality() {
        return mQuality;
    }

    public float getRadius() {
        return mRadius;
    }

    public float getSeekPosition() {
        return mSeekPosition;
    }

    public int getType() {
        return mType;
    }

    public boolean isBatchProcesses() {
        return mBatchProcesses;
    }

    public void setAngle(float angle) {
        mAngle = angle;
    }

    public void setBatchProcesses(boolean batchProcesses) {
        mBatchProcesses = batchProcesses;
    }

    public void setDistance(double distance) {
        mDistance = distance;
    }

    public void setFov(double fov) {
        mFov = fov;
    }

    public void setInitOrientation(Quaternion initOrientation) {
        mInitOrientation = initOrientation;
    }

    public void setOffset(String offset) {
        mOffset = offset;
    }

    public void setOffsetY(float offsetY) {
        mOffsetY = offsetY;
    }

    public void setQuality(int quality) {
        mQuality = quality;
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }

    public void setSeekPosition(float seekPosition) {
        mSeekPosition = seekPosition;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setUseHardwareDecoder(boolean useHardwareDecoder) {
        mUseHardwareDecoder = useHardwareDecoder;
    }

    public void setUseHardwareEncoder(boolean useHardwareEncoder) {
        mUseHardwareEncoder = useHardwareEncoder;
    }

    public boolean useHardwareDecoder() {
        return mUseHardwareDecoder;
    }

    public boolean useHardwareEncoder() {
        return mUseHardwareEncoder;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Request{");
        sb.append(super.toString());
        sb.append("mOffset='").append(mOffset).append('\'');
        sb.append(", mType=").append(mType);
        sb.append(", mQuality=").append(mQuality);
        // mColor is inherited from BaseRequest.
        sb.append(", mColor=").append(mColor);
        sb.append(", mFov=").append(mFov);
        sb.append(", mDistance=").append(mDistance);
        sb.append(", mUseHardwareEncoder=").append(mUseHardwareEncoder);
        sb.append(", mUseHardwareDecoder=").append(mUseHardwareDecoder);
        sb.append(", mBatchProcesses=").append(mBatchProcesses);
        sb.append(", mAngle=").append(mAngle);
        sb.append(", mOffsetY=").append(mOffsetY);
        sb.append(", mRadius=").append(mRadius);
        sb.append(", mInitOrientation=").append(mInitOrientation);
        sb.append(", mSeekPosition=").append(mSeekPosition);
        sb.append('}');
        return sb.toString();
    }
}
