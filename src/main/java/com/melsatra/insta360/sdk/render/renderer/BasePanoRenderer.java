/*
 * Base renderer for panorama views. The constructor builds a post-processing manager holding one
 * render pass over this renderer's RenderScene, and that scene draws by walking the screen's
 * render layers. Surface callbacks record the current EGL context. Size changes then set the
 * viewport, run one-time scene setup and start rendering. Subclasses must assign screen before the
 * first surface size change, because initScene and the scene's draw use it directly.
 */
package com.melsatra.insta360.sdk.render.renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.MotionEvent;

import com.melsatra.insta360.arutils.utils.DownloadFileCache;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.sdk.render.target.RenderTarget;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerManager;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.source.SourceManager;
import com.melsatra.insta360.sdk.render.util.SeamlessWorker;
import com.melsatra.nativeutils.NativeGlUtils;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import k.a.o.e_2;
import k.a.o.g.c;

public abstract class BasePanoRenderer extends k.a.q.a {

    protected TextureHolder textureHolder;

    protected SourceManager sourceManager;
    protected boolean initialized = false;
    protected String tag;

    protected RenderModel renderModel;

    protected BaseScreen screen;

    protected RenderTarget sceneRenderer;

    protected e_2 postProcessingManager;
    protected c renderPass;

    protected RenderScene renderModelScene;

    /**
     * Captured in onRenderSurfaceCreated and null until then.
     */
    protected EGLContext eglContext;
    /**
     * 当前 EGL 上下文的 native 句柄
     */
    protected long eglContextNativeHandle;
    protected SeamlessWorker seamlessWorker;

    public BasePanoRenderer(Context context) {
        super(context, true);
        seamlessWorker = new SeamlessWorker();

        postProcessingManager = new e_2();
        // The cast assumes the current scene is the RenderScene that a() creates; any other scene
        // type fails here with ClassCastException.
        renderModelScene = (RenderScene) getCurrentScene();
        renderPass = new c(renderModelScene, 0);
        postProcessingManager.a(renderPass);

        // Calls the manager directly, so the manager must already be built at this point.
        setLastComponentRenderToScreen();

        sceneRenderer = new RenderTarget(getId(), false);
        Insta360Log.i("BasePanoRenderer", "init renderer " + getId());
    }

    @Override
    protected k.a.r.a a() {
        return new RenderScene(this);
    }

    public class RenderScene extends k.a.r.a {
        public RenderScene(k.a.q.a renderer) {
            super(renderer);
        }

        @Override
        protected void a(k.a.m.a ctx) {
            // For each layer index in order, the screen gets a before call with the camera, a
            // render call with the draw context, then an after call. With two layers the sequence
            // is before 0, render 0, after 0, before 1, render 1, after 1.
            List<BaseScreen.RenderLayer> layerList = screen.getRenderLayers();
            for (int i = 0; i < layerList.size(); i++) {
                screen.onRenderBefore(i, BasePanoRenderer.this, layerList.get(i), getCamera());
                screen.onRender(i, BasePanoRenderer.this, layerList.get(i), ctx);
                screen.onRenderAfter(i);
            }
        }
    }

    public SourceManager getSourceManager() {
        return sourceManager;
    }

    public EGLContext getEGLContext() {
        return eglContext;
    }

    public e_2 getPostProcessingManager() {
        return postProcessingManager;
    }

    public k.a.r.a getRenderModelScene() {
        return renderModelScene;
    }

    public c getRenderPass() {
        return renderPass;
    }

    @Override
    protected void a(long ns, double deltaTime) {

        // onDestroy sets the manager to null, so frame callbacks arriving after destruction are
        // skipped here.
        if (postProcessingManager != null) {
            postProcessingManager.h(ns, deltaTime);
        }
    }

    @Override
    public void initScene() {
        // Without a render model, the scene keeps its current camera.
        if (renderModel != null) {
            renderModelScene.switchCamera(renderModel.getCamera());
        }
        // C and D hold the size last written by onRenderSurfaceSizeChanged, which sets them before
        // it calls this method.
        screen.onSizeChanged(C, D);
        postProcessingManager.g(this, C, D);
    }

