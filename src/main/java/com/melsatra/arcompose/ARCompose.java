/*
 * Drives a native compose job that is given a source video, an output path, key=value options and
 * an optional texture filter. Events from the job come back as Messages on a Handler bound to a
 * Looper, so listeners run on that Looper's thread. Library loading is attempted once in the
 * static block. A failure there is recorded instead of thrown, and the constructor refuses to
 * build an instance when it happened. notifyEvent packs an event code and two ints into a Message,
 * and handleMessage maps the code to the matching listener. Listeners are read when the message is
 * handled, not when it is posted, so a listener set in between still gets the event.
 */
package com.melsatra.arcompose;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melsatra.nativeutils.Log;

import java.lang.ref.WeakReference;

public class ARCompose {
    public interface OnCompleteListener {
        void onComplete();
    }

    public interface OnErrorListener {
        void onError(int errcode);
    }

    public interface OnProgressListener {
        void onProgress(int percent);
    }

    public interface OnFpsListener {
        void onFpsUpdate(int fps);
    }

    public interface OnOutputFileUpdateListener {
        void onOutputFileUpdate();
    }

    private static final String TAG = "ARCompose_java";
    private static final int STAGE_DECODER_RENDERED = 0;
    private static final int STAGE_GL_STICHED = 1;

    private static final int FILTERTYPE_RENDER_TO_TEXTURE = 0;
    private static final int FILTERTYPE_RENDER_TO_CURRENT_FB = 1;

    /**
     * Values of msg.what that handleMessage dispatches on; any other value is logged as unknown
     * and dropped.
     */
    private static final int ARCOMPOSE_NOTIFICATION_ERROR = 1;
    private static final int ARCOMPOSE_NOTIFICATION_COMPLETE = 2;
    private static final int ARCOMPOSE_NOTIFICATION_PROGRESS = 3;
    private static final int ARCOMPOSE_NOTIFICATION_FPS = 4;
    private static final int ARCOMPOSE_NOTIFICATION_OUTPUT_FILE_UPDATE = 5;

    /**
     * Stays false unless the static block finished loading without an UnsatisfiedLinkError;
     * isAvailable returns it.
     */
    private static boolean mNativeLibsLoadSuccess = false;

    static {
        Log.i(TAG, "arcompose version: release");

        try {
            // Only UnsatisfiedLinkError is caught, so class initialization survives a missing
            // library and callers can check isAvailable instead; other throwables still propagate.
            NativeLibsLoader.load();
            mNativeLibsLoadSuccess = true;
        } catch (UnsatisfiedLinkError e) {
            mNativeLibsLoadSuccess = false;
            Log.w(TAG, "failed load native library: " + e);
            e.printStackTrace();
        }
    }

    private long mNativeInstance;
    private boolean mReleased;

    private NotificationHandler mNotificationHandler;
    private OnCompleteListener mCompleteListener;
    private OnErrorListener mErrorListener;
    private OnProgressListener mProgressListener;
    private OnFpsListener mFpsListener;
    private OnOutputFileUpdateListener mOutputFileUpdateListener;

    private native void nativeCreate();

    private native void nativeOpen();

    private native void nativeRelease();

    private native void nativeReset();

    private native void nativeSetDataSource(String videoPath, String optionOn, String optionOff);

    private native void nativeSetOutput(String videoPath);

    private native void nativeSetOption(String optionKeyValue);

    private native void nativeSetTextureFilter(TextureFilterWrapper filter, boolean filterStatusEnabled);

    private native int nativeWait();

    /**
     * Static and holding only a weak reference, so queued messages do not keep the ARCompose
     * alive; once it is collected, late messages are logged and dropped.
     */
    private static class NotificationHandler extends Handler {
        private WeakReference<ARCompose> mARComposeWeakRef;

        public NotificationHandler(ARCompose compose, Looper looper) {
            super(looper);
            mARComposeWeakRef = new WeakReference<>(compose);
        }

