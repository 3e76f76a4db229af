/*
 * Gathers every setting for one export job (source clip, output target and size, encoding,
 * rendering switches, filters, sticker, crop, matrices, play states, background music and
 * watermark) into an object that has no setters and is read only through getters. A caller fills a
 * Builder with chained setters and calls build(). The private constructor copies the plain values
 * and derives three results on the way: the source FileClip array with its speed time scales, a
 * list of background music clips that repeat the track until it covers the video length, and the
 * watermark rectangle with its decoded pixel bytes. The Context is needed only for that decode,
 * and both objects drop it before build() returns.
 */
package com.melsatra.insta360.export2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.arvmedia.MediaItem;
import com.melsatra.arvmedia.MediaSpeedSection;
import com.melsatra.arvmedia.exporter.ExportInfo;
import com.melsatra.arvmedia.exporter.FileClip;
import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.export2.render.FilterParam;
import com.melsatra.insta360.playstate.PlayState;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerInfo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.rajawali3d.math.Matrix4;

public class ExportParam {

    /**
     * Tag for the log lines written when the watermark decode fails or retries.
     */
    private static final String TAG = "ExportParam";

    /**
     * Only SOURCE_TYPE_BULLET_TIME is tested, by isBulletTime(), so any other stored value behaves
     * as the spherical video case.
     */
    public static final int SOURCE_TYPE_VIDEO_SPHEICAL = 0;
    public static final int SOURCE_TYPE_BULLET_TIME = 1;

    /**
     * IntDef limits which constants lint accepts where SourceType is annotated; at run time any
     * int still passes through.
     */
    @IntDef({
            SOURCE_TYPE_VIDEO_SPHEICAL,
            SOURCE_TYPE_BULLET_TIME})
    public @interface SourceType {
    }

    // common param
    @SourceType
    private int mSourceType;
    /**
     * Non-null only while the constructor runs: it is copied from the builder and cleared after
     * the watermark decode that needs its resources.
     */
    @Nullable
    private Context mContext;
    /**
     * A one-element array from buildSourceClip, or null when no media item or no file URL array
     * was given.
     */
    private FileClip[] sourceItem;
    private boolean isPanoOutPut;
    private String outputUrl;
    private int width;
    private int height;
    private int bitrate;
    private int fps;
    private double fov;
    private double distance;
    private boolean removePurple;
    private boolean isRSCEnable;
    private boolean isApplyGyroStabilizer;
    private boolean isDirectionalEnable;
    /**
     * buildSourceClip sets this to true when the media item has more than one file URL; it stays
     * false when there is no source.
     */
    private boolean isDualStream = false;

    // filter
    private List<FilterParam> filterParams;
    // sticker
    private StickerInfo stickerInfo;

    private CropRect cropRect;

    private Matrix4 postMatrix;
    private Matrix4 preMatrix;
    private List<PlayState> playStates;
    /**
     * Compared directly with the bgm offset and duration in buildBGM, so all three must use one
     * time unit.
     */
    private long videoMediaDuration;

    private boolean isFragmentFormat;
    private HashMap<String, Object> metadata;

    // 背景音乐
    private FileClip[] bgmFileClip;
    private float bgmWeight;

    /**
     * Kept only for its getter; the decode takes its id straight from the builder.
     */
    private int waterMarkResId;
    /**
     * Stays null unless buildWaterMark ran with a non-zero id and a non-null rect.
     */
    private ExportInfo.Rect waterMarkRect;
    /**
     * Raw ARGB_8888 pixels as copied by copyPixelsToBuffer, or null if no decode succeeded.
     */
    private byte[] waterMarkData;
    /**
     * Size of the decoded bitmap, which is smaller than the drawable when an out-of-memory retry
     * raised the sample size.
     */
    private int waterMarkWidth;
    private int waterMarkHeight;
    private int biasTimeMs;
    private float sweepTimeMs;

    private boolean openMotionBlur;

