/*
 * Runs one video export job. run() checks for cancellation, preloads the input's extra data,
 * builds an export strategy on an INSEditor, then starts the editor and releases the strategy once
 * start returns. The strategy's option strings come from the capture request: crop size, frame
 * rate, bitrate, fragment flag, panorama layout and selected metadata. The task is also the
 * callback of a CaptureTextureProcessor, which is installed as the strategy's texture filter.
 * Editor callbacks become progress, file-size, finish, error or cancel notifications keyed by the
 * request id. cancel() and the setup in run() share the task's lock, so a cancel either prevents
 * setup or stops an editor that already exists.
 */
package com.melsatra.insta360.export.services;

import android.content.Context;
import android.util.Log;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.arveditor.INSEditor;
import com.melsatra.arveditor.strategy.Strategy;
import com.melsatra.arveditor.strategy.StrategyExport;
import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.MODEL_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.export.exporter.ARComposerConfig;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.filter.RajawaliFilterAdapter;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerInfo;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.BaseRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import k.a.o.g.d_2;

public class CaptureTask extends Task implements INSEditor.Callback, CaptureTextureProcessor.Callback {

    private final static String TAG = "CaptureTask";

    private CaptureRequest mCaptureRequest;
    private Strategy mStrategy;
    private INSEditor mEditor;

    private CaptureTextureProcessor mTextureProcessor;

    /**
     * Written by cancel() and read by run(), both while holding this task's lock.
     */
    private boolean mCancel = false;

    /**
     * Shared map keyed by request id; this task removes its own id when the editor ends, fails or
     * is canceled.
     */
    private Map mTaskMap;

    public CaptureTask(Context context, Map taskMap, CaptureRequest captureRequest) {
        mCaptureRequest = captureRequest;
        mContext = context;
        mTaskMap = taskMap;
        Log.i("xym","CaptureTask init:" + captureRequest.toString());

    }

    /**
     * Appends stereo and mapping tags to options, or nothing, depending on viewport and crop size,
     * the source's offset and model type, and whether the request type is planar.
     */
    private void applyPanoInfo(ISource source,List<String> options){
        boolean has3DOffset = source.hasOffset();
        // Layout is inferred only when the request's width and height equal the crop size rounded
        // down to multiples of 4; otherwise the only input is mNeedPanoInfo.
        if(getViewportWidth() == getFboWidth() && getViewportHeight() == getFboHeight()){
            if(!has3DOffset || !ARComposerConfig.isPlanarType(mCaptureRequest.getType())) {
                // This branch covers sources with no offset or non-planar types. Only a planar
                // request with an offset-free, non-NORMAL source and a 2:1 viewport such as
                // 3840x1920 gets the mono equirectangular tags.
                if (has3DOffset || source.getModelType() == MODEL_TYPE.NORMAL
                        || !ARComposerConfig.isPlanarType(mCaptureRequest.getType())
                        || getViewportWidth() != getViewportHeight()*2) {
                    return;
                }
                options.add("ARVEditor:Stere3D=mono");
                options.add("ARVEditor:SphericalMapping=equirectangular");
                return;
            }
            // For an offset source with a planar type, a square viewport such as 2880x2880 is
            // tagged top-bottom and a 2:1 one mono equirectangular. Any other ratio gets no tag.
            if (getViewportWidth() == getViewportHeight()) {
                options.add("ARVEditor:Stere3D=top-bottom");
            }else if(getViewportWidth() == getViewportHeight()*2){
                options.add("ARVEditor:Stere3D=mono");
                options.add("ARVEditor:SphericalMapping=equirectangular");
            }
        }else if(mCaptureRequest.mNeedPanoInfo){
            options.add("ARVEditor:Stere3D=mono");
            options.add("ARVEditor:SphericalMapping=equirectangular");
        }
    }

