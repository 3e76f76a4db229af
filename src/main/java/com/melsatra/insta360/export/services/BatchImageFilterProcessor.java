/*
 * Renders batch export frames through a panoramic renderer in the EGL context that is current on
 * the calling thread. init builds the renderer from the task, points its post-processing at the
 * pipeline's framebuffer, swaps the task's source for a texture source of the same size and
 * offset, and renders once. filter then rebuilds the per-frame state (viewport, background,
 * sticker, pass chain, matrices), binds the frame's texture and renders. mRenderer and
 * mRmPurplePass are created in init and cleared in deInit, so filter only works between those two
 * calls.
 */
package com.melsatra.insta360.export.services;

import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.arcompose.BatchData;
import com.melsatra.arcompose.BatchImageFilter;
import com.melsatra.arcompose.BatchPipelineInfo;
import com.melsatra.arcompose.BatchTask;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.TextureSource;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.filter.RajawaliFilterAdapter;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.math.Matrix4;
import k.a.o.c;
import k.a.o.g.d_2;

public class BatchImageFilterProcessor implements BatchImageFilter {
    Insta360PanoRenderer mRenderer;
    /**
     * Rajawali stores this array column-major, so the last four values are a translation of 1 on y
     * after a y scale of -1; a texture coordinate v becomes 1 - v, e.g. 0.25 maps to 0.75.
     */
    private static final Matrix4 REVERSE_UV = new Matrix4(new float[]{
            1, 0, 0, 0, //
            0, -1, 0, 0, //
            0, 0, 1, 0, //
            0, 1, 0, 1
    });

    d_2 mRmPurplePass;

    @Override
    public void deInit(BatchTask task, BatchPipelineInfo batchPipelineInfo) {
        // The null check makes a second deInit, or one without init, do nothing; the renderer is
        // paused before it is destroyed.
        if (null != mRenderer) {
            mRmPurplePass = null;
            mRenderer.onPause();
            mRenderer.onDestroy();
            mRenderer.onRenderSurfaceDestroyed(null);
            mRenderer = null;
        }
    }

    @Override
    public int filter(BatchTask task, BatchPipelineInfo info, BatchData batchData) {
        // The task is read from batchData, not from the task parameter, and must be a BatchTaskImp
        // or the cast throws.
        BatchTaskImp taskImp = (BatchTaskImp) batchData.task;
        Request request = taskImp.getRequest();
        ISource source = taskImp.createSource();

        // The renderer is driven through whatever context is current on this thread, so filter
        // must run on the thread that ran init.
        EGLContext eglContext = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
        mRenderer.onRenderSurfaceSizeChanged((GL10) eglContext.getGL(), taskImp.getViewportWidth(), taskImp.getViewportHeight());
        mRenderer.getRenderModelScene().setBackgroundColor(request.getColor());

        // Stickers are cleared every frame so an earlier frame's sticker never carries over; at
        // most one is added back.
        mRenderer.getRenderModel().getStickerManager().removeAllStickers();
        ISticker sticker = taskImp.createSticker(mRenderer.getId());
        if(null != sticker) {
            mRenderer.getRenderModel().getStickerManager().addSticker(sticker.getName(), sticker);
        }

        // The pass chain is rebuilt for each frame: the render pass first, then mRmPurplePass when
        // the request asks for it, then one adapter per filter parameter in list order.
        mRenderer.getPostProcessingManager().b();
        mRenderer.getPostProcessingManager().a(mRenderer.getRenderPass());

        if(request.getRmPurple()) {
            mRenderer.getPostProcessingManager().a(mRmPurplePass);
        }

        List<FilterParam> filterInfos = request.getFilterParams();
        for (FilterParam filterInfo : filterInfos) {
            GPUImageFilter filter = filterInfo.createFilter(taskImp.getContext());
            // Parameters that yield no filter are skipped, and the other filters are created anew
            // for each frame.
            if(null != filter) {
                RajawaliFilterAdapter adapter = new RajawaliFilterAdapter(mRenderer, filter);
                mRenderer.getPostProcessingManager().a(adapter);
            }
        }

        Log.i("xxxfs","framePtsUs:" + batchData.framePtsUs);
        Matrix4 pre = taskImp.getPreMatrix();
        Matrix4 post = taskImp.getPostMatrix(batchData.framePtsUs);
        // A null matrix leaves the one set on an earlier frame in place.
        if(null != pre) {
            mRenderer.getRenderModel().setPreMatrix(pre);
        }
        if(null != post) {
            mRenderer.getRenderModel().setPostMatrix(post);
        }
        mRenderer.setRenderEffectStrategy(taskImp.createRenderEffectStrategy());
        // The model is updated only for sources that carry an offset.
        if(source.hasOffset()) {
            mRenderer.getRenderModel().updateModel(mRenderer, source);
        }
        int viewportOffsetX = taskImp.getViewportOffsetX();
        int viewportOffsetY = taskImp.getViewportOffsetY();
        mRenderer.getPostProcessingManager().k(viewportOffsetX);
        mRenderer.getPostProcessingManager().l(viewportOffsetY);

        mRenderer.getTextureHolder().getTexture().I(batchData.textureId);
        mRenderer.getTextureHolder().getTexture().J(REVERSE_UV); //Reverse
        mRenderer.onRenderFrame((GL10) eglContext.getGL());
        mRenderer.onRenderFrame((GL10) eglContext.getGL());
        // Cull face and depth test are left disabled for whatever draws next on this context.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        return 0;
    }

