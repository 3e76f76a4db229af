package com.melsatra.arplayer;

import android.os.Bundle;

import com.melsatra.nativeutils.Log;

/**
 * Represents an OpenGL texture rendered for a {@link GlTarget}.
 *
 * Either {@link #insertGlSyncAndRelease()} or {@link #directRelease()} releases
 * the native resources held by this object.
 */
public class ShadowTexture {

    private static final String TAG = "ShadowTexture";

    public static final long INVALID_TIMESTAMP = Long.MIN_VALUE;

    private long mNativeInstance;
    private int mWidth;
    private int mHeight;
    private long mOriginPts;
    private long mFirstPts;
    private long mOpaqueId;
    private Bundle mOpaqueObject;

    private boolean mReleased;

    /**
     * opaqueId 0 means no user Bundle, and GlTarget skips the lookup for it.
     */
    private static ShadowTexture createShadowTexture(long nativeInstance, int width, int height,
                                                     long originPts, long firstPts, long opaqueId) {
        ShadowTexture texture = new ShadowTexture();
        texture.mNativeInstance = nativeInstance;
        texture.mWidth = width;
        texture.mHeight = height;
        texture.mOriginPts = originPts;
        texture.mFirstPts = firstPts;
        texture.mOpaqueId = opaqueId;
        return texture;
    }

    /**
     * Falls back to directRelease() on the finalizer thread if neither release method ran.
     */
    @Override
    protected void finalize() throws Throwable {
        if (!mReleased) {
            Log.i(TAG, "finalizing... ShadowTexture release!");
            directRelease();
        }
        super.finalize();
    }

    /**
     * Acquire the rendered OpenGL texture.
     *
     * @return the texture name
     */
    public int acquire() {
        return nativeAcquire();
    }

    /**
     * The flag is set before the native call, so finalize() never releases again, even if the
     * native call throws.
     */
    public void directRelease() {
        mReleased = true;
        nativeDirectRelease();
    }

    /**
     * @return The first presentation timestamp.
     */
    public long getFirstPts() {
        return mFirstPts;
    }

    /**
     * @return The height of this Texture
     */
    public int getHeight() {
        return mHeight;
    }

    public long getOpaqueId() {
        return mOpaqueId;
    }

    public Bundle getOpaqueObject() {
        return mOpaqueObject;
    }

    /**
     * @return The original presentation timestamp.
     */
    public long getOriginPts() {
        return mOriginPts;
    }

    /**
     * @return The width of this Texture
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Insert GL sync and release resources held by this object.
     */
    public void insertGlSyncAndRelease() {
        // Same flag as directRelease(); only one of the two release paths is expected per texture.
        mReleased = true;
        nativeInsertGlSyncAndRelease();
    }

    /**
     * GlTarget sets this from the Bundle given to putFrame. It may be null.
     */
    public void setOpaqueObject(Bundle bundle) {
        this.mOpaqueObject = bundle;
    }

    @Override
    public String toString() {
        return "mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mOriginPts=" + mOriginPts +
                ", mFirstPts=" + mFirstPts;
    }

    private native int nativeAcquire();
    private native void nativeDirectRelease();
    private native void nativeInsertGlSyncAndRelease();

}
