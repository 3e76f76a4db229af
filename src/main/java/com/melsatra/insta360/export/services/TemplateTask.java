/*
 * Exports a template video by rendering an input through a panoramic renderer and encoding it
 * frame by frame into the request's output file, with post-processing filters, an optional sticker
 * and keyframe animations. run works through a fixed sequence on the calling thread: it parses
 * extra data, builds the renderer and offscreen surface, builds the capture and animator, pauses
 * briefly and starts the capture. It then blocks on a semaphore until the encoder callbacks
 * onComplete or onError release it. cancel sets a volatile flag that run checks between steps, and
 * it also stops the capture if one exists. In every case run then destroys the surface and removes
 * the task's id from the shared task map.
 */
package com.melsatra.insta360.export.services;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.arcompose.TextureEncoder;
import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.export.offscreen.RenderCapture;
import com.melsatra.insta360.export.offscreen.RenderSurface;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.Animator;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.FramePropertySwitchAnimation;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.FrameRotateAnimation;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.FrameStrategySwitchAnimation;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.IFrameAnimation;
import com.melsatra.insta360.sdk.render.renderer.filter.RajawaliFilterAdapter;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerInfo;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.nativeutils.Log;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Semaphore;

import k.a.o.g.d_2;

/**
 * Also serves as the encoder's callback target, so finish, error and file-size events from the
 * capture are forwarded to the task's send methods, keyed by the request id.
 */
public class TemplateTask extends Task implements TextureEncoder.Callbacks {

    private static final String TAG = "TemplateTask";

    /**
     * Volatile so that a cancel() made on another thread is seen by the checkCancel calls in run.
     */
    private volatile boolean mCancel;
    private TemplateRequest mTemplateRequest;
    private RenderSurface mRenderSurface;
    private Insta360PanoRenderer mRenderer;
    private RenderCapture mRenderCapture;
    /**
     * Starts with no permits, so waitEnd blocks until an encoder callback releases one.
     */
    private Semaphore mSemaphore = new Semaphore(0);
    /**
     * Shared map from which the task removes its own id when run ends; nothing else here reads it.
     */
    private Map mTaskMap;

    public TemplateTask(Context context, Map taskMap, TemplateRequest request) {
        mTemplateRequest = request;
        mContext = context;
        mTaskMap = taskMap;
        Log.i("xym", "TemplateTask init:" + mTemplateRequest.toString());
    }

    public int getViewportWidth() {
        return mTemplateRequest.getWidth();
    }

    public int getViewportHeight() {
        return mTemplateRequest.getHeight();
    }

    @Override
    public void onComplete() {
        Log.i("xym", "onComplete : " + mTemplateRequest.getId());
        sendFinish(mTemplateRequest.getId());
        // Released after the finish is reported, so run resumes and tears down the surface only
        // once the report has been sent.
        mSemaphore.release();
    }

    @Override
    public void onError(int errorCode) {
        Log.i("xym", "onError : " + mTemplateRequest.getId());
        sendError(mTemplateRequest.getId(), errorCode);
        mSemaphore.release();
    }

    @Override
    public void onInfo(int what, int extra, Object extraData) {
        // Only info code 4 triggers a size report, and only when the output file already exists;
        // the file's current length in bytes is sent.
        if (what == 4) {
            File outputFile = new File(mTemplateRequest.getOutput());
            if (outputFile.exists()) {
                sendFileSizeChanged(mTemplateRequest.getId(), mTemplateRequest.getOutput(), outputFile.length());
            }
        }
    }

    @Override
    public void cancel() {
        Log.i("xym", "cancel : " + mTemplateRequest.getId());
        // The flag alone stops run only at its next checkCancel; cancelling the capture, once it
        // has been built, is what stops an export already in progress.
        mCancel = true;
        if (mRenderCapture != null) {
            mRenderCapture.cancel();
        }
        sendCancel(mTemplateRequest.getId());
    }

