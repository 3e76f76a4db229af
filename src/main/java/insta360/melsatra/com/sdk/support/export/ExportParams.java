/*
 * Holds every setting for one export as public mutable fields, filled by the caller and read by
 * One2ExportManager when it builds a pano request or a thumbnail parameter set. ExportType selects
 * both the engine and the builder used, and toString supplies the log line written at export
 * start.
 */
package insta360.melsatra.com.sdk.support.export;

import com.melsatra.extradata.Gps;
import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerInfo;

import java.util.Arrays;

import org.rajawali3d.math.Matrix4;

public class ExportParams {
    /**
     * PANO_PHOTO, TEMPLATE_ANIMATION and UNPANO go through the queue-based ExportManager; the
     * other four go through the export2 route chosen in One2ExportManager.useExport2.
     */
    public enum ExportType {
        PANO_PHOTO,
        TEMPLATE_ANIMATION,
        UNPANO,
        BULLET_TIME,
        CAPTURE_PANO_VIDEO,
        FIX_FRAME,
        VIDEO_THUMB
    }

    public int mBiasTimeMs;
    public int mBitrate;
    public String mCreationTime;
    public CropRect mCropRect;
    public double mDistance;
    public double mFov;
    public Gps mGps;
    public int mHeight;
    public int mImageModeType;
    public boolean mIsDirectionalAntiShake;
    public String mMake;
    public String mModel;
    public boolean mNeedPanoInfo;
    public boolean mRollingShutterAntiShake;
    public float mSweepTimeMs;
    public String mTargetPath;
    public int mWidth;
    public long mOriginDuration;
    public float mDefaultSpeed;
    /**
     * Both default to true and are passed to the thumbnail builder.
     */
    public boolean mIsNeedGyro = true;
    public boolean mIsNeedStitch = true;
    public ExportType mExportType;
    /**
     * The pano request reads only the first entry, so the array needs at least one element; the
     * thumbnail builder receives the whole array.
     */
    public String[] mSourcePath;
    public int mSourceHeight;
    public int mSourceWidth;
    public long mDuration;
    public boolean mHasOffset;
    public String mOffset;
    public Matrix4 mPreMatrix;
    public Matrix4 mPostMatrix;
    public Matrix4 mExtraMatrix;
    public StickerInfo mStickerInfo;
    public int mFps;
    public int mQuality;
    public boolean mNeedWatermark;
    public boolean mNeedFragmentFormat;
    /**
     * Fraction of mOriginDuration used as the thumbnail timestamp: 0.5 with 12000 gives 6000.
     */
    public float mSeekPosition;

    @Override
    public String toString() {
        // Leaves out mBiasTimeMs, mSweepTimeMs, mOffset and mSeekPosition, so the startExport log
        // does not show them.
        return "ExportParams{mExportType=" + this.mExportType + ", mSourcePath='" + Arrays.toString(this.mSourcePath) + '\'' + ", mSourceHeight='" + this.mSourceHeight + '\'' + ", mSourceWidth='" + this.mSourceWidth + '\'' + ", mTargetPath='" + this.mTargetPath + '\'' + ", mHeight='" + this.mHeight + '\'' + ", mWidth='" + this.mWidth + '\'' + ", mBitrate='" + this.mBitrate + '\'' + ", mDuration=" + this.mDuration + ", mHasOffset=" + this.mHasOffset + ", mFov=" + this.mFov + ", mDistance=" + this.mDistance + ", mPreMatrix=" + this.mPreMatrix + ", mPostMatrix=" + this.mPostMatrix + ", mExtraMatrix=" + this.mExtraMatrix + ", mStickerInfo=" + this.mStickerInfo + ", mFps=" + this.mFps + ", mQuality=" + this.mQuality + ", mNeedWatermark=" + this.mNeedWatermark + ", mNeedFragmentFormat=" + this.mNeedFragmentFormat + ", mNeedPanoInfo=" + this.mNeedPanoInfo + ", mMake='" + this.mMake + '\'' + ", mModel='" + this.mModel + '\'' + ", mGps=" + this.mGps + ", mCreationTime='" + this.mCreationTime + '\'' + ", mImageModeType=" + this.mImageModeType + ", mCropRect=" + this.mCropRect + ", mRollingShutterAntiShake=" + this.mRollingShutterAntiShake + ", mIsDirectionalAntiShake=" + this.mIsDirectionalAntiShake + ", mOriginDuration=" + this.mOriginDuration + ", mIsNeedGyro=" + this.mIsNeedGyro + ", mIsNeedStitch=" + this.mIsNeedStitch + ", mDefaultSpeed=" + this.mDefaultSpeed + '}';
    }
}
