/*
 * Holds the serializable settings of one export request: input and output paths, bitrate, output
 * size, crop rectangle, pre and post matrices, extra filters, sticker, notification text and
 * metadata. calculateWidthAndHeight fills in a missing size from the input source and a default
 * crop that depends on the planar type and the source's spherical layout. generateId derives the
 * id from toString, so it reflects whatever state the request has at that moment. Getters return
 * the stored objects themselves, so changing a returned list, map, matrix or crop changes the
 * request.
 */
package com.melsatra.insta360.export.services;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.MODEL_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.arutils.utils.Md5FileNameGenerator;
import com.melsatra.insta360.export.exporter.ARComposerConfig;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.rajawali3d.math.Matrix4;

abstract class BaseRequest implements IRequest, Serializable {

    private static final long serialVersionUID = -5368536007121250301L;
    protected String mId;
    protected String mInput;
    protected String mOutput;
    protected int mBitrate;
    protected boolean mNeedPanoInfo;
    protected int mWidth;
    protected int mHeight;
    protected CropRect mCropRect;
    protected Matrix4 mPostMatrix = new Matrix4();
    protected Matrix4 mPreMatrix = new Matrix4();
    protected boolean mUseSeamless;
    /**
     * Filled in by setExtraGPUImageFilter, one entry per call, in call order.
     */
    protected List<FilterParam> mFilterParams = new ArrayList<>();
    protected StickerInfo mStickerInfo;
    protected boolean mIsFragmentFormat;
    protected boolean mIsForegroundTask;
    protected String mNotificationTitle;
    protected String mNotificationContent;
    /**
     * setMetadata replaces any earlier value stored under the same key.
     */
    protected HashMap<String, Object> mMetadata = new HashMap<>();
    protected boolean mRmPurple;
    protected int mColor;
    /**
     * Checked by calculateWidthAndHeight through ARComposerConfig.isPlanarType to choose the
     * spherical crop.
     */
    protected int mType;

    /**
     * If either dimension is zero, both are read from the source at mInput. An empty crop becomes
     * the full frame. For planar types, a top-bottom source becomes width by width/2, e.g.
     * 3840x3840 gives right 3840 and bottom 1920. A left-right source becomes height*2 by height,
     * e.g. height 1920 gives right 3840 and bottom 1920. Both spherical cases set mNeedPanoInfo;
     * other model types keep the full frame.
     */
    void calculateWidthAndHeight() {
        if (mWidth == 0 || mHeight == 0) {
            ISource source = SourceFactory.create(mInput);
            mWidth = source.getWidth();
            mHeight = source.getHeight();
        }
        if (mCropRect == null) {
            mCropRect = new CropRect();
        }
        // A crop the caller has already set with nonzero width and height is left untouched.
        if (mCropRect.getWidth() == 0 || mCropRect.getHeight() == 0) {
            mCropRect.left = 0;
            mCropRect.top = 0;
            mCropRect.right = mWidth;
            mCropRect.bottom = mHeight;
            if (ARComposerConfig.isPlanarType(mType)) {
                ISource source = SourceFactory.create(mInput);
                if (source.getModelType() == MODEL_TYPE.SPHERICAL_TOP_BOTTOM) {
                    mCropRect.left = 0;
                    mCropRect.top = 0;
                    mCropRect.right = mWidth;
                    mCropRect.bottom  = mWidth / 2;
                    mNeedPanoInfo = true;
                } else if (source.getModelType() == MODEL_TYPE.SPHERICAL_LEFT_RIGHT) {
                    mCropRect.left = 0;
                    mCropRect.top = 0;
                    mCropRect.right = mHeight * 2;
                    mCropRect.bottom= mHeight;
                    mNeedPanoInfo = true;
                }
            }
        }
    }

    /**
     * The same fields hashed at different milliseconds give different ids. Before the first call
     * toString includes mId as null, and later calls include the previous id.
     */
    void generateId() {
        mId = new Md5FileNameGenerator().generate(this.toString() + "_" + System.currentTimeMillis());
    }

    public int getBitrate() {
        return mBitrate;
    }