    @Override
    public void onDestroy() {
        Insta360Log.i("BasePanoRenderer", "onDestroy " + getId());
        // Base teardown runs first, then this renderer's own resources. Releasing the texture
        // holder also destroys its player.
        super.onDestroy();

        if (seamlessWorker != null) {
            seamlessWorker.release();
            seamlessWorker = null;
        }

        if (renderModel != null) {
            renderModel.deInit();
            renderModel = null;
        }

        if (textureHolder != null) {
            textureHolder.release();
            textureHolder = null;
        }

        setFPSUpdateListener(null);

        postProcessingManager = null;

        DownloadFileCache.getInstance().destroy();
    }

    /**
     * OpenGl Surface 创建时会调用到
     */
    @Override
    public void onRenderSurfaceCreated(EGLConfig config, GL10 gl, int width, int height) {
        super.onRenderSurfaceCreated(config, gl, width, height);
        Insta360Log.i("BasePanoRenderer", " surface created  id:" + getId());
        Insta360Log.i("xym_test", "onRenderSurfaceCreated:" + Thread.currentThread().getName());
        // Must run on the thread where the GL context is current; otherwise eglGetCurrentContext
        // reports no context.
        eglContext = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();

        try {
            eglContextNativeHandle = NativeGlUtils.getCurrentEglContextNativeHandle();
        } catch (NoClassDefFoundError e) {
            Log.e("BasePanoRenderer", "no class def found ARCompose JniUtils!!!!");
        }
    }

    /**
     * OpenGl Surface SurfaceTextureSize改变时会调用到
     */
    @Override
    public synchronized void onRenderSurfaceSizeChanged(GL10 gl, int width, int height) {
        Insta360Log.i("xym_test", "onRenderSurfaceSizeChanged start width:" + width + " height:" + height + " " + Thread.currentThread().getName());
        Insta360Log.i("BasePanoRenderer", "onRenderSurfaceSizeChanged w:" + width + " height:" + height + " id:" + getId());
        Insta360Log.i("Insta", "onRenderSurfaceSizeChanged w:" + width + " height:" + height);
        C = width;
        D = height;

        // These are static, so the most recently resized renderer sets the sticker viewport for
        // every renderer.
        StickerManager.sViewPortWidth = width;
        StickerManager.sViewPortHeight = height;

        // E and F override the viewport when above -1. With width 1080 and E at -1 the viewport
        // width is 1080; with E at 720 it is 720.
        int viewportWidth = E > -1 ? E : C;
        int viewportHeight = F > -1 ? F : D;
        setViewPort(viewportWidth, viewportHeight);

        // Q is false only before the first completed size change, so this full scene setup runs
        // once.
        if (!Q) {
            getCurrentScene().resetGLState();
            initScene();
            getCurrentScene().initScene();
        }

        if (!getSceneCachingEnabled()) {
            G.i();
            H.h();
            c();
        } else if (getSceneCachingEnabled() && Q) {
            screen.onSizeChanged(C, D);
            if (postProcessingManager != null) {
                postProcessingManager.i(C, D);
            }
        }

        // Set only after both branches, so the checks above see the state from before this call.
        Q = true;

        startRendering();
        Insta360Log.i("xym_test", "onRenderSurfaceSizeChanged end ");
    }

    @Override
    public void onRenderSurfaceDestroyed(SurfaceTexture surfaceTexture) {
        super.onRenderSurfaceDestroyed(surfaceTexture);
        Insta360Log.i("xym_test", "onRenderSurfaceDestroyed:" + Thread.currentThread().getName() + ", " + getId());
    }

    public void setLastComponentRenderToScreen() {
        postProcessingManager.j(0);
    }

    public RenderModel getRenderModel() {
        return renderModel;
    }

    public TextureHolder getTextureHolder() {
        return textureHolder;
    }

    public SeamlessWorker getSeamlessWorker() {
        return seamlessWorker;
    }

    public long getEGLContextNativeHandle() {
        return eglContextNativeHandle;
    }

    /**
     * Does nothing in this class, so touch input is ignored unless a subclass overrides it.
     */
    public void onTouchEvent(MotionEvent event) {
    }

    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xOffsetPixels, int yOffsetPixels) {
    }
}