    // Repeats the bgm clip until it covers the whole video duration
    private FileClip[] buildBGM(String bgmUrl, long bgmOffset, long bgmDuration) {
        // Without a URL there is no music, and getBgmItems() returns null.
        if (TextUtils.isEmpty(bgmUrl)) {
            return null;
        }

        List<FileClip> bgmFileClipList = new ArrayList<>();
        long totalDuration = 0;
        boolean loop = false;
        FileClip fileClip;
        // A do-while always yields at least one clip, even when videoMediaDuration is zero or
        // negative.
        do {
            fileClip = new FileClip();
            fileClip.setmUrl(new String[]{bgmUrl});

            // Only the first clip starts at bgmOffset and adds bgmDuration - bgmOffset to the
            // total; every later clip plays the whole track from 0.
            if (loop) {
                fileClip.setmStartMs(0);
                totalDuration += bgmDuration;
            } else {
                fileClip.setmStartMs(bgmOffset);
                totalDuration = bgmDuration - bgmOffset;
                loop = true;
            }
            long currentEndTime;
            // While the running total is still short, the clip runs to the end of the track; once
            // the total reaches the video length, the end is pulled back by the overshoot so the
            // clip lengths add up to exactly videoMediaDuration.
            if (totalDuration < videoMediaDuration) {
                currentEndTime = bgmDuration;
            } else {
                // Example: track 30000, offset 10000, video 70000 gives 10000-30000, then 0-30000,
                // then total 80000, so the last clip ends at 70000 - 80000 + 30000 = 20000, for
                // 20000 + 30000 + 20000 = 70000.
                currentEndTime = videoMediaDuration - totalDuration + bgmDuration;
            }

            fileClip.setmEndMs(currentEndTime);
            bgmFileClipList.add(fileClip);
        } while (totalDuration < videoMediaDuration);

        return bgmFileClipList.toArray(new FileClip[bgmFileClipList.size()]);
    }

    /**
     * Wraps the MediaItem in a single FileClip carrying its URLs, trim range and speed sections,
     * and records whether it is dual-stream.
     */
    private FileClip[] buildSourceClip(MediaItem item) {
        if (item == null || item.fileUrl == null) {
            return null;
        }

        FileClip mediaItem = new FileClip();
        mediaItem.setmUrl(item.fileUrl);
        mediaItem.setmStartMs(item.startTime);
        mediaItem.setmEndMs(item.endTime);
        if (item.speedSections != null && item.speedSections.length > 0) {
            List<FileClip.TimeScale> scaleList = new ArrayList<>();
            for (MediaSpeedSection speedSection : item.speedSections) {
                FileClip.TimeScale scale = new FileClip.TimeScale();
                scale.setStartTimeMs(speedSection.startTime);
                scale.setEndTimeMs(speedSection.endTime);
                // The factor is the reciprocal of speed, so speed 2 gives 0.5 and speed 0.5 gives
                // 2.0; the division is in double, so a zero speed yields Infinity instead of
                // throwing.
                scale.setFactor(1.0 / speedSection.speed);

                scaleList.add(scale);
            }

            if (!scaleList.isEmpty()) {
                FileClip.TimeScale[] scaleList2Array = scaleList.toArray(new FileClip.TimeScale[scaleList.size()]);
                mediaItem.setmTimeScales(scaleList2Array);
            }
        }
        // Reached only with a non-null fileUrl array; a null item returns before this, leaving
        // isDualStream false.
        isDualStream = item.fileUrl.length > 1;
        return new FileClip[]{mediaItem};
    }

