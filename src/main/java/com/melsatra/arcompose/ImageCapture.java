/*
 * Turns a GL texture into a JPEG file on a private looper thread that owns all EGL and GL state.
 * The constructor starts the thread and waits until its handler exists. capture hands a clone of
 * the texture to that thread. There, performCapture builds or reuses an EGL context from the
 * texture's context, an offscreen surface, a sized framebuffer and a renderer; it draws, reads
 * RGBA pixels, encodes and tags the JPEG, then reports on the caller's handler. release tears down
 * GL on the thread, stops its looper and joins it.
 */
package com.melsatra.arcompose;

import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import com.melsatra.nativeutils.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLSurface;

public class ImageCapture {

    public interface Callbacks {
        void onImageCaptured(int width, int height, int quality, String path);
    }

    private static final String TAG = "ImageCapture";
    private boolean mReleased;
    private Thread mThread;
    private Handler mHandler;
    private Handler mCallbackHandler;
    private Callbacks mCallbacks;
    private EglCore mEglCore;
    /**
     * EGL_NO_SURFACE marks "not yet created"; both performCapture and releaseGL test for it.
     */
    private EGLSurface mEglSurface = EGL10.EGL_NO_SURFACE;
    private DefaultTexRenderer mRenderer;
    /**
     * Only read on the GL thread, where its nativeEglContext is compared to detect that the source
     * context changed.
     */
    private ARTexture mCurrentTexture;
    private int mTargetWidth;
    private int mTargetHeight;
    private FboTarget mFboTarget;

    /**
     * Blocks until the looper thread has created mHandler, so capture and release can post to it
     * immediately.
     */
    public ImageCapture(Callbacks cb, final Handler callbackHandler) {
        mCallbacks = cb;
        mCallbackHandler = callbackHandler;
        final CountDownLatch latch = new CountDownLatch(1);
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "GL thread start");
                Thread.currentThread().setName("ImageCapture");
                Looper.prepare();
                mHandler = new Handler(Looper.myLooper());
                latch.countDown();

                Looper.loop();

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
     * Runs only on the capture thread. Context, surface, framebuffer and renderer are created
     * lazily and reused across calls. The context is recreated when the texture's native context
     * differs, and the framebuffer when the target size differs.
     */
    private void performCapture(ARTexture tex, final int targetWidth, final int targetHeight, final int quality, final String path) {
        if (mCurrentTexture == null || mCurrentTexture.nativeEglContext != tex.nativeEglContext) {
            Log.i(TAG, "create or recreate egl context");

            if (mEglCore != null) { //if already created, but egl context changes
                // All GL objects built on the old context are discarded together with it, and
                // mCurrentTexture is cleared before being set again below.
                releaseGL();
            }

            mCurrentTexture = tex;
            mEglCore = new EglCore(tex.eglContext, false);
        }

        if (mEglSurface == EGL10.EGL_NO_SURFACE) {
            Log.i(TAG, "create  egl surface");
            // A 1x1 surface exists only so the context can be made current; the image is drawn
            // into the framebuffer object instead.
            mEglSurface = mEglCore.createOffscreenSurface(1, 1);
        }
        mEglCore.makeCurrent(mEglSurface, mEglSurface);

        //recreate when size changed or not initialized
        if (mFboTarget == null || mTargetWidth != targetWidth || mTargetHeight != targetHeight) {
            if (mFboTarget != null) {
                mFboTarget.release();
                mFboTarget = null;
            }
            mTargetWidth = targetWidth;
            mTargetHeight = targetHeight;
            mFboTarget = new FboTarget(targetWidth, targetHeight);
        }

        // Built once per context, since releaseGL nulls it and so forces a new init after a
        // context change.
        if (mRenderer == null) {
            mRenderer = new DefaultTexRenderer(TextureType.GL2_2D, mTargetWidth, mTargetHeight, true);
            if (mRenderer.init() != 0) throw new RuntimeException("render init failed");
        }

        mFboTarget.bind();
        mRenderer.render(tex.textureId, tex.matrix, null);
        // Four bytes per RGBA pixel, so a 1920x960 target needs 7,372,800 bytes.
        ByteBuffer imgBuf = ByteBuffer.allocateDirect(mTargetWidth * mTargetHeight * 4);
        imgBuf.order(ByteOrder.LITTLE_ENDIAN);
        // Reads from the framebuffer bound above, which is why bind must precede render and this
        // read.
        GLES20.glReadPixels(0, 0, mTargetWidth, mTargetHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, imgBuf);

        // The row stride is width * 4 because glReadPixels packs the RGBA rows without padding.
        ImageUtils.compressToJpeg(imgBuf, mTargetWidth, mTargetHeight, mTargetWidth * 4, path);
        ImageUtils.writePanoInfo(path);

        // The callback runs on the handler given to the constructor, not on the capture thread.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onImageCaptured(mTargetWidth, mTargetHeight, quality, path);
            }
        });
    }

    /**
     * The renderer and framebuffer are released before the surface and context they were created
     * under.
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

        if (mEglSurface != EGL10.EGL_NO_SURFACE) {
            mEglCore.destroyEglSurface(mEglSurface);
            mEglSurface = EGL10.EGL_NO_SURFACE;
        }

        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }

        mCurrentTexture = null;
    }

    private static void saveFile(ByteBuffer buffer, String name) {
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(name);

            byte[] data = new byte[buffer.capacity()];

            Log.i(TAG, "buffer size: " + buffer.remaining());

            buffer.get(data);
            os.write(data);
        } catch (IOException e) {
            Log.e(TAG, "write failed: " + e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void capture(ARTexture tex, final int targetWidth, final int targetHeight, final int quality, final String path) {

        // The clone, not the caller's object, is what the capture thread later reads.
        final ARTexture tex2 = (ARTexture) tex.clone();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                performCapture(tex2, targetWidth, targetHeight, quality, path);
            }
        });
    }

    @Override
    protected void finalize() throws Throwable {
        if (!mReleased) {
            release();
        }

        super.finalize();
    }

    /**
     * Blocks the caller until the capture thread has released GL and exited; captures already
     * posted run first, since the handler queue is processed in order.
     */
    public void release() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseGL();
                Looper looper = Looper.myLooper();
                if (looper != null) {
                    looper.quit();
                }
            }
        });

        try {
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mReleased = true;
    }
}