    public int getColor()
    {
        return mColor;
    }

    /**
     * Returns the stored instance; setCropRect also stores the caller's object by reference.
     */
    public CropRect getCropRect() {
        return mCropRect;
    }

    public List<FilterParam> getFilterParams() {
        return mFilterParams;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public String getId() {
        return mId;
    }

    public String getInput() {
        return mInput;
    }

    public HashMap<String, Object> getMetadata() {
        return mMetadata;
    }

    public String getOutput() {
        return mOutput;
    }

    public Matrix4 getPostMatrix() {
        return mPostMatrix;
    }

    public Matrix4 getPreMatrix() {
        return mPreMatrix;
    }

    public boolean getRmPurple()
    {
        return mRmPurple;
    }

    public StickerInfo getSticker() {
        return mStickerInfo;
    }

    public int getWidth() {
        return mWidth;
    }

    @Override
    public boolean isForegroundTask() {
        return mIsForegroundTask;
    }

    public boolean isFragmentFormat() {
        return mIsFragmentFormat;
    }

    public boolean needPanoInfo() {
        return mNeedPanoInfo;
    }

    @Override
    public String notificationContent() {
        return mNotificationContent;
    }

    @Override
    public String notificationTitle() {
        return mNotificationTitle;
    }

    public void setBitrate(int bitrate) {
        mBitrate = bitrate;
    }

    public void setColor(int color)
    {
        mColor = color;
    }

    public void setCropRect(CropRect cropRect) {
        mCropRect = cropRect;
    }

    /**
     * Appends the filter after wrapping it with FilterParam.create, without replacing earlier
     * filters.
     */
    public void setExtraGPUImageFilter(GPUImageFilter filter) {
        mFilterParams.add(FilterParam.create(filter));
    }

    public void setForegroundTask(boolean isForegroundTask) {
        mIsForegroundTask = isForegroundTask;
    }

    public void setFragmentFormat(boolean fragmentFormat) {
        mIsFragmentFormat = fragmentFormat;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setInput(String input) {
        mInput = input;
    }

    public void setMetadata(String key, Object value) {
        mMetadata.put(key, value);
    }

    public void setNeedPanoInfo(boolean needPanoInfo) {
        mNeedPanoInfo = needPanoInfo;
    }

    public void setNotificationContent(String content) {
        mNotificationContent = content;
    }

    public void setNotificationTitle(String title) {
        mNotificationTitle = title;
    }

    public void setOutput(String output) {
        mOutput = output;
    }

    public void setPostMatrix(Matrix4 matrix) {
        mPostMatrix = matrix;
    }

    public void setPreMatrix(Matrix4 matrix) {
        mPreMatrix = matrix;
    }

    public void setRmPurple(boolean rmPurple)
    {
        mRmPurple = rmPurple;
    }

    public void setSticker(StickerInfo sticker) {
        mStickerInfo = sticker;
    }

    public void setUseSeamless(boolean useSeamless) {
        mUseSeamless = useSeamless;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    /**
     * Leaves out mNeedPanoInfo, mMetadata, mRmPurple, mColor and mType, so those fields have no
     * effect on the id built by generateId.
     */
    @Override
    public String toString() {
        return "mId='" + mId + '\'' +
                ", mInput='" + mInput + '\'' +
                ", mOutput='" + mOutput + '\'' +
                ", mBitrate=" + mBitrate +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mCropRect=" + mCropRect +
                ", mPostMatrix=" + mPostMatrix +
                ", mPreMatrix=" + mPreMatrix +
                ", mUseSeamless=" + mUseSeamless +
                ", mFilterParams='" + mFilterParams + '\'' +
                ", mStickerInfo=" + mStickerInfo +
                ", mIsFragmentFormat=" + mIsFragmentFormat +
                ", mIsForegroundTask=" + mIsForegroundTask +
                ", mNotificationTitle='" + mNotificationTitle + '\'' +
                ", mNotificationContent='" + mNotificationContent + '\'';
    }

    public boolean useSeamless() {
        return mUseSeamless;
    }
}
