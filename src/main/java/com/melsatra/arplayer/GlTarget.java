package com.melsatra.arplayer;

import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.Surface;

/**
 * A render target receiving {@link ShadowTexture}s through {@link OnFrameRenderCallback}.
 */
public class GlTarget {

    static {
        ARPlayer.NativeLibsLoader.load();
    }

    /**
     * Callback interface for a rendered {@link ShadowTexture}.
     */
    public interface OnFrameRenderCallback {

        /**
         * Called when a new {@link ShadowTexture} has been rendered.
         * @param target target on which the frame was rendered
         * @param shadowTexture the rendered frame
         */
        void onFrameRender(GlTarget target, ShadowTexture shadowTexture);

    }

    private long mNativeInstance;

    private Surface mSurface;
    private OnFrameRenderCallback mCallback;

    /**
     * Incremented only under mOpaqueMap's lock and starting from 1, so id 0 never names a stored
     * Bundle.
     */
    private volatile long mOpaqueId;
    private final LongSparseArray<Bundle> mOpaqueMap = new LongSparseArray<>();

    private boolean mReleased;

    public GlTarget() {
        nativeCreate(0);
    }

    /**
     * Retrieve the {@link Surface} associated with this render target,
     * creating it first if there was none.
     */
    public Surface ensureInputSurface() {
        createInputSurface();
        return mSurface;
    }

    public GlTarget(long nativeInstance) {
        nativeCreate(nativeInstance);
    }

    @Override
    protected void finalize() throws Throwable {
        if (!mReleased) {
            release();
        }
        super.finalize();
    }

    /**
     * Creates the surface at most once. Later calls keep the first one.
     */
    public void createInputSurface()
    {
        if(mSurface == null)
            mSurface = nativeCreateInputSurface();
    }

    /**
     * Retrieve the {@link Surface} associated with this render target.
     * It returns null if none has been created with {@link #createInputSurface()}.
     */
    public Surface getInputSurface()
    {
        return mSurface;
    }

    /**
     * Put the given frame into this GlTarget.
     * @param frame Self-renderable-frame created by user
     * @param firstPptsInUs First presentation timestamp
     * @param opaque user object handed back with the rendered texture
     */
    public int putFrame(SelfRenderableFrame frame, long firstPptsInUs, Bundle opaque) {
        // Only the id crosses into native code. notifyFrameRender maps it back to the Bundle and
        // drops the map entry.
        long opaqueId;
        // user opaque object for this target
        synchronized (mOpaqueMap) {
            opaqueId = ++mOpaqueId;
            mOpaqueMap.append(opaqueId, opaque);
        }
        return nativePutFrame(frame, firstPptsInUs, opaqueId);
    }

    /**
     * release this target which has been used to receive {@link ShadowTexture}s.
     */
    public void release() {
        // The flag is set first so that finalize() does not release a second time.
        mReleased = true;
        nativeRelease();
    }

    /**
     * Set the callback to notify a new rendered frame ready to be acquried.
     * @param callback callback to set
     */
    public void setOnFrameRenderCallback(OnFrameRenderCallback callback) {
        mCallback = callback;
    }

    public void setTextureCount(int count) {
        nativeSetTextureCount(count);
    }


    private native void nativeCreate(long nativeInstance);
    private native Surface nativeCreateInputSurface();
    private native int nativePutFrame(SelfRenderableFrame frame, long pts, long opaque);
    private native void nativeRelease();
    private native void nativeSetTextureCount(int count);

    // called from native
    private void notifyFrameRender(ShadowTexture texture) {
        // Id 0 means no Bundle was attached. Removing the entry delivers each Bundle at most once,
        // and an unknown id yields null. mCallback must be set before frames render.
        long opaqueId = texture.getOpaqueId();
        Bundle opaqueObj;
        if (opaqueId != 0) {
            // attach the user opaque object put with this frame
            synchronized (mOpaqueMap) {
                opaqueObj = mOpaqueMap.get(opaqueId);
                mOpaqueMap.remove(opaqueId);
            }
            texture.setOpaqueObject(opaqueObj);
        }
        // process user callback
        mCallback.onFrameRender(this, texture);
    }

}
