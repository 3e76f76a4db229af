/*
 * Renderer that hands init, render, target framebuffer and deinit to native code, storing the
 * constructor's arguments so init can pass them on. No native work happens until init, whose
 * native status code is returned as is.
 */
package com.melsatra.arcompose;

public class NativeFisheyeRenderer implements Renderer {

    private long mNativeInstance;

    private String mOffset;
    private int mTargetHeight;
    private final boolean mOESTexture;
    private boolean mRotateY;

    static {
        NativeLibsLoader.load();
    }

    private native int nativeInit(String offsetPath, int targetHeight, boolean OESTexture, boolean rotateY);
    private native int nativeRender(int sourceTex, float[] mvpPos);
    private native void nativeSetTargetFb(int fb);
    private native void nativeDeinit();

    public NativeFisheyeRenderer(String offsetPath, int targetHeight, boolean OESTexture, boolean rotateY) {
        mOffset = offsetPath;
        mTargetHeight = targetHeight;
        mOESTexture = OESTexture;
        mRotateY = rotateY;
    }

    @Override
    public void deInit() {
        nativeDeinit();
    }

    @Override
    public int init() {
        // The offset path, target height, OES texture flag and Y rotation reach native code only
        // here.
        return nativeInit(mOffset, mTargetHeight, mOESTexture, mRotateY);
    }

    @Override
    public int render(int sourceTex, float[] mvpPos, float[] texMatrix) {
        // Only the source texture and mvpPos are passed to the native renderer.
        return nativeRender(sourceTex, mvpPos);
    }

    @Override
    public void setTargetFb(int fb) {
        nativeSetTargetFb(fb);
    }
}
