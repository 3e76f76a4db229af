package com.melsatra.arplayer;

import android.util.Log;

/**
 * Holds a GL texture id and its size. The listener receives the id whenever directRelease() runs,
 * whether it is called explicitly or from finalize().
 */
public class DualStreamShadowTexture {
    private static final String TAG = "OneDualSShTexture";
    private int mWidth;
    private int mHeight;
    private int mTextureId;

    private boolean mReleased;
    private onShadowTexutureListener mListener;


    /**
     * The listener may be null; release then notifies nobody.
     */
    public static DualStreamShadowTexture createShadowTexture(int textureId, int width, int height,
                                                              onShadowTexutureListener listener) {
        DualStreamShadowTexture texture = new DualStreamShadowTexture();
        texture.mTextureId = textureId;
        texture.mWidth = width;
        texture.mHeight = height;
        texture.mListener = listener;
        return texture;
    }

    /**
     * Marks this texture as released and notifies the listener with the texture id.
     */
    public void directRelease()
    {
        mReleased = true;
        if(mListener != null) {
            mListener.onDirectRelease(mTextureId);
        }
    }

    /**
     * Runs only if directRelease() was never called, and then on the finalizer thread, so the
     * listener can be invoked off the GL thread.
     */
    @Override
    protected void finalize() throws Throwable {
        if (!mReleased) {
            Log.i(TAG, "finalizing... DualStreamShadowTexture release!");
            directRelease();
        }
        super.finalize();
    }

    /**
     * Get the height of this Texture
     * @return the heigth
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Get the texture id
     * @return gl texture Id
     */
    public int getTextureId() {
        return mTextureId;
    }

    /**
     * Get the texture width
     * @return texture width
     */
    public int getWidth() {
        return mWidth;
    }


    @Override
    public String toString() {
        return "mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mTextureId=" + mTextureId;
    }

    public interface onShadowTexutureListener {
        void onDirectRelease(int textureId);
    }
}
