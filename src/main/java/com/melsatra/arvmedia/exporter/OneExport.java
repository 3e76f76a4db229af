package com.melsatra.arvmedia.exporter;

import android.os.Handler;

/**
 * Base of the native exports: start, cancel, progress and release, and the state callback native
 * code reports through.
 */
public abstract class OneExport {

    protected boolean mReleased;

    private OneExportCallback mStateCallback;
    private Handler mStateHandler;

    /**
     * The callback runs on handler, or on the reporting thread when handler is null.
     */
    public void setStateCallback(OneExportCallback callback, Handler handler) {
        mStateCallback = callback;
        mStateHandler = handler;
    }

    /**
     * Invoked from native code and has no Java caller. States arriving with no callback set are
     * dropped.
     */
    private void onNativeStateNotify(final int state, final ExportError error) {
        final OneExportCallback callback = mStateCallback;
        if (callback == null) {
            return;
        }
        if (mStateHandler != null) {
            mStateHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onExportStateNotify(state, error);
                }
            });
        } else {
            callback.onExportStateNotify(state, error);
        }
    }

    public abstract void start();

    public abstract void cancel();

    public abstract double getProgress();

    public abstract long getEstimateSize();

    public abstract void release();
}
