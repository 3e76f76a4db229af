/*
 * Drives a native video encoder from Java. The constructor creates the native instance, the set
 * methods pass input, output, option and push-mode settings down, and start can open microphone
 * capture before it prepares and starts the encoder. While recording is started, postFrame
 * forwards GL textures and putAudioData forwards audio packets. Both are timestamped in
 * microseconds relative to the first frame seen after start, which is kept in mRecordStartTimeNs.
 * Event codes from the native side arrive in notifyEvent and, like errors, reach Callbacks by
 * posting to mHandler. stop ends forwarding, release frees native resources, and finalize calls
 * release as a fallback.
 */
package com.melsatra.arcompose;

import android.os.Handler;

import com.melsatra.nativeutils.Log;

import java.io.IOException;

public class TextureEncoder implements
        AudioStreamingRecorder.AudioDataSink,
        AudioStreamingRecorder.ErrorListener {

    private final static String TAG = "TextureEncoder-java";

    private long mNativeInstance;

    /**
     * Event codes accepted by notifyEvent; each code leads to one Callbacks call.
     */
    private final static int TEXTUREENCODER_NOTIFICATION_ERROR = 1;
    private final static int TEXTUREENCODER_NOTIFICATION_COMPLETE = 2;
    private final static int TEXTUREENCODER_NOTIFICATION_FPS = 3;
    private final static int TEXTUREENCODER_NOTIFICATION_LIVE_STARTED = 4;
    private final static int TEXTUREENCODER_NOTIFICATION_OUTPUT_FILE_UPDATE = 5;

    /**
     * Defaults used by start(true) unless setAudioRecordParam ran first: 2 channels, 44100 Hz and
     * 65536 bit/s.
     */
    private int mAudioRecordChannels = 2;
    private int mAudioRecordSamplerate = 44100;
    private int mAudioRecordBitrate = 64 * 1024;

    /**
     * Holds the first error code reported; 0 means no error so far.
     */
    private int mError;
    private Callbacks mCallbacks;
    private Handler mHandler;

    public TextureEncoder(Callbacks callbacks, Handler handler) {
        super();
        mCallbacks = callbacks;
        mHandler = handler;
        nativeCreate();
    }

    private native void nativeCreate();

    public native void nativePostAudioPacket(byte[] data, int dataOffset, int dataSize,
            long timestamp);

    /**
     * arg2 is not read. FPS reaches onInfo as what 1 with the rate in arg1, live start as what 2,
     * and an output file update as what 4; what 3 comes from postFrame.
     */
    private void notifyEvent(int event, int arg1, int arg2) {
        switch (event) {
            case TEXTUREENCODER_NOTIFICATION_ERROR:
                performError(arg1);
                break;
            case TEXTUREENCODER_NOTIFICATION_COMPLETE:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallbacks.onComplete();
                    }
                });
                break;
            case TEXTUREENCODER_NOTIFICATION_FPS:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallbacks.onInfo(1, arg1, null);
                    }
                });
                break;
            case TEXTUREENCODER_NOTIFICATION_LIVE_STARTED:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallbacks.onInfo(2, 0, null);
                    }
                });
                break;
            case TEXTUREENCODER_NOTIFICATION_OUTPUT_FILE_UPDATE:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallbacks.onInfo(4, 0, null);
                    }
                });
                break;
            default:
                Log.e(TAG, "unknown message from jni: " + event);
                break;
        }
    }

    private void performError(int error) {
        // Once mError is nonzero, later errors are logged and dropped instead of delivered;
        // nothing here resets mError.
        if (mError != 0) {
            Log.e(TAG, "already error: " + mError);
            return;
        }

        mError = error;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onError(error);
            }
        });
    }

    private void postAudioPacket(byte[] data, int dataOffset, int dataSize, long timestampUs) {
        nativePostAudioPacket(data, dataOffset, dataSize, timestampUs);
    }

    private int prepare() {
        return nativePrepare();
    }

    public void postFrame(ARTexture arTexture) {

        // Frames that arrive before start, after stop or after a failed prepare are ignored.
        if (!mRecordStarted) {
            return;
        }

        // The first frame after start fixes the time base; onInfo what 3 carries that start time
        // in nanoseconds as extra.
        if (mRecordStartTimeNs == 0) {
            mRecordStartTimeNs = arTexture.timestampNsSysClock;
            Log.i(TAG, "texture encoder start record from time: " + mRecordStartTimeNs);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallbacks.onInfo(3,
                            0,
                            mRecordStartTimeNs);
                }
            });
        }

        // Frames stamped before the time base are dropped, so forwarded timestamps are never
        // negative.
        if (arTexture.timestampNsSysClock < mRecordStartTimeNs) {
            return;
        }

        // For example, a base of 5,000,000,000 ns and a frame at 5,033,333,333 ns give 33,333 us.
        long renderTimestampUs = (arTexture.timestampNsSysClock - mRecordStartTimeNs) / 1000L;
        nativePostFrame(arTexture.textureId,
                arTexture.type == ARTexture.Type.GLES2_OES,
                arTexture.nativeEglContext,
                renderTimestampUs,
                arTexture.matrix,
                arTexture.gyroMatrix);
    }

    private native void nativePostFrame(int textureId,
                                        boolean isOesTexture,
                                        long eglContext,
                                        long timestamp,
                                        float[] matrix,
                                        float[] gyroMatrix);

    private boolean mReleased;

    @Override
    protected void finalize() throws Throwable {
        // Fallback only: release is expected to be called explicitly, so reaching it from the
        // finalizer logs an error first.
        if (!mReleased) {
            Log.e(TAG, "TextureEncoder finalizing: found it's not released."
                    + " MUST manually release it");
            release();
        }
        super.finalize();
    }

    public void release() {
        Log.i(TAG, "release");
        // An audio recorder that is still present means stop was not called. It is stopped here so
        // it stops feeding putAudioData before the native side is released.
        if (mAudioRecorder != null) {
            Log.w(TAG, "release: recorder not stop, force stop");
            mAudioRecorder.stopAndRelease();
            mAudioRecorder = null;
        }
        nativeRelease();
        mReleased = true;
    }

    private native void nativeRelease();

    /**
     * Takes one of the FRAME_PUSH_MODE constants below and passes it through unchanged.
     */
    public void setFramePushMode(int mode) {
        nativeSetFramePushMode(mode);
    }

    public void setInput(String mediaPath,
                         boolean gyroNeeded,
                         GyroType gyroType) {
        // gyroType is sent as its int value(), so a null gyroType throws NullPointerException
        // here; setOutput treats renderWay the same way.
        nativeSetInput(mediaPath,
                gyroNeeded,
                gyroType.value());
    }

    private native void nativeSetInput(String mediaPath,
                                       boolean gyroNeeded,
                                       int gyroType);

    private native void nativeSetFramePushMode(int mode);

    public void setOption(String option) {
        nativeSetOption(option);
    }

    private native void nativeSetOption(String option);

    public void setOutput(int width,
                          int height,
                          int bitrate,
                          int frameRate,
                          String mediaPath,
                          RenderWay renderWay,
                          String videoMIMEType,
                          boolean isLive) {
        nativeSetOutput(width,
                height,
                bitrate,
                frameRate,
                mediaPath,
                renderWay.value(),
                videoMIMEType,
                isLive);
    }

    private native void nativeSetOutput(int width,
                                        int height,
                                        int bitrate,
                                        int frameRate,
                                        String mediaPath,
                                        int renderWay,
                                        String videoMIMEType,
                                        boolean isLive);

    /**
     * These values are only stored; they take effect at the next start(true), which reads them
     * when it creates the recorder.
     */
    public void setAudioRecordParam(int channels, int samplerate, int bitrate) {
        mAudioRecordChannels = channels;
        mAudioRecordSamplerate = samplerate;
        mAudioRecordBitrate = bitrate;
    }

    public void setAudioInfo(int channelCount, int sampleRate, byte[] csd0, int csd0Offset, int csd0Size) {
        nativeSetAudioInfo(
                channelCount,
                sampleRate,
                csd0,
                csd0Offset,
                csd0Size);
    }

    public void start(boolean withAudio) {

        boolean canAddAudioTrack = false;
        // The recorder is started before prepare so that its audio info can reach the native
        // encoder first.
        if (withAudio) {
            mAudioRecorder = new AudioStreamingRecorder(this);
            mAudioRecorder.setAudioParam(
                    mAudioRecordSamplerate,
                    mAudioRecordChannels,
                    mAudioRecordBitrate);
            mAudioRecorder.setErrorListener(this, mHandler);
            canAddAudioTrack = true;
            // If audio capture fails to start, no audio track is added and recording continues
            // with video only instead of failing.
            try {
                mAudioRecorder.start();
            } catch (IOException e) {
                Log.e(TAG, "audio recorder start failed, won't add audio track");
                canAddAudioTrack = false;
            }
            if (canAddAudioTrack) {
                Log.i(TAG, "get audio info...");
                AudioInfo audioInfo = mAudioRecorder.getAudioInfo();
                Log.i(TAG, "get audio info complete");
                // Sends the whole csd0 array, from offset 0 to its length.
                setAudioInfo(
                        audioInfo.channelCount,
                        audioInfo.sampleRate,
                        audioInfo.csd0,
                        0,
                        audioInfo.csd0.length);
            }
        }

        Log.i(TAG, "prepare texture encoder");
        int ret = prepare();
        // A nonzero prepare result is reported through onError and leaves mRecordStarted false, so
        // postFrame and putAudioData ignore everything afterwards.
        if (ret != 0) {
            Log.e(TAG, "failed prepare texture encoder: " + ret);
            performError(ret);
            return;
        }

        Log.i(TAG, "start texture encoder");
        mRecordStarted = true;
        nativeStart();
    }

    private native int nativePrepare();

    private native void nativeSetAudioInfo(int channelCount,
                                           int sampleRate,
                                           byte[] csd0,
                                           int csd0Offset,
                                           int csd0Size);

    private native void nativeStart();

    public void stop() {
        Log.i(TAG, "stop encoder");
        // The flag is cleared first so postFrame and putAudioData stop forwarding before the
        // recorder and the native encoder are stopped.
        mRecordStarted = false;
        if (mAudioRecorder != null) {
            mAudioRecorder.stopAndRelease();
            mAudioRecorder = null;
        }
        nativeStop();
    }

    private native void nativeStop();

    /**
     * volatile so that a change made by start or stop is seen by threads that call postFrame or
     * putAudioData.
     */
    private volatile boolean mRecordStarted;
    /**
     * Stays 0 until the first frame after start is seen; after that it holds that frame's
     * timestamp in nanoseconds.
     */
    private long mRecordStartTimeNs;

    /**
     * Implemented by the owner; every call arrives through the Handler passed to the constructor.
     */
    public static interface Callbacks {

        public void onError(int error);

        public void onInfo(int what, int arg1, Object extra);

        public void onComplete();

    }

    private AudioStreamingRecorder mAudioRecorder;

    @Override
    public void onError(AudioStreamingRecorder recorder) {
        // Audio recorder failures are reported with the fixed code -202, subject to performError's
        // first-error rule.
        performError(-202);
    }

    @Override
    public void putAudioData(AudioData track) {

        if (!mRecordStarted) {
            return;
        }
        // Audio is dropped until a video frame has set the time base. For example, with a base of
        // 5,000,000,000 ns, audio at 4,990,000,000 ns gives -10,000 us and is discarded below.
        if (mRecordStartTimeNs == 0) {
            return;
        }

        long timestampUs = (track.timestampNsSysClock - mRecordStartTimeNs) / 1000L;

        if (timestampUs < 0) {
            return;
        }

        postAudioPacket(track.data, track.dataOffset, track.dataSize, timestampUs);
    }

    public static final int FRAME_PUSH_MODE_REAL_TIME = 0;
    public static final int FRAME_PUSH_MODE_FRAME_SURE = 1;

    static {
        // Loads the native libraries when the class is initialised, before the constructor's
        // nativeCreate can run.
        NativeLibsLoader.load();
    }

}
