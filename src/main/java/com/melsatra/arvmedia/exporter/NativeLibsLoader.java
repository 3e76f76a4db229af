package com.melsatra.arvmedia.exporter;

import android.util.Log;

/**
 * Loads the native libraries of the exporter once, the same list MediaPreviewer loads for the
 * previewer, ending in the exporter's own library.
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
            Log.i(TAG, "load exporter native libs");
            System.loadLibrary("c++_shared");
            System.loadLibrary("event");
            System.loadLibrary("arypto");
            System.loadLibrary("asl");
            System.loadLibrary("turbojpeg");
            System.loadLibrary("insbase");
            System.loadLibrary("arffmpeg");
            System.loadLibrary("mediaexporter");
            mLoaded = true;
        }
    }
}
