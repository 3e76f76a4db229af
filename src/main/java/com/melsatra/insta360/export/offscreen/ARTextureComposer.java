/*
 * Configures and runs a native composition job that reads a panoramic image or video, renders it
 * through a panorama renderer and writes the result to an output path. Callers set parameters
 * through the setters, then call start (blocking) or startAsync, and finally release. startAsync
 * checks the parameters, chooses the data source, writes encoder and muxer options, applies
 * spherical metadata and opens the job. The composer passes itself as the callback of the texture
 * processor it creates, supplying frame-buffer and viewport sizes and building renderers in
 * getRenderer from the export type and the source layout. startAsync and release share mLock, and
 * release frees the job, the processor and any temporary thumbnail file.
 */
package com.melsatra.insta360.export.offscreen;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.arcompose.ARCompose;
import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.MODEL_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.arutils.utils.MetaUtil;
import com.melsatra.insta360.export.exporter.ARComposerConfig;
import com.melsatra.insta360.export.services.ExportParamsException;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.filter.RajawaliFilterAdapter;
import com.melsatra.insta360.sdk.render.renderer.model.DoublePlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarParallaxModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerInfo;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.BaseRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.MagicBallStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.SlomoStrategy;

import okio.ByteString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import k.a.i.b;
import org.rajawali3d.math.Matrix4;
import k.a.o.g.d_2;

/**
 * Serves as the callback handed to ARComposeTextureProcessor, so its size getters and getRenderer
 * read the fields set here; set them all before startAsync.
 */
public class ARTextureComposer implements ARComposeTextureProcessor.Callback {
    private Context mContext;
    /**
     * Export type code; 0 is rejected by startAsync, and ARComposerConfig decides whether a code
     * is a video type and whether it is planar.
     */
    private int mType;
    /**
     * Must be set before startAsync, since getFboWidth and getFboHeight dereference it while the
     * options are being written.
     */
    private CropRect mCropRect;
    private int mWidth;
    private int mHeight;

    private String mInput;
    private boolean mNeedPanoInfo;
    private String mOutput;
    /**
     * Path of the thumbnail written for image exports, kept so release can delete it; null when no
     * temporary file exists.
     */
    private String mTempFile;
    private int mBitrate;
    /**
     * Quality passed to the JPEG encoder option; it is used only for image exports.
     */
    private int mQuality = 100;

    private boolean mRmPurple = false;

    private int mColor;

    private Matrix4 mPreMatrix = new Matrix4();
    private Matrix4 mPostMatrix = new Matrix4();

    private ISticker mSticker;
    private StickerInfo mStickerInfo;

    private GPUImageFilter mExtraGPUImageFilter;

    private ARCompose mARCompose;

    private ARComposeTextureProcessor mTextureProcessor;

    /**
     * Used only as a monitor, so startAsync and release never run at the same time on this
     * instance.
     */
    private int[] mLock = new int[1];

    private boolean mUseHardwareEncoder = true;
    private boolean mUseHardwareDecoder = true;
    private boolean mIsFragmentFormat = false;
    private boolean mUseSeamless = false;

    /**
     * Fraction passed as the ARCompose:SeekPos option.
     */
    private float mSeekPos = 0.5f;

    private String mOffset;

    private double mFov;
    private double mDistance;

    /**
     * Only the keys Make, Model and CreateTime are read, and only for video exports; every other
     * key is ignored.
     */
    private HashMap<String, Object> mOptions = new HashMap();

    public ARCompose getARCompose() {
        return mARCompose;
    }

    public ARTextureComposer(Context context, int type) {
        this.mContext = context;
        this.mType = type;
        // The job is created with the main looper, which it is given for its own work; release
        // sets this field to null, so it is not reused afterwards.
        mARCompose = new ARCompose(Looper.getMainLooper());
    }

    public void setInput(String input) {
        mInput = input;
    }

    public void setOutput(String output) {
        this.mOutput = output;
    }

