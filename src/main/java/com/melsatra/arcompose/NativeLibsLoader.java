package com.melsatra.arcompose;

import android.util.Log;

/**
 * Loads the native libraries of arcompose once, as ARPlayer.NativeLibsLoader does for arplayer.
 */
public class NativeLibsLoader {
    private static final String TAG = "NativeLibsLoader";
    private static boolean mLoaded = false;
    private static final Object mSyncObject = new Object();

    /**
     * Repeat calls are no-ops once every library has loaded. If one loadLibrary throws, mLoaded
     * stays false and the next call starts again from the top of the list.
     */
    public static void load() {
        synchronized (mSyncObject) {
            if (mLoaded) return;
            Log.i(TAG, "load arcompose native libs");
            // c++_shared first: the libraries after it link against the shared C++ runtime.
            System.loadLibrary("c++_shared");
            System.loadLibrary("native_utils");
            System.loadLibrary("yuv");
            System.loadLibrary("apeg");
            System.loadLibrary("turbojpeg");
            System.loadLibrary("arypto");
            System.loadLibrary("asl");
            System.loadLibrary("arffmpeg");
            System.loadLibrary("arcompose");
            mLoaded = true;
            Log.i(TAG, "arcompose native libs loaded");
        }
    }
}
