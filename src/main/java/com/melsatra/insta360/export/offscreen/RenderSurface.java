/*
 * Runs a dedicated GL thread with its own Looper and posts all EGL and GL work to that thread's
 * Handler, so the context is only ever current and used on one thread. The constructor starts the
 * thread and blocks until the Handler exists. The first setRenderer creates the EGL context,
 * surface and FBO, so render, capture, resize and setRenderToScreen depend on it having been
 * posted first. Posted runnables run in the order they were issued. destroy tears down the
 * renderer, then the surfaces and EGL state, then quits the looper.
 */
package com.melsatra.insta360.export.offscreen;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.melsatra.arcompose.EglCore;
import com.melsatra.arcompose.FboTarget;
import com.melsatra.arcompose.JniUtils;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.util.CaptureScreenCallback;
import com.melsatra.nativeutils.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import k.a.t.b;

public class RenderSurface {

    static final String TAG = "RenderSurface";

    private Handler mHandler;
    /**
     * Set to true by releaseLooper once the looper has been told to quit.
     */
    private boolean mReleased;
    private Insta360PanoRenderer mRenderer;
    private EglCore mEglCore;
    private EGLSurface mEglSurface;
    private FboTarget mFboTarget;
    private long mEGLContextNativeHandle;

    protected int mWidth;
    protected int mHeight;

    private Surface mSurface;

    private Thread mThread;

    /**
     * Guards init so the EGL context and FBO are created only once, even if setRenderer is called
     * again.
     */
    private boolean mInitialized = false;

    private EGLContext mSharedContext;
    private Semaphore mSemaphore = new Semaphore(0);
    private boolean mIsOffscreenMode;//default render on screen not offscreen