    public void setBitrate(int bitrate) {
        this.mBitrate = bitrate;
    }

    public void setStickerInfo(StickerInfo stickerInfo) {
        this.mStickerInfo = stickerInfo;
    }

    public void setExtraGPUImageFilter(GPUImageFilter extraGPUImageFilter) {
        this.mExtraGPUImageFilter = extraGPUImageFilter;
    }

    public void setCropRect(CropRect cropRect) {
        this.mCropRect = cropRect;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public void setOffset(String offset) {
        this.mOffset = offset;
    }

    public void setColor(int color) {
        this.mColor = color;
    }

    public void setQuality(int quality) {
        this.mQuality = quality;
    }

    public void setUseHardwareEncoder(boolean hardwareEncoder) {
        mUseHardwareEncoder = hardwareEncoder;
    }

    public void setUseHardwareDecoder(boolean hardwareDecoder) {
        mUseHardwareDecoder = hardwareDecoder;
    }

    public void setFragmentFormat(boolean isFragmentFormat) {
        mIsFragmentFormat = isFragmentFormat;
    }

    public void setUseSeamless(boolean useSeamless) {
        mUseSeamless = useSeamless;
    }

    public void setOption(String key, Object value) {
        mOptions.put(key, value);
    }

    public void setFov(double fov) {
        mFov = fov;
    }

    public void setDistance(double distance) {
        mDistance = distance;
    }

    /**
     * Returns -1 when startAsync rejects the parameters with ExportParamsException; otherwise
     * blocks and returns whatever waitEnd reports for the job.
     */
    public int start() {
        try {
            startAsync();
        } catch (ExportParamsException e) {
            com.melsatra.nativeutils.Log.e("ARTextureComposer", "error:" + e.getMessage());
            return -1;
        }
        return mARCompose.waitEnd();
    }

    /**
     * The order matters: the data source and texture filter are set before the options, and
     * setOutput comes before open. Other exceptions from the source or the job pass through to the
     * caller.
     */
    public void startAsync() throws ExportParamsException {
        synchronized (mLock) {
            if (mInput == null || mOutput == null || mType == 0) {
                throw new ExportParamsException("compose input or output has null value!!");
            }
            if (mARCompose == null || mContext == null) {
                Log.e("ARTextureComposer", "mARCompose or mContext is null!!");
                throw new ExportParamsException("arCompose is null or context is null !!");
            }
            // The offset is applied to this source so that applyPanoInfo sees hasOffset;
            // getRenderer applies it again to the source it is given.
            ISource source = SourceFactory.create(mInput);
            if (source != null && !TextUtils.isEmpty(mOffset)) {
                source.updateOffset(mOffset);
            }
            String input = mInput;
            // For images, embedded thumbnail data replaces the input: it is written to a temporary
            // file that becomes the data source, while the texture processor still receives the
            // original mInput.
            if (!ARComposerConfig.isVideoType(mType)) {
                Log.i("export", "output is image!!");
                ARObject arObject = ARObject.create(mInput);
                arObject.syncParseThumbnailData();
                if (arObject.hasThumbnailData()) {
                    Log.i("export", "has thumbnail data");
                    input = transformToFile(arObject.getThumbnailData());
                    arObject.releaseThumbnailData();
                    mTempFile = input;
                }
            }
            mARCompose.setDataSource(input, null);
            mTextureProcessor = new ARComposeTextureProcessor(mInput, this);
            mARCompose.setTextureFilter(mTextureProcessor, true);
            if (!ARComposerConfig.isVideoType(mType)) {
                // Integer options are formatted with the default locale; the seek position further
                // down uses Locale.US, so its decimal separator is always a period.
                mARCompose.setOption(String.format(Locale.getDefault(), "ARCompose:TargetWidth=%d", getFboWidth()));
                ARComposerConfig.setupGenerateCommonThumbnailOptions(mARCompose, getFboHeight());
                mARCompose.setOption("FFEncoder:JpegTurboEncodingQuality=" + mQuality);
                Log.i("xym", "export image quality:" + mQuality);
            } else {
                // Only video exports need a bitrate; a zero value stops the export here, before
                // any further options are set.
                if (mBitrate == 0) {
                    throw new ExportParamsException("compose bitrate is zero !!");
                }
                mARCompose.setOption(String.format(Locale.getDefault(), "ARCompose:TargetWidth=%d", getFboWidth()));
                // Maps caller metadata to muxer tags, for example setOption("Model", "X") adds the
                // option FFMuxer:metadata:model=X; CreateTime is written as the comment tag.
                for (String key : mOptions.keySet()) {
                    Object value = mOptions.get(key);
                    if (key.equals("Make")) {
                        mARCompose.setOption("FFMuxer:metadata:make=" + value);
                    } else if (key.equals("Model")) {
                        mARCompose.setOption("FFMuxer:metadata:model=" + value);
                    } else if (key.equals("CreateTime")) {
                        mARCompose.setOption("FFMuxer:metadata:comment=" + value);
                    }
                }
                ARComposerConfig.setupProcessCommonVideoOptions(mARCompose, getFboHeight(), mBitrate, mUseHardwareEncoder, mUseHardwareDecoder, mIsFragmentFormat);
            }
            mARCompose.setOption(String.format(Locale.US, "ARCompose:SeekPos=%f", mSeekPos));
            applyPanoInfo(source);
            mARCompose.setOutput(mOutput);
            mARCompose.open();
        }
    }

    /**
     * Each step is guarded or null-checked, so calling release twice is harmless. After it, the
     * listener setters do nothing because mARCompose is null.
     */
    public void release() {
        synchronized (mLock) {
            if (mARCompose != null) {
                com.melsatra.nativeutils.Log.i("ARTextureComposer", "realese arcompose");
                mARCompose.release();
                mARCompose = null;
            }
            if (mTextureProcessor != null) {
                mTextureProcessor.deInit();
                mTextureProcessor = null;
            }
            this.mContext = null;
            if (mTempFile != null) {
                new File(mTempFile).delete();
                mTempFile = null;
            }
        }
    }

    /**
     * Adds spherical metadata only when the viewport equals the cropped frame buffer. Example:
     * viewport 3840x1920 equal to the crop, a source with an offset and a planar type gives mono,
     * because 3840 == 1920 * 2; a square 2880x2880 viewport gives top-bottom. When sizes differ,
     * only mNeedPanoInfo can add mono.
     */
    private void applyPanoInfo(ISource input) {
        boolean hasOffset = input.hasOffset();
        if (getViewportWidth() == getFboWidth() && getViewportHeight() == getFboHeight()) {
            if (hasOffset && ARComposerConfig.isPlanarType(mType)) {
                if (getViewportWidth() == getViewportHeight()) {
                    mARCompose.setOption("FFMuxer:SphericalType=top-bottom");
                } else if (getViewportWidth() == getViewportHeight() * 2) {
                    mARCompose.setOption("FFMuxer:SphericalType=mono");
                }
            } else if (!hasOffset && input.getModelType() != MODEL_TYPE.NORMAL && ARComposerConfig.isPlanarType(mType)) {
                if (getViewportWidth() == getViewportHeight() * 2) {
                    mARCompose.setOption("FFMuxer:SphericalType=mono");
                }
            }
        } else if (mNeedPanoInfo) {
            mARCompose.setOption("FFMuxer:SphericalType=mono");
        }
    }

    @Override
    public int getFboWidth() {
        return mCropRect.getWidth();
    }

    @Override
    public int getFboHeight() {
        return mCropRect.getHeight();
    }

    @Override
    public int getViewportWidth() {
        return mWidth;
    }

    @Override
    public int getViewportHeight() {
        return mHeight;
    }

    /**
     * The crop origin is negated so the viewport is shifted back to it; a crop with left 100 gives
     * an offset of -100.
     */
    @Override
    public int getViewportOffsetX() {
        return -mCropRect.left;
    }

    @Override
    public int getViewportOffsetY() {
        return -mCropRect.top;
    }

    /**
     * Builds a new renderer for each call; only the sticker is cached across calls in mSticker.
     * The strategy and model come from three branches: 120 fps input with type 100, non-planar
     * types, and planar types.
     */
    @Override
    public Insta360PanoRenderer getRenderer(ISource source, boolean threadSafe) {
        Insta360PanoRenderer renderer = new Insta360PanoRenderer(mContext);
        renderer.getSeamlessWorker().setEnabled(mUseSeamless);
        if (!TextUtils.isEmpty(mOffset)) {
            source.updateOffset(mOffset);
        }
        BaseRenderEffectStrategy strategy;
        RenderModel renderModel;
        if (MetaUtil.is120fpsVideo(mInput) && mType == 100) {
            strategy = new SlomoStrategy();
            renderModel = new SphericalStitchModel(renderer.getId());
        } else if (!ARComposerConfig.isPlanarType(mType)) {
            // Types 101 and 104 use LittleStarStrategy, 103 and 105 MagicBallStrategy, and other
            // non-planar types FishEyeStrategy; custom fov and distance are used only when both
            // are positive, otherwise the default constructors apply.
            if (mType == 101 || mType == 104) {
                if (mFov > 0 && mDistance > 0) {
                    strategy = new LittleStarStrategy(mFov, mDistance, -1, -1, 0);
                } else {
                    strategy = new LittleStarStrategy();
                }
            } else if (mType == 103 || mType == 105) {
                if (mFov > 0 && mDistance > 0) {
                    strategy = new MagicBallStrategy(mFov, mDistance);
                } else {
                    strategy = new MagicBallStrategy();
                }
            } else {
                if (mFov > 0 && mDistance > 0) {
                    strategy = new FishEyeStrategy(mFov, mDistance);
                } else {
                    strategy = new FishEyeStrategy();
                }
            }
            // Sources with an offset use the stitching spherical model; others use the plain
            // spherical model.
            if (source.hasOffset()) {
                renderModel = new SphericalStitchModel(renderer.getId());
            } else {
                renderModel = new SphericalModel(renderer.getId());
            }
        } else {
            int w = source.getWidth();
            int h = source.getHeight();
            // Falls back to the dimensions stored in the file when the source reports a zero size,
            // so the aspect ratios below do not divide by zero.
            if (w == 0 || h == 0) {
                ARObject data = ARObject.create(mInput);
                w = data.getDimension()[0];
                h = data.getDimension()[1];
                Log.i("ARTextureComposer", "use dimension");
            }
            // Aspect ratios of source and viewport. Example: source 5760x2880 gives sr = 2.0 and
            // viewport 1920x1080 gives vr of about 1.778.
            float sr = w * 1.0f / h;
            float vr = getViewportWidth() * 1.0f / getViewportHeight();
            Log.i("ARTextureComposer", "w=" + w + " h=" + h + " vw=" + getViewportWidth() + " vh=" + getViewportHeight());
            PlanarRenderModel planarModel;
            // With an offset, a square viewport selects the parallax model; otherwise the comment
            // "stereo" selects the double stitch model, and threadSafe chooses between the shader
            // and non-shader stitch models.
            if (source.hasOffset()) {
                if (getViewportWidth() == getViewportHeight()) {
                    planarModel = new PlanarParallaxModel(renderer.getId());
                } else {
                    if (source.getComment() != null && source.getComment().equals("stereo")) {
                        planarModel = new DoublePlanarStitchModel(renderer.getId());
                    } else if (threadSafe) {
                        planarModel = new ShaderPlanarStitchModel(renderer.getId());
                    } else {
                        planarModel = new PlanarStitchModel(renderer.getId());
                    }
                }
            } else {
                // A plain planar model four units wide with height matching the source ratio:
                // 5760x2880 gives 4 by 2.
                planarModel = new PlanarModel(renderer.getId(), 4.0f, 4.0f * h / w);
            }
            // Exact float comparison, so any difference in ratio reframes the model according to
            // the source model type.
            if (vr != sr) {
                Log.i("ARTextureComposer", "vr=" + vr + " sr=" + sr + " m=" + source.getModelType());
                if (source.getModelType() == MODEL_TYPE.SPHERICAL_TOP_BOTTOM) {
                    // Shifts the model vertically by half of the unused height: vr of about 1.778
                    // gives 4 / 1.778 = 2.25, so setY(-(4 - 2.25) / 2) = -0.875.
                    planarModel.setY(-(4.0f - 4.0f / vr) / 2);
                } else if (source.getModelType() == MODEL_TYPE.SPHERICAL_LEFT_RIGHT) {
                    // Shifts horizontally by the ratio difference: sr 2.0 and vr of about 1.778
                    // give setX of about -0.222.
                    planarModel.setX(-(sr - vr));
                } else if (source.getModelType() == MODEL_TYPE.SPHERICAL_MONO) {
                    // mono sources keep the default framing
                } else if (source.getModelType() == MODEL_TYPE.NORMAL) {
                    b camera = (b) planarModel.getCamera();
                    double w0 = planarModel.getWidth();
                    double h0 = planarModel.getHeight();
                    // Shrinks one side of the model so the framed area has the viewport ratio.
                    // Example: a 4 by 2 model with vr 1.778 is below sr 2.0, so w0 becomes 2 *
                    // 1.778, about 3.556, and h0 stays 2.
                    if (vr > sr) {
                        h0 = w0 / vr;
                    } else {
                        w0 = h0 * vr;
                    }
                    camera.y(w0, h0);
                    // The integer call truncates the sizes, so 3.556 becomes 3.
                    camera.t((int) w0, (int) h0);
                }
            }
            renderModel = planarModel;
            strategy = new FishEyeStrategy();
        }
        // The matrices are passed as the same objects the setters stored, so one pair is shared by
        // every renderer built here.
        renderModel.setPreMatrix(mPreMatrix);
        renderModel.setPostMatrix(mPostMatrix);
        Log.i("xxx", "sstrategy:" + strategy.getClass().getName());
        // A sticker is built only once; a sticker passed to setSticker takes precedence over
        // mStickerInfo. A resid of -1 together with a non-null file selects the file; otherwise
        // the resource id is used.
        if (mSticker == null && mStickerInfo != null) {
            if (ARComposerConfig.isPlanarType(mType)) {
                if (mStickerInfo.getResid() == -1 && mStickerInfo.getFile() != null) {
                    mSticker = StickerFactory.createPlanarSticker(mContext, renderer.getId(), mStickerInfo.getFile(),
                            mStickerInfo.getAngle(), mStickerInfo.getCenter(), mStickerInfo.getRotation(),
                            mStickerInfo.getAlpha(), mStickerInfo.isLogoMode());
                } else {
                    mSticker = StickerFactory.createPlanarSticker(mContext, renderer.getId(), mStickerInfo.getResid(),
                            mStickerInfo.getAngle(), mStickerInfo.getCenter(), mStickerInfo.getRotation(),
                            mStickerInfo.getAlpha(), mStickerInfo.isLogoMode());
                }
            } else {
                if (mStickerInfo.getResid() == -1 && mStickerInfo.getFile() != null) {
                    mSticker = StickerFactory.createSphericalSticker(mContext, renderer.getId(), mStickerInfo.getFile(),
                            mStickerInfo.getAngle(), mStickerInfo.getCenter(), mStickerInfo.getRotation(),
                            mStickerInfo.getAlpha(), mStickerInfo.isLogoMode());
                } else {
                    mSticker = StickerFactory.createSphericalSticker(mContext, renderer.getId(), mStickerInfo.getResid(),
                            mStickerInfo.getAngle(), mStickerInfo.getCenter(), mStickerInfo.getRotation(),
                            mStickerInfo.getAlpha(), mStickerInfo.isLogoMode());
                }
            }
        }
        if (mSticker != null) {
            renderModel.getStickerManager().addSticker(mSticker.getName(), mSticker);
        }
        // The model, including any sticker added above, is complete before init; post-processing
        // filters and the background color are applied after it.
        renderer.init(strategy, null, renderModel, new SingleScreen());
        if (mRmPurple) {
            renderer.getPostProcessingManager().a(new d_2(renderer.getId()));
        }
        // The GPUImage filter is wrapped in an adapter so it runs in the renderer's
        // post-processing chain after any filter added just above.
        if (mExtraGPUImageFilter != null) {
            RajawaliFilterAdapter adapter = new RajawaliFilterAdapter(renderer, mExtraGPUImageFilter);
            renderer.getPostProcessingManager().a(adapter);
        }
        renderer.getRenderModelScene().setBackgroundColor(mColor);
        return renderer;
    }

    /**
     * The listener setters forward to the job only while it exists; after release they do nothing.
     */
    public void setOnOutputFileUpdateListener(ARCompose.OnOutputFileUpdateListener outputFileUpdateListener) {
        if (mARCompose != null) {
            mARCompose.setOutputFileUpdateListener(outputFileUpdateListener);
        }
    }

    public void setOnErrorListener(ARCompose.OnErrorListener onErrorListener) {
        if (mARCompose != null) {
            mARCompose.setOnErrorListener(onErrorListener);
        }
    }

    public void setOnProgressListener(ARCompose.OnProgressListener onProgressListener) {
        if (mARCompose != null) {
            mARCompose.setOnProgressListener(onProgressListener);
        }
    }

    public void setOnCompleteListener(ARCompose.OnCompleteListener onCompleteListener) {
        if (mARCompose != null) {
            mARCompose.setOnCompleteListener(onCompleteListener);
        }
    }


    /**
     * A null array writes nothing and creates no file. A write failure closes the stream and is
     * rethrown as RuntimeException, as is a failure to close.
     */
    private void saveOutputToFile(byte[] data, String output) {
        if (data == null) {
            return;
        }
        FileOutputStream file_out_stream = null;
        try {
            file_out_stream = new FileOutputStream(output);
            file_out_stream.write(data);
        } catch (IOException e) {
            Log.e("Insta360", "failed to save file, path: " + output + ": " + e);
            if (file_out_stream != null) {
                try {
                    file_out_stream.close();
                } catch (IOException ignored) {
                }
            }
            throw new RuntimeException(e);
        }
        try {
            file_out_stream.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The thumbnail path is the output path plus ".te", so a second export to the same output
     * overwrites it.
     */
    private String transformToFile(ByteString buffer) {
        String outputPath = mOutput + ".te";
        Log.i("export", "outputPath:" + outputPath);
        saveOutputToFile(buffer.toByteArray(), outputPath);
        return outputPath;
    }

    public void setSeekPos(float seekPos) {
        mSeekPos = seekPos;
    }

    public void setSticker(ISticker sticker) {
        mSticker = sticker;
    }

    /**
     * Stores the matrix by reference; later changes to the passed object reach any renderer built
     * afterwards.
     */
    public void setPreMatrix(Matrix4 preMatrix) {
        mPreMatrix = preMatrix;
    }

    public void setPostMatrix(Matrix4 postMatrix) {
        mPostMatrix = postMatrix;
    }

    /**
     * Read by applyPanoInfo only when the viewport differs from the cropped frame buffer.
     */
    public void setNeedPanoInfo(boolean needPanoInfo) {
        this.mNeedPanoInfo = needPanoInfo;
    }

    public void setRmPurple(boolean rmPurple) {
        this.mRmPurple = rmPurple;
    }

    public double getDistance() {
        return mDistance;
    }
}