    /**
     * Must run before mEditor.start(). It copies each capture item's time range, speed and OST
     * flag into a media item aligned to video, in list order.
     */
    private void initStrategy(){
        mEditor = new INSEditor();
        mTextureProcessor = new CaptureTextureProcessor(mContext, mCaptureRequest, this);
        StrategyExport.MediaItem[] items = new StrategyExport.MediaItem[mCaptureRequest.getCaptureItems().size()];
        for(int i = 0; i < mCaptureRequest.getCaptureItems().size(); i++) {
            items[i] = new StrategyExport.MediaItem();
            items[i].startTime = mCaptureRequest.getCaptureItems().get(i).startTime;
            items[i].endTime = mCaptureRequest.getCaptureItems().get(i).endTime;
            items[i].playbackSpeed = mCaptureRequest.getCaptureItems().get(i).playbackSpeed;
            items[i].align = StrategyExport.MediaItem.Align.Video;
            items[i].enableOST = mCaptureRequest.getCaptureItems().get(i).enableOST;
        }
        StrategyExport.BGM bgm = new StrategyExport.BGM();
        bgm.fileUrl = mCaptureRequest.getBgmUrl();
        bgm.offset = mCaptureRequest.getBgmOffset();
        bgm.weight = mCaptureRequest.getBgmWeight();

        int fboWidth = getFboWidth();
        int fboHeight = getFboHeight();
        // The first six options keep this fixed order. The metadata loop reads index 5, so adding
        // an option earlier would change the prefix of every metadata entry.
        List<String> options = new ArrayList<>();
        options.add("ARVEditor:Width=" + fboWidth);
        options.add("ARVEditor:Height=" + fboHeight);
        options.add("ARVEditor:Fps=" + mCaptureRequest.getFrameRate());
        options.add("ARVEditor:DisableHWDecode=0");
        options.add("ARVEditor:Bitrate=" + mCaptureRequest.getBitrate());

        options.add("ARVEditor:Metadata=");
        // 90 when fragmented output is requested, 0 otherwise.
        options.add("ARVEditor:FragmentMP4=" + (mCaptureRequest.isFragmentFormat() ? 90 : 0));

        // Layout tags land after the six base options and before any metadata entries.
        applyPanoInfo(SourceFactory.create(mCaptureRequest.mInput),options);

        // each known metadata entry is added as its own option, prefixed with the "ARVEditor:Metadata=" option (index 5)
        for(String key : mCaptureRequest.getMetadata().keySet()) {
            Object value = mCaptureRequest.getMetadata().get(key);
            String metakey = null;
            // Only Make, Model and CreateTime are forwarded, renamed to make, model and comment;
            // any other key is dropped. For example Make=Cam yields
            // ARVEditor:Metadata=<key>make</key><value>Cam</value>.
            if (key.equals("Make")) {
                metakey = "make";
            } else if (key.equals("Model")) {
                metakey = "model";
            } else if (key.equals("CreateTime")) {
                metakey = "comment";
            }
            if (metakey != null) {
                options.add( options.get(5) + "<key>" + metakey + "</key><value>" + value + "</value>");
            }
        }

        Log.i("CaptureTask", "input:" + mCaptureRequest.getInput() + " output:" + mCaptureRequest.getOutput() + " fboWidth:" + fboWidth + " fboHeight:" + fboHeight);

        mStrategy = mEditor.createStrategy(Strategy.Type.Export);
        mStrategy.setInput(mCaptureRequest.getInput());
        mStrategy.setOutput(mCaptureRequest.getOutput());
        mStrategy.setTextureFilter(mTextureProcessor);

        mStrategy.setOptions(options.toArray(new String[options.size()]));
        ((StrategyExport)mStrategy).setMediaItems(items);
        ((StrategyExport)mStrategy).setBGM(bgm);

        // Routes the editor's progress, update, end, error and cancel events to the onEditor
        // methods below.
        mEditor.addCallback(this);
    }

    /**
     * Parses the input's ARObject synchronously on the calling thread when it lacks extra
     * metadata. A null object is skipped.
     */
    private void preLoadExtraData(){
        ARObject arObject = ARObject.create(mCaptureRequest.getInput());
        if(arObject != null){
            if (!arObject.hasExtraMetaData()) {
                arObject.syncParse();
            }
        }
    }