    @Override
    public void run() {
        super.run();

        try {
            preLoadExtraData();
            // Each checkCancel between steps turns a pending cancel into StopExportException,
            // which skips the remaining steps but still reaches the finally block.
            checkCancel();
            initRenderer();
            checkCancel();
            initAnimationAndCapture();
            checkCancel();
            // Two 100 ms sleeps, so capture starts about 200 ms after setup, with a cancel check
            // after each sleep; an interrupt only cuts that sleep short.
            int sleepCnt = 2;
            while (sleepCnt-- > 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                checkCancel();
            }
            startFrameSureCapture();
            checkCancel();
            // Blocks until onComplete or onError releases the semaphore.
            waitEnd();
        } catch (StopExportException e) {
            Log.v(TAG, "user cancel the task:" + mTemplateRequest.getId());
        } finally {
            // Runs after success, cancel or any other exception, so the surface is always torn
            // down and the id is freed from the task map.
            release();
            mTaskMap.remove(mTemplateRequest.getId());
        }
    }

    private void checkCancel() throws StopExportException {
        if (mCancel) {
            throw new StopExportException("cancel task!!!");
        }
    }

    private void preLoadExtraData() {
        // Parses the input's extra metadata synchronously before the renderer is built, and only
        // when an ARObject can be created and has no metadata yet.
        ARObject mARObject = ARObject.create(mTemplateRequest.getInput());
        if (mARObject != null && !mARObject.hasExtraMetaData()) {
            mARObject.syncParse();
        }
    }

    private void initRenderer() throws StopExportException {
        //初始化Renderer
        mRenderer = new Insta360PanoRenderer(mContext);
        mRenderer.getSeamlessWorker().setEnabled(mTemplateRequest.useSeamless());
        // If the request cannot produce a model for this renderer id, the failure is reported as a
        // cancel rather than an error, and the task aborts.
        RenderModel renderModel = mTemplateRequest.getRenderModel(mRenderer.getId());
        if (renderModel == null) {
            sendCancel(mTemplateRequest.getId());
            throw new StopExportException("render model can not be created");
        }
        mRenderer.init(SourceFactory.create(mTemplateRequest.getInput()), new FishEyeStrategy(), null, renderModel, new SingleScreen());
        if (mTemplateRequest.getRmPurple()) {
            mRenderer.getPostProcessingManager().a(new d_2(mRenderer.getId()));
        }
        // Filters are added in list order after the optional extra pass; a FilterParam that yields
        // no filter is skipped rather than failing the export.
        for (FilterParam filterParam : mTemplateRequest.getFilterParams()) {
            GPUImageFilter gpuImageFilter = filterParam.createFilter(mContext);
            if (gpuImageFilter != null) {
                RajawaliFilterAdapter filterAdapter
                        = new RajawaliFilterAdapter(mRenderer, gpuImageFilter);
                mRenderer.getPostProcessingManager().a(filterAdapter);
            }
        }
        renderModel.setPreMatrix(mTemplateRequest.getPreMatrix());
        renderModel.setPostMatrix(mTemplateRequest.getPostMatrix());
        ISticker sticker = getSticker(renderModel);
        if (sticker != null) {
            renderModel.getStickerManager().addSticker(sticker.getName(), sticker);
        }

        // The offscreen surface uses the request's width and height, the same size later given to
        // the capture.
        mRenderSurface = new RenderSurface(null, getViewportWidth(), getViewportHeight());
        mRenderSurface.setRenderer(mRenderer);
        // render twice before the capture is set up
        mRenderSurface.render();
        mRenderSurface.render();
    }

    /**
     * Picks a planar or spherical sticker by model type, and uses the file only when the resource
     * id is -1 and a file is set; otherwise it uses the resource id, even if that id is -1 with no
     * file. Returns null when the request has no sticker.
     */
    private ISticker getSticker(RenderModel renderModel) {
        ISticker sticker = null;
        if (mTemplateRequest.getSticker() != null) {
            StickerInfo stickerInfo = mTemplateRequest.getSticker();
            if (renderModel instanceof PlanarRenderModel) {
                if (stickerInfo.getResid() == -1 && stickerInfo.getFile() != null) {
                    sticker = StickerFactory.createPlanarSticker(mContext, mRenderer.getId(), stickerInfo.getFile(), stickerInfo.getAngle(), stickerInfo.getCenter(), stickerInfo.getRotation(), stickerInfo.getAlpha(), stickerInfo.isLogoMode());
                } else {
                    sticker = StickerFactory.createPlanarSticker(mContext, mRenderer.getId(), stickerInfo.getResid(), stickerInfo.getAngle(), stickerInfo.getCenter(), stickerInfo.getRotation(), stickerInfo.getAlpha(), stickerInfo.isLogoMode());
                }
            } else {
                if (stickerInfo.getResid() == -1 && stickerInfo.getFile() != null) {
                    sticker = StickerFactory.createSphericalSticker(mContext, mRenderer.getId(), stickerInfo.getFile(), stickerInfo.getAngle(), stickerInfo.getCenter(), stickerInfo.getRotation(), stickerInfo.getAlpha(), stickerInfo.isLogoMode());
                } else {
                    sticker = StickerFactory.createSphericalSticker(mContext, mRenderer.getId(), stickerInfo.getResid(), stickerInfo.getAngle(), stickerInfo.getCenter(), stickerInfo.getRotation(), stickerInfo.getAlpha(), stickerInfo.isLogoMode());
                }
            }
        }
        return sticker;
    }