    /**
     * Does nothing, leaving the rect and data null, unless the id is non-zero and a rect was
     * given; the rect's left and top are copied unrounded.
     */
    private void buildWaterMark(int waterMarkResId, CropRect cropRect) {
        if (waterMarkResId == 0 || cropRect == null) {
            return;
        }

        waterMarkRect = new ExportInfo.Rect();
        waterMarkRect.setX(cropRect.left);
        waterMarkRect.setY(cropRect.top);
        // Integer division followed by doubling rounds each side down to an even number, so 101
        // becomes 100 and 100 stays 100.
        int height = (cropRect.bottom - cropRect.top) / 2 * 2;
        waterMarkRect.setHeight(height);
        int width = (cropRect.right - cropRect.left) / 2 * 2;
        waterMarkRect.setWidth(width);

        Bitmap waterMarkBitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 uses 4 bytes per pixel, which fixes the layout of waterMarkData.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 1;
        // On out of memory, retry with a doubled sample size
        while (true) {
            try {
                waterMarkBitmap = BitmapFactory.decodeResource(mContext.getResources(), waterMarkResId, options);
                // The heap buffer's backing array becomes waterMarkData, so the pixels remain
                // after the bitmap is recycled.
                ByteBuffer byteBuffer = ByteBuffer.allocate(waterMarkBitmap.getByteCount());
                waterMarkBitmap.copyPixelsToBuffer(byteBuffer);

                // Width and height are read before recycle(); the bytes were already copied out.
                waterMarkWidth = waterMarkBitmap.getWidth();
                waterMarkHeight = waterMarkBitmap.getHeight();
                if (!waterMarkBitmap.isRecycled()) {
                    waterMarkBitmap.recycle();
                }

                waterMarkData = byteBuffer.array();
                break;
            } catch (OutOfMemoryError e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
                // Sample sizes go 1, 2, 4 and so on; each step halves both sides and cuts the byte
                // count to about a quarter.
                options.inSampleSize *= 2;
                Log.e(TAG, "retry decode inSampleSize = " + options.inSampleSize);
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
                break;
            } catch (Error e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
                break;
            }
        }
    }

    /**
     * Returns true whatever the field values are.
     */
    public boolean check() {
        return true;
    }

    public FileClip[] getBgmItems() {
        return bgmFileClip;
    }

    public float getBgmWeight() {
        return bgmWeight;
    }

    public int getBiasTimeMs() {
        return biasTimeMs;
    }

    public int getBitrate() {
        return bitrate;
    }

    public CropRect getCropRect() {
        return cropRect;
    }

    public double getDistance() {
        return distance;
    }

    public List<FilterParam> getFilterParams() {
        return filterParams;
    }

    public double getFov() {
        return fov;
    }

    public int getFps() {
        return fps;
    }

    public int getHeight() {
        return height;
    }

    public String getOutputUrl() {
        return outputUrl;
    }

    public List<PlayState> getPlayStates() {
        return playStates;
    }

    public Matrix4 getPostMatrix() {
        return postMatrix;
    }

    public Matrix4 getPreMatrix() {
        return preMatrix;
    }

    public FileClip[] getSourceItem() {
        return sourceItem;
    }

    /**
     * Needs a source item, since a null sourceItem from buildSourceClip throws here; it returns
     * the first URL of the single clip.
     */
    public String getSourceUrlForParse() {
        return sourceItem[0].getmUrl()[0];
    }

    public StickerInfo getStickerInfo() {
        return stickerInfo;
    }

    public float getSweepTimeMs() {
        return sweepTimeMs;
    }

    public long getVideoMediaDuration() {
        return videoMediaDuration;
    }

    public byte[] getWaterMarkData() {
        return waterMarkData;
    }

    public int getWaterMarkHeight() {
        return waterMarkHeight;
    }

    public ExportInfo.Rect getWaterMarkRect() {
        return waterMarkRect;
    }

    public int getWaterMarkResId() {
        return waterMarkResId;
    }

    public int getWaterMarkWidth() {
        return waterMarkWidth;
    }

    public int getWidth() {
        return width;
    }

    public boolean isApplyGyroStabilizer() {
        return isApplyGyroStabilizer;
    }

    public boolean isBulletTime() {
        return mSourceType == SOURCE_TYPE_BULLET_TIME;
    }

    public boolean isDirectionalEnable() {
        return isDirectionalEnable;
    }

    /**
     * True only when the source item had two or more file URLs.
     */
    public boolean isDualStream() {
        return isDualStream;
    }

    public boolean isFragmentFormat() {
        return isFragmentFormat;
    }

    public boolean isOpenMotionBlur() {
        return openMotionBlur;
    }

    public boolean isPanoOutput() {
        return isPanoOutPut;
    }

    public boolean isRSCEnable() {
        return isRSCEnable;
    }

    public boolean isRemovePurple() {
        return removePurple;
    }

