/*
 * Pairs a Java object with a native texture and exposes its texture ids and per-frame updates. A
 * primary instance creates and owns its native side. A secondary one reuses a native instance
 * passed in by the caller and never frees it. Native code reports each rendered frame through
 * notifyTextureRender.
 */
package com.melsatra.arvmedia.previewer;

import com.melsatra.insbase.arlog.Log;

public class VideoTexture {

    private OnVideoTextureRenderCallback mCallback;
    private long mNativeInstance;
    private boolean mIsSecondray;
    private boolean mReleased;

    /**
     * For a secondary texture the given instance is adopted as is. For a primary one the argument
     * is ignored and nativeInit creates a new instance.
     */
    public VideoTexture(boolean isSecondray, long nativeInstance) {
        if (isSecondray) {
            mNativeInstance = nativeInstance;
        } else {
            mNativeInstance = nativeInit();
        }
        mIsSecondray = isSecondray;
    }

    @Override
    protected void finalize() throws Throwable {
        // If release was never called, an error is logged and release runs during finalization.
        if (!mReleased) {
            Log.e("VideoTexture", "MUST release manually");
            release(); // lazy release
        }
        super.finalize();
    }

    public void setCallback(OnVideoTextureRenderCallback callback) {
        mCallback = callback;
    }

    public int getTextureId() {
        return nativeGetTextureId();
    }

    public void release() {
        // Only a primary texture frees the native side, because a secondary one does not own it.
        // Afterwards getNativeInstanceId returns 0.
        if (!mIsSecondray) {
            nativeRelease();
        }
        mReleased = true;
        mNativeInstance = 0;
    }

    public long getNativeInstanceId() {
        return mNativeInstance;
    }

    public TextureInfo updateTexture() {
        return nativeUpdateTexture();
    }

    public int getSecTextureId() {
        return nativeGetSecTextureId();
    }

    // Called by JNI
    private void notifyTextureRender() {
        // Frames rendered before setCallback is called are dropped silently.
        if (mCallback != null) {
            mCallback.onTextureRender(this);
        }
    }

    private native int nativeGetTextureId();

    private native int nativeGetSecTextureId();

    private native long nativeInit();

    private native void nativeRelease();

    private native TextureInfo nativeUpdateTexture();

    public interface OnVideoTextureRenderCallback {
        void onTextureRender(VideoTexture videoTexture);
    }
}