    private void initAnimationAndCapture() throws StopExportException {
        // Fps and duration must both be positive; either failure is reported as a cancel and
        // aborts before any capture is built.
        if (mTemplateRequest.getFps() <= 0) {
            sendCancel(mTemplateRequest.getId());
            throw new StopExportException("fps has not set or invalid");
        }
        if (mTemplateRequest.getDuration() <= 0) {
            sendCancel(mTemplateRequest.getId());
            throw new StopExportException("duration has not set or invalid");
        }
        // Must run after initRenderer, since it uses the renderer and the render surface's GL
        // handler.
        mRenderCapture = new RenderCapture(mRenderer, mTemplateRequest.getFps(), getViewportWidth(), getViewportHeight(),
                mTemplateRequest.getBitrate(), mTemplateRequest.getOutput(), false, mTemplateRequest.isFragmentFormat());
        mRenderCapture.setOutputRect(mTemplateRequest.getCropRect().toRect());
        mRenderCapture.setTextureEncoderCallback(this);
        mRenderCapture.setGLHandler(mRenderSurface.getGLHandler());
        Animator animator = new Animator(mTemplateRequest.getDuration());
        // Each animation is bound to the renderer's current model before it is added.
        // Strategy-switch and property-switch animations also get the model's camera, rotate
        // animations get only the model, and other types are added unbound.
        for (IFrameAnimation animation : mTemplateRequest.getFrameAnimations()) {
            if (animation instanceof FrameStrategySwitchAnimation) {
                ((FrameStrategySwitchAnimation) animation).setTransformable3D(mRenderer.getRenderModel());
                ((FrameStrategySwitchAnimation) animation).setCamera(mRenderer.getRenderModel().getCamera());
            } else if (animation instanceof FrameRotateAnimation) {
                ((FrameRotateAnimation) animation).setTransformable3D(mRenderer.getRenderModel());
            } else if (animation instanceof FramePropertySwitchAnimation) {
                ((FramePropertySwitchAnimation) animation).setTransformable3D(mRenderer.getRenderModel());
                ((FramePropertySwitchAnimation) animation).setCamera(mRenderer.getRenderModel().getCamera());
            }
            animator.addFrameAnimation(animation);
        }
        animator.setAnimationListener(new Animator.AnimationListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                Log.i("xym", "onAnimationStart");
            }

            @Override
            public void onAnimationProgress(Animator animator, double progress) {
                // Converts the progress fraction to a percentage, e.g. 0.25 becomes 25.0.
                sendProgress(mTemplateRequest.getId(), (float) progress * 100);

            }

            @Override
            public void onAnimationEnd(Animator animator, boolean b) {
                Log.i("xym", "onAnimationEnd");
            }
        });
        mRenderCapture.setAnimator(animator);
        // Every metadata entry is passed to the capture as an option under its own key.
        for (String key : mTemplateRequest.getMetadata().keySet()) {
            Object value = mTemplateRequest.getMetadata().get(key);
            mRenderCapture.setOption(key, value);
        }
    }

    private void startFrameSureCapture() {
        Log.i("xym", "TemplateTask start");
        mRenderCapture.startCapture();
    }

    private void waitEnd() {
        try {
            Log.i("xym", "TemplateTask wait begin");
            // An interrupt is only logged and ends the wait just as a release would.
            mSemaphore.acquire();
            Log.i("xym", "TemplateTask wait end");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void release() {
        if (mRenderSurface != null) {
            //结束渲染
            Log.i("xym", "mRenderSurface destroy");
            mRenderSurface.destroy();
            // Nulling the reference makes a second release a no-op.
            mRenderSurface = null;
        }
    }

}