    @Override
    public void cancel() {
        // Shares the lock with run()'s setup. Either run() then sees mCancel and returns before
        // creating the editor, or mEditor already exists here and stop() is called. Before run()
        // starts, only the flag is set.
        synchronized (this) {
            mCancel = true;
            if (mEditor != null) {
                Log.i(TAG, "mEditor.stop");
                mEditor.stop();
            }
        }
    }

    @Override
    public int getFboHeight() {
        // Rounds the crop height down to a multiple of 4; with the width treated the same way, a
        // 1921x1081 crop gives a 1920x1080 buffer.
        return mCaptureRequest.getCropRect().getHeight()/4*4;
    }

    @Override
    public int getFboWidth() {
        return mCaptureRequest.getCropRect().getWidth()/4*4;
    }

    @Override
    public Insta360PanoRenderer getRenderer(ISource source,boolean isVr) {
        Insta360PanoRenderer panoRenderer = new Insta360PanoRenderer(mContext);
        RenderModel renderModel;
        if (source.hasOffset()) {
            if (ARComposerConfig.isPlanarType(mCaptureRequest.getType()))
                renderModel = new PlanarStitchModel(panoRenderer.getId());
            else
                renderModel = new SphericalStitchModel(panoRenderer.getId());
        } else {
            if (ARComposerConfig.isPlanarType(mCaptureRequest.getType()))
                renderModel = new PlanarModel(panoRenderer.getId());
            else
                renderModel = new SphericalModel(panoRenderer.getId());
        }
        renderModel.setPreMatrix(mCaptureRequest.getPreMatrix());
        renderModel.setPostMatrix(mCaptureRequest.getPostMatrix());

        ISticker stickerItem = null;
        StickerInfo tempSticker = mCaptureRequest.getSticker();
        if (tempSticker != null) {
            // A sticker is built from its file only when the resource id is -1 and a file is set.
            // Every other non-null sticker is built from its resource id.
            if(tempSticker.getResid() == -1 && tempSticker.getFile() != null)
            {
                if (ARComposerConfig.isPlanarType(mCaptureRequest.getType())) {
                    stickerItem = StickerFactory.createPlanarSticker(mContext, panoRenderer.getId(), tempSticker.getFile(), tempSticker.getAngle(), tempSticker.getCenter(), tempSticker.getRotation(), tempSticker.getAlpha(), tempSticker.isLogoMode());
                } else {
                    stickerItem = StickerFactory.createSphericalSticker(mContext, panoRenderer.getId(), tempSticker.getFile(), tempSticker.getAngle(), tempSticker.getCenter(), tempSticker.getRotation(), tempSticker.getAlpha(), tempSticker.isLogoMode());
                }
            } else {
                if (ARComposerConfig.isPlanarType(mCaptureRequest.getType())) {
                    stickerItem = StickerFactory.createPlanarSticker(mContext, panoRenderer.getId(), tempSticker.getResid(), tempSticker.getAngle(), tempSticker.getCenter(), tempSticker.getRotation(), tempSticker.getAlpha(), tempSticker.isLogoMode());
                } else {
                    stickerItem = StickerFactory.createSphericalSticker(mContext, panoRenderer.getId(), tempSticker.getResid(), tempSticker.getAngle(), tempSticker.getCenter(), tempSticker.getRotation(), tempSticker.getAlpha(), tempSticker.isLogoMode());
                }
            }
        }
        // The sticker is stored under its own name.
        if (stickerItem != null) renderModel.getStickerManager().addSticker(stickerItem.getName(), stickerItem);
        BaseRenderEffectStrategy effectStrategy;

        // Planar requests use FishEyeStrategy. Spherical ones use an inline strategy with normal
        // FOV 100, normal distance 650, degreeX 0 and both VR values at -1.
        if (ARComposerConfig.isPlanarType(mCaptureRequest.getType())) {
            effectStrategy = new FishEyeStrategy();
        } else {
            effectStrategy = new BaseRenderEffectStrategy() {
                @Override
                protected void initParams() {
                    mNormalFov = 100.0d;
                    mNormalDistance = 650.0d;
                    mVRFov = -1.0d;
                    mVRDistance = -1.0d;
                    mDegreeX = 0.0d;
                }
            };
        }

        panoRenderer.init(effectStrategy, null, renderModel, new SingleScreen());
        // When getRmPurple() is true, a d_2 created with the renderer id is passed to the
        // post-processing manager before any filter.
        if (mCaptureRequest.getRmPurple()) {
            panoRenderer.getPostProcessingManager().a(new d_2(panoRenderer.getId()));
        }

        // Each filter param that yields a non-null GPUImageFilter is wrapped in a
        // RajawaliFilterAdapter and passed on in list order. Null results are skipped.
        for (FilterParam filterParam : mCaptureRequest.getFilterParams()) {
            GPUImageFilter gpuImageFilter = filterParam.createFilter(mContext);
            if (gpuImageFilter != null) {
                RajawaliFilterAdapter rajawaliFilterAdapter = new RajawaliFilterAdapter(panoRenderer, gpuImageFilter);
                panoRenderer.getPostProcessingManager().a(rajawaliFilterAdapter);
            }
        }

        // The request's color is set as the scene background.
        panoRenderer.getRenderModelScene().setBackgroundColor(mCaptureRequest.getColor());

        return panoRenderer;
    }