    /**
     * The order of assignments matters: videoMediaDuration is set before buildBGM reads it, and
     * mContext is set before buildWaterMark uses its resources.
     */
    private ExportParam(Builder builder) {
        mContext = builder.context;
        mSourceType = builder.sourceType;
        isPanoOutPut = builder.isPanoOutPut;
        sourceItem = buildSourceClip(builder.sourceItem);
        outputUrl = builder.outputUrl;
        width = builder.width;
        height = builder.height;
        bitrate = builder.bitrate;
        fps = builder.fps;
        fov = builder.fov;
        distance = builder.distance;
        removePurple = builder.removePurple;
        isRSCEnable = builder.isRSCEnable;
        isApplyGyroStabilizer = builder.isApplyGyroStabilizer;
        isDirectionalEnable = builder.isDirectionalEnable;
        filterParams = builder.filterParams;
        stickerInfo = builder.stickerInfo;
        cropRect = builder.cropRect;
        postMatrix = builder.postMatrix;
        preMatrix = builder.preMatrix;
        playStates = builder.playStates;
        videoMediaDuration = builder.videoMediaDuration;
        isFragmentFormat = builder.isFragmentFormat;
        metadata = builder.metadata;
        bgmWeight = builder.bgmWeight;
        bgmFileClip = buildBGM(builder.bgmUrl, builder.bgmOffset, builder.bgmDuration);
        waterMarkResId = builder.waterMarkResId;
        sweepTimeMs = builder.sweepTimeMs;
        biasTimeMs = builder.biasTimeMs;
        openMotionBlur = builder.openMotionBlur;
        // The watermark is placed from builder.waterMarkRect, not from cropRect.
        buildWaterMark(builder.waterMarkResId, builder.waterMarkRect);

        // Cleared once decoding is done, so the built object keeps no Context.
        mContext = null;
    }

    /**
     * Chained setters each return this; a field that is never set keeps its Java default or the
     * initialiser below.
     */
    public static final class Builder {

        @SourceType
        private int sourceType;
        private Context context;
        private MediaItem sourceItem;
        private boolean isPanoOutPut;
        private String outputUrl;
        private int width;
        private int height;
        private int bitrate;
        private int fps;
        private double fov;
        private double distance;
        private boolean removePurple;
        private boolean isRSCEnable;
        private boolean isApplyGyroStabilizer;
        private boolean isDirectionalEnable;
        private StickerInfo stickerInfo;
        private CropRect cropRect;
        /**
         * Each builder starts with its own two matrices, which are handed to the ExportParam
         * unless setPreMatrix or setPostMatrix replaces them.
         */
        private Matrix4 postMatrix = new Matrix4();
        private Matrix4 preMatrix = new Matrix4();
        private List<PlayState> playStates;
        private long videoMediaDuration;
        private boolean isFragmentFormat;

        // filter
        private List<FilterParam> filterParams = new ArrayList<>();
        private long bgmDuration;
        private long bgmOffset;
        private String bgmUrl;
        private float bgmWeight = 0.0f;

        /**
         * Filled by addMeteData; a repeated key overwrites the earlier value.
         */
        private HashMap<String, Object> metadata = new HashMap<>();

        /**
         * Placement for the drawable watermark, separate from cropRect.
         */
        private CropRect waterMarkRect;

        @DrawableRes
        private int waterMarkResId;

        private float sweepTimeMs;

        private int biasTimeMs;

        private boolean openMotionBlur = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addMeteData(String key, Object val) {
            metadata.put(key, val);
            return this;
        }

        /**
         * Clears the Context after construction, so a second build() on the same builder passes a
         * null context, and its watermark decode falls into the exception branch with no pixel
         * data.
         */
        public ExportParam build() {
            ExportParam exportParam = new ExportParam(this);
            this.context = null;
            return exportParam;
        }

        public Builder setBeautyFilter(GPUImageFilter filter) {
            this.filterParams.add(FilterParam.create(filter));
            return this;
        }

        /**
         * The whole track length; buildBGM adds it once for each repeated clip.
         */
        public Builder setBgmDuration(long bgmDuration) {
            this.bgmDuration = bgmDuration;
            return this;
        }

