/*
 * Muxes encoded video frames and audio packets into one output file through a native muxer handle.
 * Producers call postFrame and postAudioPacket, which put packets on two bounded queues; one
 * WorkThread takes from both and writes whichever packet has the earlier system-clock timestamp,
 * as microseconds since the first accepted video frame. Audio comes either from an internal
 * AudioStreamingRecorder or from an outside source described by setOutsideAudioSourceInfo, and the
 * setters reject mixing the two. Calls are expected in order: configure video, output and audio,
 * then start, post packets, requestStop and release; errors are reported once through Callbacks on
 * the given Handler, and an errored or cancelled run deletes the output file.
 */
package com.melsatra.arcompose;

import android.os.Handler;

import com.melsatra.nativeutils.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class Muxing {

    private static final String TAG = "Muxing";

    static {
        NativeLibsLoader.load();
    }

    public interface Callbacks {

        void onError(int errorCode);
        void onMuxComplete();

    }

    private static final boolean DEBUG = false;

    /**
     * PACKET_TYPE_NONE marks end of stream; requestStop queues one on each queue to let the work
     * thread finish.
     */
    private static final int PACKET_TYPE_NONE = -1;
    private static final int PACKET_TYPE_VIDEO = 0;
    private static final int PACKET_TYPE_AUDIO = 1;

    /**
     * Event code native code passes to notifyEvent; arg1 then carries the error code.
     */
    private static final int MUXING_NOTIFICATION_ERROR = 1;

    /**
     * Handle from nativeCreate, passed to every native call; set to 0 once released.
     */
    private long mNativeInstance = 0;

    private Callbacks mCallbacks;
    private Handler mCallbackHandler;
    private String mOutputPath;

    private boolean mRecordAudio;
    private int mRecordAudioChannelCount;
    private int mRecordAudioSampleRate;
    private int mRecordAudioBitrate;
    private boolean mRecordAudioParamSet;

    private boolean mHasOutsideAudioSource;

    private AudioStreamingRecorder mAudioRecorder;

    /**
     * System-clock time of the first accepted video frame; 0 means not yet set, and audio is
     * dropped until it is set.
     */
    private long mRecordStartTimeNs;

    /**
     * Volatile because producer threads, the work thread and native callbacks all read these
     * flags.
     */
    private volatile int mError;
    private volatile boolean mStarted;
    private volatile boolean mCancel;

    private Thread mWorkThread;

    private LinkedBlockingQueue<Packet> mAudioQueue;
    private LinkedBlockingQueue<Packet> mVideoQueue;

    private boolean mReleased;

    /**
     * The work thread is built here but started only in start(); a Thread can be started once, so
     * each instance records one file.
     */
    public Muxing(Callbacks callbacks, Handler callbackHandler) {
        mWorkThread = new WorkThread();

        // Audio may buffer up to 1000 packets and video up to 100 before new packets are dropped.
        mAudioQueue = new LinkedBlockingQueue<>(1000);
        mVideoQueue = new LinkedBlockingQueue<>(100);

        mCallbacks = callbacks;
        mCallbackHandler = callbackHandler;
        mNativeInstance = nativeCreate();
    }

    private native long nativeCreate();
    private native void nativeSetVideoInfo(long nativeInstance, int width, int height, int colorFormat, byte[] csd, int csdLength);
    private native void nativeSetOutput(long nativeInstance, String outputPath);
    private native void nativeSetAudioInfo(long nativeInstance, int channelCount, int sampleRate, byte[] csd0, int offsetCSD0, int sizeCSD0);
    private native void nativePostAudioPacket(long nativeInstance, byte[] data, int offset, int size, long ptsUs);
    private native void nativePostFramePacket(long nativeInstance, byte[] data, int offset, int size, long ptsUs);
    private native void nativeStart(long nativeInstance);
    private native int nativeStop(long nativeInstance);
    private native void nativeRelease(long nativeInstance);

    /**
     * Synchronized so only the first error is stored and delivered; later errors, including ones
     * from the work thread, are only logged.
     */
    private synchronized void notifyAndSetError(final int errorCode) {
        if (mError != 0) {
            Log.i(TAG, "already error: " + mError);
            return;
        }

        mError = errorCode;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onError(errorCode);
            }
        });
    }

    // called by native
    @SuppressWarnings("unused")
    private void notifyEvent(int what, int arg1, int arg2) {
        switch (what) {
            case MUXING_NOTIFICATION_ERROR:
                notifyAndSetError(arg1);
                break;

            default:
                Log.e(TAG, "unknown message from jni: " + what);
                break;
        }
    }

    private void notifyMuxComplete() {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onMuxComplete();
            }
        });
    }

    /**
     * Example: start at 5000000000 ns and a packet at 5033333000 ns give 33333 us.
     */
    private long sysClockTimeStampNsToMediaPtsUs(long nsSysClock) {
        return (nsSysClock - mRecordStartTimeNs) / 1000;
    }

    public void enableRecordAudio(boolean enable) {
        if (mHasOutsideAudioSource) {
            throw new RuntimeException("has outside audio source");
        }

        mRecordAudio = enable;
    }

    @Override
    protected void finalize() throws Throwable {
        if (!mReleased) {
            Log.e(TAG, "Muxing finalizing: found it's not released. MUST manually release it");
            release();
        }
        super.finalize();
    }

    /**
     * Packets are dropped before start, after requestStop, after any error, before the first video
     * frame has set the start time, and when stamped earlier than that frame.
     */
    public void postAudioPacket(byte[] data, int offset, int size, long timestampNsSysClock) {
        if (!mStarted) {
            return;
        }
        if (mError != 0) {
            return;
        }

        if (mRecordStartTimeNs != 0 && timestampNsSysClock >= mRecordStartTimeNs) {
            try {
                // Checking capacity first means a full queue drops the packet instead of making
                // the producer wait in put.
                if (mAudioQueue.remainingCapacity() < 1) {
                    Log.e(TAG, "buffer queue full, drop audio packet");
                    return;
                }
                mAudioQueue.put(new Packet(PACKET_TYPE_AUDIO, data, offset, size, timestampNsSysClock));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The first accepted frame sets the start time, so its pts is 0; the queued Packet keeps a
     * reference to data, not a copy, until the work thread writes it.
     */
    public void postFrame(byte[] data, int offset, int size, long timestampNsSysClock) {
        if (!mStarted) {
            return;
        }
        if (mError != 0) {
            return;
        }

        try {
            if (mVideoQueue.remainingCapacity() < 1) {
                Log.e(TAG, "buffer queue full, drop video packet");
                return;
            }

            if (mRecordStartTimeNs == 0) {
                Log.i(TAG, "first frame got, record started now");
                mRecordStartTimeNs = timestampNsSysClock;
            }
            mVideoQueue.put(new Packet(PACKET_TYPE_VIDEO, data, offset, size, timestampNsSysClock));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Releasing while started cancels the run, so the work thread stops without finishing the file
     * and deletes it; if start was never called, join returns at once on the unstarted thread.
     */
    public void release() {
        Log.i(TAG, "release");

        if (mReleased) {
            return;
        }

        if (mStarted) {
            Log.w(TAG, "release muxer, but recorder is running, force stop, media file will removed");

            mCancel = true;
            requestStop();
        }

        try {
            mWorkThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The work thread releases the handle and zeroes it after a started run, so this only runs
        // when that did not happen.
        if (mNativeInstance != 0) {
            nativeRelease(mNativeInstance);
            mNativeInstance = 0;
        }

        mReleased = true;
    }

    /**
     * Throws unless started; the audio recorder is stopped first so it posts no more packets.
     */
    public void requestStop() {
        Log.i(TAG, "request stop");

        if (!mStarted) {
            throw new IllegalStateException("request stop: but muxer not started");
        }

        if (mAudioRecorder != null) {
            Log.i(TAG, "request stop: stop audio recorder");
            mAudioRecorder.stopAndRelease();
            mAudioRecorder = null;
            Log.i(TAG, "request stop: stop audio recorder complete");
        }

        // Cleared before the end markers are queued so later post calls return early instead of
        // queueing behind the markers.
        mStarted = false;

        // End markers are offered without blocking and retried until queued or the work thread
        // has finished.
        boolean videoEndQueued = false;
        boolean audioEndQueued = false;
        // The loop also ends if the work thread has already exited, for example after an error,
        // when nothing will drain a full queue.
        while (!(videoEndQueued && audioEndQueued) && mWorkThread.isAlive()) {
            if (!videoEndQueued) {
                videoEndQueued = mVideoQueue.offer(new Packet(PACKET_TYPE_NONE, null, 0, 0, 0));
            }
            if (!audioEndQueued) {
                audioEndQueued = mAudioQueue.offer(new Packet(PACKET_TYPE_NONE, null, 0, 0, 0));
            }
            if (!(videoEndQueued && audioEndQueued)) {
                Thread.yield();
            }
        }
    }

    /**
     * The path is also used by the work thread to delete the file after a failed or cancelled run.
     */
    public void setOutput(String outputPath) {
        mOutputPath = outputPath;
        nativeSetOutput(mNativeInstance, mOutputPath);
    }

    /**
     * Rejected when the internal recorder is enabled; the outside source's packets arrive through
     * postAudioPacket.
     */
    public void setOutsideAudioSourceInfo(int channelCount, int sampleRate, byte[] csd0, int offsetCSD0, int sizeCSD0) {
        if (mRecordAudio) {
            throw new RuntimeException("audio recorder enabled");
        }
        mHasOutsideAudioSource = true;
        nativeSetAudioInfo(mNativeInstance, channelCount, sampleRate, csd0, offsetCSD0, sizeCSD0);
    }

    /**
     * Stores the recorder settings for start() and turns recording on via enableRecordAudio.
     */
    public void setRecordAudioParam(int channelCount, int sampleRate, int bitrate) {
        if (mHasOutsideAudioSource) {
            throw new RuntimeException("has outside audio source");
        }

        mRecordAudioChannelCount = channelCount;
        mRecordAudioSampleRate = sampleRate;
        mRecordAudioBitrate = bitrate;
        mRecordAudioParamSet = true;

        enableRecordAudio(true);
    }

    public void setVideoInfo(int width, int height, int colorFormat, byte[] csd, int csdLength) {
        nativeSetVideoInfo(mNativeInstance, width, height, colorFormat, csd, csdLength);
    }

    /**
     * Must be called after setVideoInfo, setOutput and any audio setup, since the native muxer is
     * started here with that configuration.
     */
    public void start() {
        Log.i(TAG, "start");

        mStarted = true;

        boolean startAudioRecordSuccess;
        if (mRecordAudio) {
            mAudioRecorder = new AudioStreamingRecorder(new AudioStreamingRecorder.AudioDataSink() {
                @Override
                public void putAudioData(AudioData audioData) {
                    // Recorder output is fed through the same path as outside audio, so the same
                    // dropping rules apply.
                    postAudioPacket(audioData.data, audioData.dataOffset, audioData.dataSize, audioData.timestampNsSysClock);
                }
            });

            mAudioRecorder.setErrorListener(new AudioStreamingRecorder.ErrorListener() {
                @Override
                public void onError(AudioStreamingRecorder recorder) {
                    // Recorder failures are reported with a fixed error code through the once-only
                    // error path.
                    notifyAndSetError(-202);
                }
            }, null);

            if (mRecordAudioParamSet) {
                mAudioRecorder.setAudioParam(mRecordAudioSampleRate, mRecordAudioChannelCount, mRecordAudioBitrate);
            }

            // If the recorder fails to start, recording goes on video-only; clearing mRecordAudio
            // stops the work thread from waiting on the audio queue.
            try {
                mAudioRecorder.start();
                startAudioRecordSuccess = true;
            } catch (IOException e) {
                startAudioRecordSuccess = false;
                Log.e(TAG, "failed start audio recorder, disable audio record");
            }

            if (startAudioRecordSuccess) {
                Log.i(TAG, "start: to get audio info from audio recorder");
                // The recorder's channel count, sample rate and csd0 are handed to the native
                // muxer before nativeStart.
                AudioInfo audioInfo = mAudioRecorder.getAudioInfo();
                Log.i(TAG, "start: get audio info from audio recorder complete");
                nativeSetAudioInfo(mNativeInstance, audioInfo.channelCount, audioInfo.sampleRate, audioInfo.csd0, 0, audioInfo.csd0.length);
            } else {
                mRecordAudio = false;
                mAudioRecorder.stopAndRelease();
                mAudioRecorder = null;
            }
        }

        // The native muxer starts before the work thread so the first packet it writes finds it
        // running.
        nativeStart(mNativeInstance);

        mWorkThread.start();
    }

    private static class Packet {
        public int type;
        public byte[] data;
        public int offset;
        public int size;
        public long sysTimeNs;

        public Packet(int type, byte[] data, int offset, int size, long sysTimeNs) {
            this.type = type;
            this.data = data;
            this.offset = offset;
            this.size = size;
            this.sysTimeNs = sysTimeNs;
        }
    }

    /**
     * Merges the two queues in timestamp order, keeping at most one look-ahead packet per stream.
     */
    private class WorkThread extends Thread {

        @Override
        public void run() {
            Thread.currentThread().setName("Muxer");

            Log.i(TAG, "work thread start");

            // Read once at thread start, so audio setup must be finished before start() launches
            // the thread.
            boolean hasAudioStream = mRecordAudio || mHasOutsideAudioSource;
            boolean hasVideoStream = true;
            Packet nextAudioPacket = null, nextVideoPacket = null;
            // Exits on error or cancel without draining the queues.
            while (mError == 0 && !mCancel) {
                try {
                    // take blocks until a packet or end marker arrives, so both streams must keep
                    // producing or be ended by requestStop.
                    if (hasAudioStream && nextAudioPacket == null) {
                        nextAudioPacket = mAudioQueue.take();
                        if (nextAudioPacket.type == PACKET_TYPE_NONE) {
                            hasAudioStream = false;
                            nextAudioPacket = null;
                        }
                    }

                    if (hasVideoStream && nextVideoPacket == null) {
                        nextVideoPacket = mVideoQueue.take();
                        if (nextVideoPacket.type == PACKET_TYPE_NONE) {
                            hasVideoStream = false;
                            nextVideoPacket = null;
                        }
                    }

                    if (!hasAudioStream && !hasVideoStream) {
                        Log.i(TAG, "all packet has been wrote");
                        break;
                    }

                    boolean writeAudio;
                    if (!hasAudioStream) {
                        writeAudio = false;
                    } else if (!hasVideoStream) {
                        writeAudio = true;
                    } else {
                        // Example: video at 5.040 s and audio at 5.020 s writes the audio first;
                        // equal timestamps write the video.
                        writeAudio = nextVideoPacket.sysTimeNs > nextAudioPacket.sysTimeNs;
                    }

                    if (writeAudio) {
                        nativePostAudioPacket(mNativeInstance, nextAudioPacket.data, nextAudioPacket.offset, nextAudioPacket.size, sysClockTimeStampNsToMediaPtsUs(nextAudioPacket.sysTimeNs));
                        nextAudioPacket = null;
                    } else {
                        nativePostFramePacket(mNativeInstance, nextVideoPacket.data, nextVideoPacket.offset, nextVideoPacket.size, sysClockTimeStampNsToMediaPtsUs(nextVideoPacket.sysTimeNs));
                        nextVideoPacket = null;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // The output is deleted on error, on cancel, or when nativeStop fails; onMuxComplete
            // is sent only on a clean stop.
            boolean recordError;
            if (mError != 0) {
                recordError = true;
                Log.w(TAG, "muxer met error, file will removed");
            } else if (mCancel) {
                recordError = true;
                Log.w(TAG, "muxer canceled, file will removed");
            } else {
                recordError = false;
                Log.i(TAG, "to finish muxer");
                int errorCode = nativeStop(mNativeInstance);
                if (errorCode == 0) {
                    Log.i(TAG, "finish muxer complete: " + mOutputPath);
                    notifyMuxComplete();
                } else {
                    Log.i(TAG, "finish muxer met error: " + errorCode);
                    recordError = true;
                    notifyAndSetError(errorCode);
                }
                Log.i(TAG, "finish muxer complete");
            }

            // Zeroing the handle here makes release() skip its own nativeRelease.
            nativeRelease(mNativeInstance);
            mNativeInstance = 0;

            if (recordError) {
                new File(mOutputPath).delete();
            }

            Log.i(TAG, "work thread end");
        }
    }
}
