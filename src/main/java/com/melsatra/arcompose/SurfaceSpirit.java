/*
 * Runs a dedicated GL thread with its own Looper that owns an offscreen EGL context and exposes a
 * GlTarget as the input surface. The constructor blocks until initGL has created the context,
 * GlTarget, renderer and FBO, so getInputSurface is usable on return. Each frame callback is
 * re-posted to the GL thread, where onFrameUpdated draws the external texture into the FBO and
 * waits for it. It then hands an ARTexture describing the FBO texture and shared context to
 * Callbacks. release posts teardown to the GL thread, quits its looper and joins it.
 */
package com.melsatra.arcompose;

import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import com.melsatra.arplayer.GlTarget;
import com.melsatra.arplayer.ShadowTexture;
import com.melsatra.nativeutils.Log;

import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLSurface;

public class SurfaceSpirit {

    public static final String TAG = "SurfaceSpirit";

    /**
     * Matches the GL_TEXTURE_EXTERNAL_OES enum of the OES_EGL_image_external extension, which
     * GLES20 does not define.
     */
    private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;

    /**
     * Passed as the texture transform so the source frame is drawn without flip, crop or rotation.
     */
    private static final float[] IDENTITY_MATRIX = {
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1};

    private int mWidth;
    private int mHeight;
    private Callbacks mCallbacks;
    private Handler mCallbacksHandler;

    private Handler mGLHandler;
    private Thread mGLThread;
    private EglCore mEglCore;
    private EGLSurface mEglSurface = EGL10.EGL_NO_SURFACE;
    /**
     * Read while the context is current and copied into every ARTexture so consumers can refer to
     * this context natively.
     */
    private long mEGLContextNativeHandle;
    private GlTarget mGlTarget;
    private Renderer mRenderer;
    private FboTarget mFboTarget;
    private SurfaceLike mInputSurface;

    /**
     * Set only after the GL thread has been joined; finalize checks it to avoid a second release.
     */
    private boolean mReleased;

    public interface Callbacks {
        void onTextureUpdate(SurfaceSpirit surfaceSpirit, ARTexture arTexture);
    }

    /**
     * width and height size both the renderer and the FBO; when callbacksHandler is null,
     * callbacks run directly on the GL thread.
     */
    public SurfaceSpirit(int width, int height, Callbacks callbacks, Handler callbacksHandler) {
        mWidth = width;
        mHeight = height;
        mCallbacks = callbacks;
        mCallbacksHandler = callbacksHandler;

        // Without this wait, getInputSurface or release could run before mGLHandler and the GL
        // objects exist.
        CountDownLatch latch = new CountDownLatch(1);
        mGLThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "GL thread start");
                Thread.currentThread().setName("SurfaceSpirit");

                Looper.prepare();
                mGLHandler = new Handler(Looper.myLooper());
                initGL();
                // Counted down before loop() because loop() blocks until the looper quits.
                latch.countDown();
                Looper.loop();