        @Override
        public void handleMessage(Message msg) {
            ARCompose compose = mARComposeWeakRef.get();
            if (compose == null) {
                Log.w(TAG, "ARCompose.NotificationHandler handleMessage: " + msg.what + ", but compose not exists now");
                return;
            }

            // arg1 carries the error code, percent or fps depending on the code; arg2 is not read
            // by any case.
            switch (msg.what) {
                case ARCOMPOSE_NOTIFICATION_ERROR: {
                    if (compose.mErrorListener != null) {
                        compose.mErrorListener.onError(msg.arg1);
                    }
                    break;
                }
                case ARCOMPOSE_NOTIFICATION_COMPLETE: {
                    if (compose.mCompleteListener != null) {
                        compose.mCompleteListener.onComplete();
                    }
                    break;
                }
                case ARCOMPOSE_NOTIFICATION_PROGRESS: {
                    if (compose.mProgressListener != null) {
                        compose.mProgressListener.onProgress(msg.arg1);
                    }
                    break;
                }
                case ARCOMPOSE_NOTIFICATION_FPS: {
                    if (compose.mFpsListener != null) {
                        compose.mFpsListener.onFpsUpdate(msg.arg1);
                    }
                    break;
                }
                case ARCOMPOSE_NOTIFICATION_OUTPUT_FILE_UPDATE: {
                    if (compose.mOutputFileUpdateListener != null) {
                        compose.mOutputFileUpdateListener.onOutputFileUpdate();
                    }
                    break;
                }
                default: {
                    Log.e(TAG, "unknown notification from native compose instance: " + msg.what);
                    break;
                }
            }
        }
    }

    /**
     * Throws RuntimeException when the libraries did not load; nativeCreate runs before the
     * handler is made.
     */
    public ARCompose(Looper looper) {
        if (!isAvailable()) {
            throw new RuntimeException("arcompose is not available");
        }

        nativeCreate();

        // handle notifications
        if (looper == null) {
            // Fallback order is the given looper, then the calling thread's looper, then the main
            // looper. For example, a constructor called on a plain worker thread with null
            // delivers events on the main thread.
            if (Looper.myLooper() != null) {
                looper = Looper.myLooper();
            } else {
                looper = Looper.getMainLooper();
            }
        }
        mNotificationHandler = new NotificationHandler(this, looper);
    }

    public static boolean isAvailable() {
        return mNativeLibsLoadSuccess;
    }

    /**
     * Takes the Message from the handler's pool and queues it, so delivery is asynchronous and
     * ordered by posting.
     */
    private void notifyEvent(int what, int arg1, int arg2) {
        Message message = mNotificationHandler.obtainMessage(what, arg1, arg2);
        mNotificationHandler.sendMessage(message);
    }

    @Override
    protected void finalize() throws Throwable {
        // Logs an error because release was expected to be called explicitly, then frees the
        // native side anyway.
        if (!mReleased) {
            Log.e(TAG, "finalize: not released");
            release();
        }
        super.finalize();
    }

    public void open() {
        Log.i(TAG, "open");
        nativeOpen();
    }

    /**
     * Unlike TailClear there is no guard, so each call reaches nativeRelease; mReleased only tells
     * finalize to skip.
     */
    public void release() {
        Log.i(TAG, "release");
        nativeRelease();
        mReleased = true;
    }

    public void reset() {
        Log.i(TAG, "reset");
        nativeReset();
    }

    public void setDataSource(String videoPath, String optionOn) {
        // Passes null as optionOff.
        nativeSetDataSource(videoPath, optionOn, null);
    }

    public void setDataSource(String videoPath, String optionOn, String optionOff) {
        nativeSetDataSource(videoPath, optionOn, optionOff);
    }

    public void setOutput(String videoPath) {
        nativeSetOutput(videoPath);
    }

    public void setOption(String optionKeyValue) {
        nativeSetOption(optionKeyValue);

        // The option goes to native code first. The extra option follows only for this exact
        // string, so other spacing or case does not trigger it. A null argument reaches native
        // code and then throws NullPointerException here.
        if (optionKeyValue.equals("FFMuxer:OutputFormat=fragmented_mp4")) {
            Log.i(TAG, "fragmented mp4, force disable temp output file");
            nativeSetOption("ARCompose:DisableUsingTempOutputFile=1");
        }
    }

    public void setOnCompleteListener(OnCompleteListener mCompleteListener) {
        this.mCompleteListener = mCompleteListener;
    }

    public void setOnErrorListener(OnErrorListener mErrorListener) {
        this.mErrorListener = mErrorListener;
    }

    public void setOnProgressListener(OnProgressListener mProgressListener) {
        this.mProgressListener = mProgressListener;
    }

    public void setOnFpsListener(OnFpsListener mFpsListener) {
        this.mFpsListener = mFpsListener;
    }

    public void setOutputFileUpdateListener(OnOutputFileUpdateListener mOutputFileUpdateListener) {
        this.mOutputFileUpdateListener = mOutputFileUpdateListener;
    }

    public void setTextureFilter(DirectTextureFilter filter, boolean filterStatusEnabled) {
        // A new wrapper is made on each call.
        nativeSetTextureFilter(new TextureFilterWrapper(filter), filterStatusEnabled);
    }

    public int waitEnd() {
        Log.i(TAG, "wait");
        return nativeWait();
    }
}