        /**
         * Applies only to the first clip; repeats start at 0.
         */
        public Builder setBgmOffset(long bgmOffset) {
            this.bgmOffset = bgmOffset;
            return this;
        }

        /**
         * A null or empty URL turns the background music off.
         */
        public Builder setBgmUrl(String bgmUrl) {
            this.bgmUrl = bgmUrl;
            return this;
        }

        public Builder setBgmWeight(float bgmWeight) {
            this.bgmWeight = bgmWeight;
            return this;
        }

        public Builder setBiasTimsMs(int sSurroundBiasTime) {
            this.biasTimeMs = sSurroundBiasTime;
            return this;
        }

        public Builder setBitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Builder setCropRect(CropRect cropRect) {
            this.cropRect = cropRect;
            return this;
        }

        public Builder setDistance(double distance) {
            this.distance = distance;
            return this;
        }

        public Builder setFov(double fov) {
            this.fov = fov;
            return this;
        }

        public Builder setFps(int fps) {
            this.fps = fps;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setIsApplyGyroStabilizer(boolean isApplyGyroStabilizer) {
            this.isApplyGyroStabilizer = isApplyGyroStabilizer;
            return this;
        }

        public Builder setIsDirectionalEnable(boolean isDirectionalEnable) {
            this.isDirectionalEnable = isDirectionalEnable;
            return this;
        }

        public Builder setIsFragmentFormat(boolean isFragmentFormat) {
            this.isFragmentFormat = isFragmentFormat;
            return this;
        }

        public Builder setIsPanoOutPut(boolean isPanoOutPut) {
            this.isPanoOutPut = isPanoOutPut;
            return this;
        }

        public Builder setIsRSCEnable(boolean isRSCEnable) {
            this.isRSCEnable = isRSCEnable;
            return this;
        }

        public Builder setLutFilter(GPUImageFilter filter) {
            this.filterParams.add(FilterParam.create(filter));
            return this;
        }

        public Builder setOpenMotionBlur(boolean openMotionBlur) {
            this.openMotionBlur = openMotionBlur;
            return this;
        }

        public Builder setOutputUrl(String outputUrl) {
            this.outputUrl = outputUrl;
            return this;
        }

        public Builder setPlayStates(List<PlayState> playStates) {
            this.playStates = playStates;
            return this;
        }

        public Builder setPostMatrix(Matrix4 postMatrix) {
            this.postMatrix = postMatrix;
            return this;
        }

        public Builder setPreMatrix(Matrix4 preMatrix) {
            this.preMatrix = preMatrix;
            return this;
        }

        public Builder setRemovePurple(boolean removePurple) {
            this.removePurple = removePurple;
            return this;
        }

        public Builder setSourceItem(MediaItem sourceItem) {
            this.sourceItem = sourceItem;
            return this;
        }

        /**
         * Not range-checked at run time; only SOURCE_TYPE_BULLET_TIME changes isBulletTime().
         */
        public Builder setSourceType(@SourceType int sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        public Builder setStickerInfo(StickerInfo stickerInfo) {
            this.stickerInfo = stickerInfo;
            return this;
        }

        public Builder setStyleFilter(GPUImageFilter filter) {
            this.filterParams.add(FilterParam.create(filter));
            return this;
        }

        public Builder setSweepTimeMs(float sSurroundSweepTime) {
            this.sweepTimeMs = sSurroundSweepTime;
            return this;
        }

        public Builder setVideoMediaDuration(long videoMediaDuration) {
            this.videoMediaDuration = videoMediaDuration;
            return this;
        }

        /**
         * Adds a filter to the list and does not touch the drawable watermark set through
         * setWaterMarkResId and setWaterMarkRect.
         */
        public Builder setWaterMarkFilter(GPUImageFilter filter) {
            this.filterParams.add(FilterParam.create(filter));
            return this;
        }

        public Builder setWaterMarkRect(CropRect rect) {
            this.waterMarkRect = rect;
            return this;
        }

        /**
         * Zero, the default, skips the watermark decode.
         */
        public Builder setWaterMarkResId(@DrawableRes int resId) {
            this.waterMarkResId = resId;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }
    }
}
