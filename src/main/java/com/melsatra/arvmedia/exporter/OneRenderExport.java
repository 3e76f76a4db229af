/*
 * Drives a render export whose work happens in native code: the constructor hands clips, hidden
 * clips, output frame rate, export info and a texture filter to nativeCreate, and start, cancel,
 * progress and size estimate each forward to their native call. release frees the native side
 * once, guarded by the inherited mReleased flag, and finalize calls it if the caller never did.
 */
package com.melsatra.arvmedia.exporter;

import android.util.Log;

public class OneRenderExport extends OneExport {
    private final static String TAG = "OneRenderExport";

    static {
        NativeLibsLoader.load();
    }

    public OneRenderExport(FileClip[] clips, FileClip[] hideClips, double outputFrameRate, ExportInfo exportInfo, TextureFilter textureFilter) {
        nativeCreate(clips, hideClips, outputFrameRate, exportInfo, textureFilter);
    }

    @Override
    public void release() {
        Log.i(TAG, "release");
        // Repeat calls return here, so nativeRelease runs at most once per object.
        if (mReleased) {
            return;
        }
        nativeRelease();
        mReleased = true;
    }

    @Override
    protected void finalize() throws Throwable {
        if (!mReleased) {
            release();
        }
        super.finalize();
    }

    private native void nativeCreate(FileClip[] clips, FileClip[] hideClips, double outputFrameRate, ExportInfo exportInfo, TextureFilter textureFilter);

    private native void nativeRelease();

    private native double nativeGetProgress();

    private native void nativeStart();

    private native void nativeCancel();

    private native long nativeGetEstimateSize();

    @Override
    public void start() {
        nativeStart();
    }

    @Override
    public void cancel() {
        nativeCancel();
    }

    @Override
    public double getProgress() {
        return nativeGetProgress();
    }

    @Override
    public long getEstimateSize() {
        return nativeGetEstimateSize();
    }
}