                Log.i(TAG, "GL thread end");
            }
        });
        mGLThread.start();

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void initGL() {
        mEglCore = new EglCore(EGL10.EGL_NO_CONTEXT, false);
        // The 1x1 pbuffer only lets the context become current; frames are drawn into the FBO
        // instead.
        mEglSurface = mEglCore.createOffscreenSurface(1, 1);
        mEglCore.makeCurrent(mEglSurface, mEglSurface);

        mGlTarget = new GlTarget();
        mGlTarget.setOnFrameRenderCallback(new GlTarget.OnFrameRenderCallback() {
            @Override
            public void onFrameRender(GlTarget glTarget, ShadowTexture shadowTexture) {
                // 需要在 EGL context 线程处理
                mGLHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // glTarget 被清空或等于其他 glTarget 即表明 surface 已释放
                        SurfaceSpirit.this.onFrameUpdated(glTarget, shadowTexture);
                    }
                });
            }
        });
        mInputSurface = SurfaceLike.createNullableObject(mGlTarget);
        // Must follow makeCurrent, because it reads the context current on this thread.
        mEGLContextNativeHandle = JniUtils.getCurrentEglContextNativeHandle();

        recreateRenderer();
    }

    private void onFrameUpdated(GlTarget glTarget, ShadowTexture shadowTexture) {

        // A frame queued from a target that has since been released or replaced no longer matches
        // and is dropped.
        if (mGlTarget != glTarget) {
            return;
        }

        // An id of 0 means no frame is available, so nothing is drawn and nothing is released.
        int oesTextureId = shadowTexture.acquire();
        if (oesTextureId == 0) {
            return;
        }

        // The gyro matrix comes from the frame's metadata and is only forwarded in the ARTexture,
        // not applied to the draw.
        float[] gyroMatrix = shadowTexture.getOpaqueObject().getFloatArray("gyroMatrix");

        // 启动一次新的渲染
        mFboTarget.bind();

        mRenderer.render(oesTextureId, IDENTITY_MATRIX, null);

        // Released once the draw is issued, with a GL sync inserted so the producer reuses the
        // buffer only after the GPU has read it.
        shadowTexture.insertGlSyncAndRelease();

        // 确保渲染到fbo完成
        GLES20.glFinish();

        // Every ARTexture names the same FBO texture, so the next frame redraws the texture an
        // earlier callback received.
        ARTexture arTexture = new ARTexture(mFboTarget.getTexture(),
                ARTexture.Type.GLES2_2D,
                ARTexture.IDENTITY_MATRIX,
                gyroMatrix,
                mEglCore.getEGLContext(),
                mEGLContextNativeHandle,
                shadowTexture.getOriginPts());

        // With a handler the callback runs on that handler's thread; otherwise it runs
        // synchronously on the GL thread before the next frame is handled.
        if (mCallbacksHandler != null) {
            mCallbacksHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallbacks.onTextureUpdate(SurfaceSpirit.this, arTexture);
                }
            });
        } else {
            mCallbacks.onTextureUpdate(this, arTexture);
        }
    }

    /**
     * Must run on the GL thread with the context current; it frees any previous renderer and FBO
     * first so a repeated call does not leak them, and a nonzero init result aborts with an
     * exception.
     */
    private void recreateRenderer() {
        if (mRenderer != null) {
            mRenderer.deInit();
            mRenderer = null;
        }

        if (mFboTarget != null) {
            mFboTarget.release();
            mFboTarget = null;
        }

        mRenderer = new DefaultTexRenderer(TextureType.GL2_OES, mWidth, mHeight, false);
        if (mRenderer.init() != 0) {
            throw new RuntimeException("Renderer init failed");
        }

        mFboTarget = new FboTarget(mWidth, mHeight);
        mFboTarget.bind();
        mRenderer.setTargetFb(mFboTarget.getFramebuffer());

        Log.i(TAG, "renderer created");
    }

    /**
     * GL objects are freed while the context is still current; the EGL surface and context go
     * last.
     */
    private void releaseGL() {
        if (mRenderer != null) {
            mRenderer.deInit();
            mRenderer = null;
        }

        if (mFboTarget != null) {
            mFboTarget.release();
            mFboTarget = null;
        }

        if (mGlTarget != null) {
            mGlTarget.release();
            mGlTarget = null;
        }

        mEglCore.destroyEglSurface(mEglSurface);
        mEglSurface = EGL10.EGL_NO_SURFACE;
        mEglCore.release();
        mEglCore = null;
    }

    @Override
    protected void finalize() throws Throwable {
        if (!mReleased) {
            release();
        }
        super.finalize();
    }

    public SurfaceLike getInputSurface() {
        return mInputSurface;
    }

    /**
     * Must not be called on the GL thread itself, where join would wait for its own end.
     */
    public void release() {
        mGLHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseGL();
                // Quitting ends Looper.loop, letting the thread's run method return so the join
                // below completes.
                Looper looper = Looper.myLooper();
                if (looper != null) {
                    looper.quit();
                }
            }
        });
        try {
            mGLThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mReleased = true;
    }

}
