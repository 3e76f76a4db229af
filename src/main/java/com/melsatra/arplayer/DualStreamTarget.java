/*
 * Describes where a dual-stream frame is delivered: either an EGL context captured at construction
 * for shadow textures, or a pair of Surfaces. Renderers call notifyFrameRender or
 * notifyDualSurfaceRender, which pass this target and the frame data to the one callback given at
 * construction.
 */
package com.melsatra.arplayer;

import android.view.Surface;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

public class DualStreamTarget {

    public static final String TAG = "OneDualStreamTarget";
    private OnDualStreamFrameRenderCallback mOnFrameRenderCallback;

    private Surface mSurface;
    private Surface mSecSurface;
    private EGLContext mEGLContext;

    private Type mType;

    /**
     * Captures whatever context is current on the calling thread, or EGL_NO_CONTEXT if none is
     * current.
     */
    public DualStreamTarget(OnDualStreamFrameRenderCallback onFrameRenderCallback) {
        mOnFrameRenderCallback = onFrameRenderCallback;
        // capture the current egl context
        mEGLContext = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
        mType = Type.SHADOW_TEXTURE;
    }

    /**
     * Surface targets keep no EGL context, so getEGLContext returns null for them.
     */
    public DualStreamTarget(OnDualStreamFrameRenderCallback onFrameRenderCallback, Surface surface, Surface secSurface) {
        mOnFrameRenderCallback = onFrameRenderCallback;
        mType = Type.SURFACE;
        mSurface = surface;
        mSecSurface = secSurface;
    }


    public EGLContext getEGLContext() {
        return mEGLContext;
    }

    public Surface getSecSurface() {
        return mSecSurface;
    }

    public Surface getSurface() {
        return mSurface;
    }

    public boolean isSurface() {
        return mType == Type.SURFACE;
    }

    public enum Type {
        SURFACE,
        SHADOW_TEXTURE
    }

    public static interface OnDualStreamFrameRenderCallback {
        void onDualStreamFrameRender(DualStreamTarget target, DualShadowObj shadowObj);
        void onDualStreamSurfaceRender(DualStreamTarget target, DualExtra dualExtra);
    }

    /**
     * Runs the callback synchronously on the caller's thread.
     */
    public void notifyFrameRender(DualShadowObj dualShadowObj) {
        mOnFrameRenderCallback.onDualStreamFrameRender(this , dualShadowObj);
    }

    public void notifyDualSurfaceRender(DualExtra dualExtra) {
        mOnFrameRenderCallback.onDualStreamSurfaceRender(this , dualExtra);
    }

    /**
     * Left and right textures of one frame plus that frame's extra data; the fields are public and
     * set directly.
     */
    public static class DualShadowObj {
        public DualStreamShadowTexture mLeft;
        public DualStreamShadowTexture mRight;
        public DualExtra mDualExtra;
    }

    public static class DualExtra {
        private float[] mGyroMatrix;
        //the videoframe's pts record by player
        private long mOriginPts;

        public float[] getGyroMatrix() {
            return mGyroMatrix;
        }

        public long getOriginPts() {
            return mOriginPts;
        }

        /**
         * Stores the array reference, so later changes made by the caller show through
         * getGyroMatrix.
         */
        public void setGyroMatrix(float[] gyroMatrix) {
            mGyroMatrix = gyroMatrix;
        }

        public void setOriginPts(long originPts) {
            mOriginPts = originPts;
        }
    }

}