    /**
     * Blocks the caller until the GL thread has assigned mHandler; if the wait is interrupted the
     * constructor returns anyway, and runOnGLThread drops every post while mHandler is null.
     */
    public RenderSurface(Surface surface, int width, int height) {
        mEglSurface = EGL10.EGL_NO_SURFACE;
        mWidth = width;
        mHeight = height;
        mSurface = surface;

        mSharedContext = EGL10.EGL_NO_CONTEXT;

        final CountDownLatch latch = new CountDownLatch(1);
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName(TAG);
                Log.i(TAG, "GL thread start : " + Thread.currentThread().getName());
                Looper.prepare();
                mHandler = new Handler(Looper.myLooper());
                // Released after the Handler is assigned and before loop(), which does not return
                // until the looper is quit.
                latch.countDown();
                Looper.loop();

                // Reached only after releaseLooper quits this looper and the loop drains.
                Log.i(TAG, "GL thread end");
            }
        });
        mThread.start();

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the GL thread; mSharedContext is EGL_NO_CONTEXT from the constructor, so the new
     * context shares with no other context.
     */
    private void init() {
        if (mEglCore == null) {
            Log.i(TAG , "create egl context" ) ;

            mEglCore = new EglCore(mSharedContext, false);
        }
        if (null == mSurface) {
            Log.i(TAG , "create  egl surface createOffscreenSurface" ) ;
            // With no window, a 1x1 pbuffer exists only so the context can be made current; frames
            // of mWidth by mHeight go to the FBO instead.
            mEglSurface = mEglCore.createOffscreenSurface(1, 1);
            mIsOffscreenMode = true;
        } else {
            mEglSurface = mEglCore.createWindowSurface(mSurface);
            mIsOffscreenMode = false;
            Log.i(TAG , "create  egl surface createWindowSurface" ) ;
        }
        mEglCore.makeCurrent(mEglSurface, mEglSurface);

        // Read after makeCurrent because it queries whichever context is current on this thread.
        mEGLContextNativeHandle = JniUtils.getCurrentEglContextNativeHandle();
        mFboTarget = new FboTarget(mWidth, mHeight);
    }

    /**
     * Fetches GL10 from the current context, so this only works on the GL thread after init;
     * glFinish blocks until the GPU is done, so the waiting variants signal only after the frame
     * is complete.
     */
    private void onRender() {
        EGL10 egl10 = (EGL10) EGLContext.getEGL();
        EGLContext context = egl10.eglGetCurrentContext();
        GL10 gl10 = (GL10) context.getGL();

        mRenderer.onRenderFrame(gl10);

        GLES20.glFinish();
    }

    /**
     * The renderer is torn down while its context is still current, and the looper is quit last so
     * this runnable can finish.
     */
    private void releaseGL() {
        releaseRenderer();
        releaseSurface();
        releaseLooper();
    }

    private void releaseLooper() {
        Looper looper = Looper.myLooper();
        if (looper != null) {
            looper.quit();
        }
        // joining from the GL thread itself would wait forever
        if (Thread.currentThread() != mThread) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mReleased = true;
    }

    /**
     * Drives the renderer through pause, destroy and surface-destroyed in that order before the
     * reference is dropped.
     */
    private void releaseRenderer() {
        if (mRenderer != null) {
            mRenderer.onPause();
            mRenderer.onDestroy();
            mRenderer.onRenderSurfaceDestroyed(null);

            setRendererNull();
        }
    }

    private void releaseSurface() {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mEglSurface != EGL10.EGL_NO_SURFACE) {
            mEglCore.destroyEglSurface(mEglSurface);
            mEglSurface = EGL10.EGL_NO_SURFACE;
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
        if (mFboTarget != null) {
            mFboTarget.release();
            mFboTarget = null;
        }
    }

    /**
     * Null runnables are ignored.
     */
    private void runOnGLThread(Runnable runnable) {
        if (mHandler != null && runnable != null) {
            mHandler.post(runnable);
        }
    }

    /**
     * The first call creates the EGL state; later calls reuse it for the new renderer. Each
     * renderer is resumed, told the surface exists, given the current mWidth and mHeight, and
     * asked to draw one frame.
     */
    private void setRendererAndInit(Insta360PanoRenderer renderer) {
        mRenderer = renderer;
        if (!mInitialized) {
            init();
            mInitialized = true;
        }
        EGL10 egl10 = (EGL10) EGLContext.getEGL();
        EGLContext context = egl10.eglGetCurrentContext();
        mRenderer.onResume();
        mRenderer.onRenderSurfaceCreated(null, (GL10) context.getGL(), -1, -1);
        mRenderer.onRenderSurfaceSizeChanged((GL10) context.getGL(), mWidth, mHeight);
        mRenderer.onRenderFrame((GL10) context.getGL());
    }

    private void setRendererNull() {
        mRenderer = null;
    }

    /**
     * Asynchronous: the callback runs later on the GL thread, receiving the bitmap from b.b while
     * the FBO is still bound, before unbind.
     */
    public void capture(final CaptureScreenCallback callback) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                mFboTarget.bind();
                Bitmap bitmap = b.b(0, 0, mWidth, mHeight);
                if (callback != null) {
                    callback.onCapture(bitmap);
                }
                mFboTarget.unbind();
            }
        });
    }

    /**
     * Returns at once; release happens when the queue reaches this runnable, after any work posted
     * earlier.
     */
    public void destroy() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                releaseGL();
            }
        });
    }

    /**
     * mEglCore exists only between the first setRenderer running on the GL thread and destroy.
     */
    public EGLContext getEGLContext() {
        return mEglCore.getEGLContext();
    }

    /**
     * Zero until init has run on the GL thread.
     */
    public long getEGLContextNativeHandle() {
        return mEGLContextNativeHandle;
    }

    public FboTarget getFboTarget() {
        return mFboTarget;
    }

    public Handler getGLHandler() {
        return mHandler;
    }

    public int getHeight() {
        return mHeight;
    }

    public Insta360PanoRenderer getRenderer() {
        return mRenderer;
    }

    public int getWidth() {
        return mWidth;
    }

    /**
     * Width and height change on the GL thread, so getWidth and getHeight can return old values
     * until this runnable has run.
     */
    public void onSurfaceSizeChanged(final int width, final int height) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                mWidth = width;
                mHeight = height;

                mFboTarget.resize(mWidth, mHeight);

                EGL10 egl10 = (EGL10) EGLContext.getEGL();
                EGLContext context = egl10.eglGetCurrentContext();

                mRenderer.onRenderSurfaceSizeChanged((GL10) context.getGL(), mWidth, mHeight);
            }
        });
    }

    /**
     * Destroys only the EGL surface and keeps the context, so resetSurface can later attach a new
     * window surface.
     */
    public void releaseGLSurface() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                mEglCore.destroyEglSurface(mEglSurface);
                mEglSurface = EGL10.EGL_NO_SURFACE;
            }
        });
    }

    /**
     * A null token removes every pending runnable, including a queued render or destroy.
     */
    public void removeAllMessages() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void render() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onRender();
            }
        });
    }

    public void renderAndSwapBuffers() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onRender();

                if (mEglCore != null && mEglSurface != null) {
                    mEglCore.swapBuffers(mEglSurface);
                }
            }
        });
    }

    /**
     * Waits at most 1500 ms; if the frame takes longer this returns anyway and the caller cannot
     * tell which case happened.
     */
    public void renderAndSwapBuffersAndWaitEnd() {
        final CountDownLatch done = new CountDownLatch(1);
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onRender();

                if (mEglCore != null && mEglSurface != null) {
                    mEglCore.swapBuffers(mEglSurface);
                }

                done.countDown();
            }
        });

        try {
            done.await(1500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }


    public void renderAndWaitEnd() {
        final CountDownLatch done = new CountDownLatch(1);
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onRender();

                done.countDown();
            }
        });

        try {
            done.await(1500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * With a null surface no new EGL surface is created, and the current mEglSurface is made
     * current again.
     */
    public void resetSurface(final Surface surface) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {

                mSurface = surface;
                if (null != mSurface) {
                    mEglSurface = mEglCore.createWindowSurface(mSurface);
                    mIsOffscreenMode = false;
                    android.util.Log.i(TAG , "create  egl surface createWindowSurface" ) ;
                }
                mEglCore.makeCurrent(mEglSurface, mEglSurface);
            }
        });
    }

    /**
     * Passes 0, the GL default framebuffer id, or the FBO's framebuffer id to the post-processing
     * manager's j.
     */
    public void setRenderToScreen(final boolean renderToScreen) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (renderToScreen) {
                    mRenderer.getPostProcessingManager().j(0);
                } else {
                    mRenderer.getPostProcessingManager().j(mFboTarget.getFramebuffer());
                }
            }
        });
    }

    /**
     * Must be posted before render, capture or onSurfaceSizeChanged, since those use objects
     * created by init.
     */
    public void setRenderer(final Insta360PanoRenderer renderer) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                setRendererAndInit(renderer);
            }
        });
    }

}