    @Override
    public int init(BatchTask task, BatchPipelineInfo info) {
        BatchTaskImp taskImp = (BatchTaskImp) task;

        ISource source = taskImp.createSource();
        // The source only supplies size, offset and type; drawing uses a texture source built from
        // them below.
        mRenderer = new Insta360PanoRenderer(taskImp.getContext());
        mRenderer.getSeamlessWorker().setEnabled(taskImp.useSeamless());
        mRenderer.init(taskImp.createRenderEffectStrategy(), null, taskImp.createRenderModel(mRenderer), new SingleScreen());
        mRmPurplePass = new d_2(mRenderer.getId());

        // Post-processing output goes to the pipeline's framebuffer rather than to a screen.
        mRenderer.getPostProcessingManager().j(info.filterRenderFBO);

        EGLContext eglContext = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
        mRenderer.onResume();
        // The surface is created with -1 sizes, and the real viewport size is applied on the next
        // line.
        mRenderer.onRenderSurfaceCreated(null, (GL10) eglContext.getGL(), -1, -1);
        mRenderer.onRenderSurfaceSizeChanged((GL10) eglContext.getGL(), taskImp.getViewportWidth(), taskImp.getViewportHeight());
        TextureSource textureSource = (TextureSource) SourceFactory.createSourceFromTexture(source.getWidth(), source.getHeight());

        String offset = source.getOffset();
        Log.i("xym", "batch src source:" + source.toString());
        textureSource.updateOffset(offset);
        // The OES flag comes from the pipeline, because frames arrive as GL texture ids set in
        // filter.
        textureSource.setIsOESTexture(info.isOesTexture);

        // Only image sources get the seamless worker, sized from the task's raw source dimensions.
        if (source.getType() == SOURCE_TYPE.IMAGE) {
            mRenderer.getSeamlessWorker().init(task.srcWidth, task.srcHeight, offset);
            mRenderer.getSeamlessWorker().setImageSource((ImageSource) source);
        }

        Log.i("xym", "batch init source:" + textureSource.toString());

        mRenderer.setTextureDirty(textureSource);

        com.melsatra.nativeutils.Log.i(BatchTask.TAG, " yRotated:" + info.renderResultNeedReverse);

        List<c>  passes = mRenderer.getPostProcessingManager().c();
        // The flip setting goes to the last pass in the chain; an empty chain would throw here.
        c pass = passes.get(passes.size()-1);
        pass.setRotated(info.renderResultNeedReverse);
        // When that pass is a k.a.o.g.c, the model's back-sided setting follows the same flag.
        if(pass instanceof k.a.o.g.c) {
            mRenderer.getRenderModel().setBackSided(info.renderResultNeedReverse);
        }

        int viewportOffsetX = taskImp.getViewportOffsetX();
        int viewportOffsetY = taskImp.getViewportOffsetY();
        mRenderer.getPostProcessingManager().k(viewportOffsetX);
        mRenderer.getPostProcessingManager().l(viewportOffsetY);

        // One frame is rendered during init, before any batch data arrives.
        mRenderer.onRenderFrame((GL10) eglContext.getGL());
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        return 0;
    }
}
