/*
 * Java front end to a native remuxer that rewrites an input file into another container and can
 * set stereo and spherical projection metadata. The constructor creates the native instance and
 * the setters configure it. remux then runs the job and returns its result, while remuxAsync
 * starts it; progress, cancel and await follow a running job. The native side reports state
 * changes through onState, which forwards them to the registered callback. release frees the
 * native instance at most once, and finalize calls it if the owner did not.
 */
package com.melsatra.arcompose;

import android.os.Handler;

/**
 * Remuxes a video file into another output format.
 */
public class ReMuxer {
    /**
     * Callback interface for remuxer state changed.
     */
    public interface StateCallback {
        void onState(int state, int arg1, int arg2);
    }

    /**
     * Codes for the state argument of onState: 0 end of stream, 1 error, 2 canceled, 3 working, 4
     * idle.
     */
    public static final int StateIdle = 4;
    public static final int StateWorking = 3;
    public static int StateCanceled = 2;
    public static int StateError = 1;
    public static int StateEos = 0;

    public static final String STEREO_TYPE_EQUIRECTANGULAR = "equirectangular";
    public static final String SPHERICAL_PROJECTION_TYPE_MONO = "mono";
    public static final String SPHERICAL_PROJECTION_TYPE_TOP_BOTTOM = "top-bottom";
    public static final String SPHERICAL_PROJECTION_TYPE_LEFT_RIGHT = "left-right";

    static {
        // Loads the native libraries when the class is initialised, so they are loaded before any
        // instance's native method runs.
        NativeLibsLoader.load();
    }

    /**
     * Return value of {@link #await} call.
     */
    public class WaitResult {
        /**
         * remuxer state see {@link #setStateCallback}
         */
        public int state;
        /**
         * error code
         */
        public int errorCode;
    }

    // called from native code
    private void onState(final int state, final int arg1, final int arg2) {
        // With no handler the callback runs on whichever thread the native code calls from; with
        // one, the call is posted to that handler's looper.
        if (mStateCallback == null) {
            return;
        }
        if (mStateCallbackHandler == null) {
            mStateCallback.onState(state, arg1, arg2);
        } else {
            // Captured now so that a later setStateCallback does not redirect an event that is
            // already queued.
            final StateCallback callback = mStateCallback;
            mStateCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onState(state, arg1, arg2);
                }
            });
        }
    }

    private native void nativeCreate();
    private native void nativeSetInputFile(String input);
    private native void nativeSetOutputFile(String output);
    private native void nativeSetOutputFormat(String format);
    private native void nativeSetOutputStereoType(String type);
    private native void nativeSetOutputSphericalProjection(String type);
    private native int nativeRemux();
    private native int nativeRemuxAsync();
    private native void nativeCancel();
    private native void nativeRelease();
    private native double nativeProgress();
    private native void nativeWait(int timeoutMs, WaitResult result);

    /**
     * @param input input file path.
     */
    public void setInputFile(String input) {
        nativeSetInputFile(input);
    }

    /**
     * @param output the final output file path.
     */
    public void setOutputFile(String output) {
        nativeSetOutputFile(output);
    }

    /**
     * @param format output container format.
     */
    public void setOutputFormat(String format) {
        nativeSetOutputFormat(format);
    }

    /**
     * Set stereo type.
     * @param type e.g. {@link #STEREO_TYPE_EQUIRECTANGULAR}.
     */
    public void setOutputStereoType(String type) {
        nativeSetOutputStereoType(type);
    }

    /**
     * Set spherical projection.
     * @param type e.g. mono, left-right or top-bottom.
     */
    public void setOutputSphericalProjection(String type) {
        nativeSetOutputSphericalProjection(type);
    }

    public int remux() {
        return nativeRemux();
    }
    public int remuxAsync() {
        return nativeRemuxAsync();
    }
    public void cancel() {
        nativeCancel();
    }
    public void release() {
        if (mReleased) {
            return;
        }
        nativeRelease();
        // The flag makes release idempotent, so an explicit release followed by finalize frees the
        // native instance only once.
        mReleased = true;
    }

    // current progress
    public double progress() {
        return nativeProgress();
    }

    private boolean mReleased;
    /**
     * Never assigned or read by the Java code in this class.
     */
    private long mNativeInstance;
    private StateCallback mStateCallback;
    private Handler mStateCallbackHandler;
    /**
     * Set callback for remuxer state changed.
     */
    public void setStateCallback(StateCallback callback) {
        mStateCallback = callback;
    }
    public void setStateCallbackHandler(Handler handler) {
        mStateCallbackHandler = handler;
    }

    public ReMuxer() {
        nativeCreate();
    }

    public WaitResult await(int timeoutMs) {
        WaitResult waitResult = new WaitResult();
        // The native call fills state and errorCode of this fresh result in place, with timeoutMs
        // as its wait limit.
        nativeWait(timeoutMs, waitResult);
        return waitResult;
    }

    @Override
    protected void finalize() throws Throwable {
        if (!mReleased) {
            release();
        }
        super.finalize();
    }
}