    @Override
    public int getViewportHeight() {
        return mCaptureRequest.getHeight();
    }

    @Override
    public int getViewportOffsetX() {
        // Crop left is negated (left 200 gives -200), while the Y offset returns top unchanged.
        return -mCaptureRequest.getCropRect().left;
    }

    @Override
    public int getViewportOffsetY() {
        return mCaptureRequest.getCropRect().top;
    }

    @Override
    public int getViewportWidth() {
        return mCaptureRequest.getWidth();
    }

    @Override
    public void onEditorCanceled() {
        Log.i(TAG, "onEditorCanceled");

        // Any partial output file is deleted before the id leaves the task map and the cancel
        // notification goes out.
        File file = new File(mCaptureRequest.getOutput());
        if(file.exists()) {
            Log.i(TAG, "delete file:" + mCaptureRequest.getOutput());
            file.delete();
        }
        mTaskMap.remove(mCaptureRequest.getId());
        sendCancel(mCaptureRequest.getId());
    }

    @Override
    public void onEditorEnd() {
        Log.i(TAG, "onEditorEnd");
        // Each terminal callback removes the id first, so the map no longer holds this task when
        // listeners are told.
        mTaskMap.remove(mCaptureRequest.getId());
        sendFinish(mCaptureRequest.getId());
    }

    @Override
    public void onEditorError(int i) {
        Log.i(TAG, "onEditorError");
        mTaskMap.remove(mCaptureRequest.getId());
        sendError(mCaptureRequest.getId(), i);
    }

    @Override
    public void onEditorProgress(double v) {
        Log.i(TAG, "onEditorProgress:" + v);
        // Editor progress is scaled by 100, so 0.25 is reported as 25.0.
        sendProgress(mCaptureRequest.getId(), (float)v * 100);
    }

    @Override
    public void onEditorUpdate(int status) {
        // Only status 0 is handled: it reports the output file's current length if the file
        // exists. Other statuses are ignored.
        if (status == 0) {
            Log.i(TAG, "onEditorUpdate:" + status);

            File file = new File(mCaptureRequest.getOutput());
            if(file.exists()) {
                sendFileSizeChanged(mCaptureRequest.getId(), mCaptureRequest.getOutput(), file.length());
            }
        }
    }

    @Override
    public void run() {
        // The base class's run() executes before the cancellation check.
        super.run();

        synchronized (this) {
            if (mCancel) {
                Log.i(TAG, "tast start faild. task is canceled.");
                return;
            }

            preLoadExtraData();

            initStrategy();
        }
        // start() and releaseStrategy() run outside the lock, so cancel() can still take it and
        // call stop() during the export. The strategy is released only after start() returns.
        mEditor.start();
        mEditor.releaseStrategy();
    }
}
