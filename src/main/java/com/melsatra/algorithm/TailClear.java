/*
 * Wraps a native frame processor that works on pixel buffers in RGBA, NV12 or I420 layout. The
 * static block loads the native libraries before any native method can run. The two constructors
 * set up the native side in two different ways: one from a frame size and three data strings, one
 * from a shader directory path. The choice is kept in mNewAPI and decides which native call each
 * process method reaches. release frees the native side once, and finalize calls it if the caller
 * did not.
 */
package com.melsatra.algorithm;

import android.util.Log;

import java.nio.ByteBuffer;

public class TailClear {
    private static final String TAG = "OneTailClear";

    /**
     * Loads the four libraries in a fixed order under a lock, and the flag makes later calls
     * return at once; if any load throws, mLoaded stays false, so a later call starts again from
     * the first library.
     */
    public static class NativeLibsLoader {
        private static boolean mLoaded = false;
        private static final Object mSyncObject = new Object();

        public static void load() {
            synchronized (mSyncObject) {
                if (mLoaded) {
                    return;
                }

                System.loadLibrary("c++_shared");
                System.loadLibrary("apeg");
                System.loadLibrary("opencv_java3");
                System.loadLibrary("arblender");
                mLoaded = true;
            }
        }
    }

    static {
        // No catch here, so a failed load makes class initialization fail and the class cannot be
        // used.
        NativeLibsLoader.load();
    }

    /**
     * True only when the shader-path constructor built this instance.
     */
    private final boolean mNewAPI;

    private long mNativeInstance;
    private boolean mReleased;

    public TailClear(int width, int height, String mapxdata, String mapydata, String maskdata) {
        Log.i(TAG, "TailClear old");
        nativeCreate(width, height, mapxdata, mapydata, maskdata);
        mNewAPI = false;
    }

    public TailClear(String shaderDirPath) {
        Log.i(TAG, "TailClear new");
        nativeCreate2(shaderDirPath);
        mNewAPI = true;
    }

    @Override
    protected void finalize() throws Throwable {
        if (!mReleased) {
            release();
        }
        super.finalize();
    }

    /**
     * Works only on the shader-path setup; otherwise the frame is not passed to native code and is
     * left as it was, with only an error logged.
     */
    public void processRGBA(ByteBuffer bufferRGBA, int width, int height) {
        if (mNewAPI) {
            nativeProcessRGBA(bufferRGBA, width, height);
        } else {
            Log.e(TAG, "old not support i420");
        }
    }

    /**
     * NV12 is handled by both setups, each through its own native entry point.
     */
    public void processNV12(ByteBuffer y, ByteBuffer uv, int width, int height) {
        if (mNewAPI) {
            nativeProcessNV12Type(y, uv, width, height);
        } else {
            nativeProcessNV12(y, uv, width, height);
        }
    }

    public void processI420(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
        if (mNewAPI) {
            nativeProcessI420(y, u, v, width, height);
        } else {
            Log.e(TAG, "old not support i420");
        }
    }

    public void release() {
        if (mReleased) {
            return;
        }

        // The flag is set before the native call, so a second release or the later finalize skips
        // nativeRelease even if this call throws.
        mReleased = true;
        nativeRelease();
    }

    private native void nativeCreate(int width, int height, String mapxdata, String mapydata, String mapsdata);

    private native void nativeCreate2(String shaderPath);

    private native void nativeProcessRGBA(ByteBuffer bufferRGBA, int width, int height);

    private native void nativeProcessNV12(ByteBuffer y, ByteBuffer uv, int width, int height);

    private native void nativeProcessNV12Type(ByteBuffer y, ByteBuffer uv, int width, int height);

    private native void nativeProcessI420(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height);

    private native void nativeRelease();
}
