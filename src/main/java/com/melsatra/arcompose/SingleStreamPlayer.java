/*
 * Decodes one H.264 packet stream with an Android MediaCodec and hands the decoded frames to a
 * callback, which later chooses to render or drop each one. Incoming packets first pass through
 * SmoothInputSource, whose own thread paces them into the mVideoPackets queue. A HandlerThread
 * then repeatedly runs loopCodec, which creates the decoder on first use, feeds it queued packets
 * and reports ready output buffers through RenderAvailableCallback.onInput. The callback answers
 * through postRender, which runs render on the same handler thread, so codec calls and
 * mFrameInfoList stay on that thread. stop and release block until the handler thread has torn the
 * decoder down.
 */
package com.melsatra.arcompose;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.Surface;

import com.melsatra.arcompose.Utils.DualStreamUtil;
import com.melsatra.arplayer.Codec.CodecFactory;
import com.melsatra.arplayer.Codec.ICodec;
import com.melsatra.arplayer.GlTarget;
import com.melsatra.arplayer.SelfRenderableFrame;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Locale;

public class SingleStreamPlayer implements
        SurfaceClient {

    /**
     * Its methods are called from the handler thread, and onDropFrame is also called from the
     * input pacing thread.
     */
    public interface RenderAvailableCallback {
        void onInput(long frameInfoId, DualStreamUtil.RenderInfo info);
        /**
         * decoding error occurs
         */
        void onError(SingleStreamPlayer source, int error);

        /**
         * force to render frame before stop call complete.
         */
        void onForceRender();
        /**
         * Receives the live pending-packet queue while its lock is held, so any items the callee
         * removes are really discarded from decoding.
         */
        void onDropFrame(LinkedList<ImageData> left);
    }
    /**
     * Message codes for PlayerHandler; INIT_CODEC is accepted but does nothing.
     */
    private static final int INIT_CODEC = 0;
    private static final int MSG_LOOP_CODEC = 2;
    private static final int MSG_STOP = 3;
    /**
     * Zero when the decode queue is within kMaxCachePackets; otherwise, the nanoTime at which a
     * still-oversized queue triggers onDropFrame.
     */
    private long mDelayDeadline;

    /**
     * When true, a packet with data_size 0 is queued to the codec as end of stream; otherwise it
     * is queued as an empty buffer and skipped.
     */
    private boolean mEmptyPacketAsEos;
    public void setEmptyPacketAsEos(boolean emptyPacketAsEos) {
        mEmptyPacketAsEos = emptyPacketAsEos;
    }

    private DualStreamUtil.SystemClock mSystemClock;
    private int mVideoWidth, mVideoHeight;
    /**
     * Packets released by the pacing thread and waiting for a codec input buffer, guarded by its
     * own monitor because producer and consumer run on different threads.
     */
    private final LinkedList<ImageData> mVideoPackets;
    @Override
    public ImageInfo getImageInfo() {
        return mFrameInfo;
    }

    /**
     * Runs on the handler thread; pts is the presentation time assigned in fillInputSource and
     * renderIdx is the codec output buffer still held since drainDecoderOutput.
     */
    public void render(int renderIdx, long pts, boolean render) {
        ImageInfo info = mFrameInfoList.get(pts);
        // Without metadata the buffer is still handed back to the codec so it isn't leaked, but it
        // is not shown.
        if (info == null) {
            Log.e(TAG," fatal frame info changed unexpectedly,"+pts +"  renderIdx " +renderIdx+" mFrameInfoList size " +mFrameInfoList.size() +render);
            mDecoder.releaseOutputBuffer(renderIdx, false);
            return;
        }

        // A drop returns the buffer unrendered and forgets its metadata, and mFrameInfo keeps the
        // last shown frame.
        if (!render) {
            mDecoder.releaseOutputBuffer(renderIdx, false);
            mFrameInfoList.remove(pts);
            return;
        }
        // Set before the buffer is released, so getImageInfo on other threads sees the info
        // matching the newest shown frame.
        mFrameInfo = mFrameInfoList.get(pts);
        mFrameInfoList.remove(pts);
        // A plain Surface is drawn by the codec directly; with a GlTarget the buffer stays owned
        // by the codec until the CodecFrame is released by the target.
        if (mSurface != null) {
            mDecoder.releaseOutputBuffer(renderIdx, true);
        } else {
            Bundle bundle = new Bundle();
            bundle.putFloatArray("gyroMatrix", mFrameInfo.gyroMatrix);
            mGlTarget.putFrame(new CodecFrame(renderIdx, (ICodec)mDecoder, mVideoWidth, mVideoHeight), mFrameInfo.timestampNs , bundle);
        }

        // debug only
        mFrameCount += 1;
        debugFPS();
    }

    /**
     * Wraps a held codec output buffer so a GL target can render or discard it later; the weak
     * reference lets the codec be released without this frame keeping it alive.
     */
    private static class CodecFrame extends SelfRenderableFrame {
        private int mBufferId;
        private WeakReference<ICodec> mCodecWeakRef;

        private boolean mReleased;
        public CodecFrame(int renderIdx, ICodec codec, int bufWidth, int bufHeight) {
            width = bufWidth;
            height = bufHeight;
            mBufferId = renderIdx;
            mCodecWeakRef = new WeakReference<>(codec);
        }

        @Override
        protected int onRelease(boolean render) {
            // Release is allowed once: -232 flags a second call, -231 means the codec is already
            // gone, and 0 means the buffer was returned with the requested render flag.
            if (mReleased) {
                Log.e("OneCodecFrame", String.format(Locale.getDefault(), "%s frame %d, but it has released", (render ? "render" : "release"), mBufferId));
                return -232;
            }
            mReleased = true;
            ICodec codec = mCodecWeakRef.get();
            if (codec == null) {
                if (render) {
                    Log.w("CodecFrame", "Codec released, can't render frame: " + mBufferId);
                }
                return -231;
            }
            codec.releaseOutputBuffer(mBufferId, render);
            return 0;
        }
    }

    /**
     * Entry point for encoded packets; they reach the decoder only after the pacing thread
     * releases them.
     */
    public void put(ImageData data) {
        mInputSource.putData(data);
    }

    /**
     * Smooths bursty input by holding packets in a queue and letting a worker thread release them
     * one at a time at an interval that shrinks as the queue grows.
     */
    private static    class SmoothInputSource {
        private final LinkedList<ImageData> mInputQueue  = new LinkedList<>();
        private boolean mReleased;
        private Thread mThread;
        private long mWaitTimeNs;
        private InputDataAvailableCallback mCallback;
        private double mFps;
        private int mMinCacheSize;
        /**
         * nanoTime of the last release; the next packet is due at this plus mWaitTimeNs.
         */
        private long mLatestFrameOutTime;
        private long mOrgInputIntervalNs;
        private boolean mFirstIFrame;
        /**
         * Current pacing interval: the full frame interval from setFps, half of it after a long
         * gap, or zero right after an I-frame.
         */
        private long mInputIntervalNs;


        public interface InputDataAvailableCallback {
            void onInputData(ImageData data);
        }

        /**
         * The fps argument is only stored; the pacing interval itself is derived in setFps.
         */
        SmoothInputSource(final String tag ,double fps, int minCacheSize, InputDataAvailableCallback callback) {
            TAG = tag;
            mFps = fps;
            mMinCacheSize = minCacheSize;
            mCallback = callback;
            mLatestFrameOutTime = System.nanoTime();
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // All checks and the wait happen under the queue lock, which waitUntil is
                    // expected to release while waiting so putData and release can notify.
                    while (true) {
                        synchronized (mInputQueue) {
                            if (mReleased) {
                                break;
                            }
                            // An empty queue waits with no deadline until putData or release
                            // notifies.
                            long wakeupDeadline = mLatestFrameOutTime + mWaitTimeNs;
                            if (mInputQueue.isEmpty()) {
                                wakeupDeadline = Long.MAX_VALUE;
                            }
                            DualStreamUtil.waitUntil(mInputQueue, wakeupDeadline);
                            if  (mInputQueue.isEmpty()) {
                                continue;
                            }

                            // The thread can wake early on a notify, so it releases a packet only
                            // when the due time has really passed.
                            if (System.nanoTime() >= (mLatestFrameOutTime + mWaitTimeNs)) {
                                ImageData item = mInputQueue.removeFirst();
                                long frameInterval = System.nanoTime() - mLatestFrameOutTime;
                                // An I-frame sets the interval to zero so the following packets go
                                // out without delay until a normally timed release restores it; a
                                // non-I-frame after a gap over twice the frame interval (66.6 ms
                                // at 30 fps) halves it so the backlog drains faster.
                                if (DualStreamUtil.isIFrame(item)) {
                                    if (frameInterval > mOrgInputIntervalNs *2 && mLatestFrameOutTime != 0 && mDebug) {
                                        Log.w(TAG, "feed iframe interval "+ DualStreamUtil.ClockUtil.setNsToMs(frameInterval)+ " mWaitTimeNs " +DualStreamUtil.ClockUtil.setNsToMs(mWaitTimeNs) + " size "+ mInputQueue.size() +" mInputIntervalNs " +DualStreamUtil.ClockUtil.setNsToMs(mInputIntervalNs));
                                    }
                                    mInputIntervalNs = 0;
                                } else if (frameInterval > mOrgInputIntervalNs *2 && mLatestFrameOutTime != 0) {
                                    if (mDebug) {
                                        Log.w(TAG, "feed non-iframe interval "+ DualStreamUtil.ClockUtil.setNsToMs(frameInterval) + " mWaitTimeNs " +DualStreamUtil.ClockUtil.setNsToMs(mWaitTimeNs)+ " size "+ mInputQueue.size()+" mInputIntervalNs " +DualStreamUtil.ClockUtil.setNsToMs(mInputIntervalNs));
                                    }
                                    // there are too long time interval between two input
                                    mInputIntervalNs = mOrgInputIntervalNs / 2;
                                } else {
                                    resumeInterval();
                                }

                                // Callback runs on this pacing thread while holding the queue
                                // lock, so putData blocks until putToDecodingQueue returns.
                                mLatestFrameOutTime = System.nanoTime();
                                mCallback.onInputData(item);
                            }
                        }
                    }
                }
            });
            mThread.start();
        }


        private void resumeInterval() {
            mInputIntervalNs = mOrgInputIntervalNs;

        }
        private final String TAG;
        private boolean mDebug = false;
        @Override
        protected void finalize() throws Throwable {
            if (!mReleased) {
                release();
            }
            super.finalize();
        }

        /**
         * Drops every packet until the first I-frame, so decoding always starts at a key frame.
         */
        void putData(ImageData data) {
            if (!mFirstIFrame) {
                if (!DualStreamUtil.isIFrame(data)) {
                    return;
                }
                mFirstIFrame = true;
            }
            synchronized (mInputQueue) {
                mInputQueue.add(data);
                // With at least mMinCacheSize packets the wait scales down with queue size: at 30
                // fps (33,333,333 ns) with minimum 3 and 6 queued, the wait becomes 33,333,333 * 3
                // / 6 = 16,666,666 ns.
                if (mInputQueue.size() >= mMinCacheSize) {
                    mWaitTimeNs = mInputIntervalNs * mMinCacheSize / mInputQueue.size();
                } else {
                    mWaitTimeNs = mInputIntervalNs;
                }
                mInputQueue.notifyAll();
            }
        }

        /**
         * Wakes the pacing thread so it sees mReleased and exits, then blocks until it has ended;
         * queued packets are discarded.
         */
        public void release() {
            synchronized (mInputQueue) {
                mReleased = true;
                mInputQueue.clear();
                mInputQueue.notifyAll();
            }
            try {
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public void setFps(double fps) {
            mFps = fps;
            // For example fps 30 gives 1,000,000,000 / 30 = 33,333,333 ns per frame.
            mOrgInputIntervalNs = (long) (1000000000 / fps);
            resumeInterval();
        }
    }

    public void setFps(double fps) {
        mInputSource.setFps(fps);
    }
    private SmoothInputSource mInputSource;

    public Surface mSurface;
    public GlTarget mGlTarget;

    /**
     * Written on the handler thread in render and read by getImageInfo from other threads, hence
     * volatile.
     */
    private volatile ImageInfo mFrameInfo;


    private boolean mStarted;
    private boolean mInputEos;
    private boolean mOutputEos = false;
    private HandlerThread mThread;
    /**
     * Set by onCoreStop; while true PlayerHandler ignores every message, including the decode
     * loop.
     */
    private boolean mPlayerStopped;

    {
        // Runs before the constructor body, so the queues exist before the pacing thread can
        // deliver packets.
        mInputEos = false;
        mVideoPackets  = new LinkedList<>();
        mFrameInfoList = new LongSparseArray<>();
    }
    private String mFormat;

    public final String TAG;
    private Object mRenderFinish;

    private RenderAvailableCallback mCallback;
    private PlayerHandler mPlayerHandler;

    /**
     * Starts the handler thread and the pacing thread right away, paced for 30 fps with a minimum
     * cache of 3 packets.
     */
    public SingleStreamPlayer(final String TAG, RenderAvailableCallback callback) {
        this.mSystemClock = new DualStreamUtil.SystemClock();
        this.TAG = TAG;
        mThread = new HandlerThread("SingleStreamPlayer");
        mThread.start();
        mCallback = callback;
        mPlayerHandler = new PlayerHandler(this, mThread.getLooper());
        mInputSource = new SmoothInputSource(TAG, 30, 3, new SmoothInputSource.InputDataAvailableCallback() {
            @Override
            public void onInputData(ImageData data) {
                putToDecodingQueue(data);
            }
        });
    }

    /**
     * Clears any pending loop message first so only one self-reposting decode loop is running.
     */
    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mPlayerHandler.removeMessages(MSG_LOOP_CODEC);
        mPlayerStopped = false;
        mSystemClock.start();
        mPlayerHandler.sendMessage(mPlayerHandler.obtainMessage(MSG_LOOP_CODEC));
    }

    /**
     * Needs setFormat("h264") and either a Surface or a GlTarget set beforehand; when a GlTarget
     * is set, the decoder outputs into the input surface it provides.
     */
    private ICodec initDecoder(final byte[] csd, int videoWidth, int videoHeight) {
        Surface surface = this.mSurface;
        if (surface == null && mGlTarget == null) {
            Log.e(TAG, "surface/gltarget not set when create decoder");
            throw new RuntimeException("initDecoder: surface/gltarget not set!");
        }

        if (mGlTarget != null) {
            surface = mGlTarget.ensureInputSurface();
        }

        Log.i(TAG, "init decoder, csd size: " + csd.length + " surface " + surface);
        ByteBuffer x264_csd = ByteBuffer.wrap(csd);
        ICodec codec = null;

        String codecMime;
        // h264 is the only format accepted; any other value throws instead of creating a decoder.
        if ("h264".equals(mFormat)) {
            codecMime = MediaFormat.MIMETYPE_VIDEO_AVC;
        } else {
            throw new RuntimeException("input format not set");
        }

        try {
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(codecMime, videoWidth, videoHeight);
            // The packet's codec-specific data is passed as csd-0 so the decoder is configured
            // before the first frame.
            mediaFormat.setByteBuffer("csd-0", x264_csd);
            codec = CodecFactory.create(mediaFormat);
            codec.configure(mediaFormat, surface, null, 0);
            Log.i(TAG, "configure suc");
            codec.start();
            return codec;
        } catch (IOException ioe) {
            Log.e(TAG, "failed create decoder: " + codecMime);
        } catch (IllegalStateException e) {
            Log.e(TAG, "codec IllegalStateException occurred when start: " + e);
            if (codec != null) {
                codec.release();
            }
        }
        // Null tells startDecoder to report error -201; exceptions other than the two caught here
        // reach PlayerHandler.
        return null;
    }

    private static final boolean VERBOSE = false;
    /**
     * Decode queue length above which the 200 ms slow-playback timer starts.
     */
    private static final int kMaxCachePackets = 5;
    private ICodec mDecoder;
    private long mStartTime;
    private long mFrameCount;
    /**
     * Maps the codec presentation time assigned in fillInputSource to the packet's metadata, so
     * output buffers can be matched back to their timestamp, gyro matrix and key-frame flag.
     */
    private LongSparseArray<ImageInfo> mFrameInfoList;


    /**
     * Whether codec-specific data has been prepended to a packet; it is done once, in front of the
     * first frame queued.
     */
    private boolean mCSDSent;
    private static class PlayerHandler extends Handler {
        public PlayerHandler(SingleStreamPlayer source, Looper looper) {
            super(looper);
            mPlayerWeakRef = new WeakReference<>(source);
        }


        @Override
        public void handleMessage(Message msg)
        {
            int what = msg.what;

            SingleStreamPlayer player = mPlayerWeakRef.get();
            if (player == null) {
                Log.w("OnePlayerHandler", "SingleStreamPlayer.EventHandler got msg: " + msg.what +" ,but arplayer released");
                return;
            }

            // After onCoreStop every message is ignored, which ends the self-reposting loop.
            if (player.mPlayerStopped) {
                return;
            }

            switch (what) {
                case INIT_CODEC:
                    break;
                // An IllegalStateException escapes onLoopCodec before it reposts, so the loop
                // stops and the error is reported once.
                case MSG_LOOP_CODEC:
                    try{
                        player.onLoopCodec();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        Log.e(player.TAG, "player met error: " + e);
                        player.notifyAndSetError(-201);
                    }

                    break;
                // The caller of stop is blocked on this waiter until teardown finishes.
                case MSG_STOP:
                    player.onCoreStop();
                    ( (DualStreamUtil.TaskWaiter) msg.obj).done();
                    break;

                default:
                    Log.w(player.TAG, "SingleStreamPlayer.PlayerHandler Unsupported event: " + what);
                    break;

            }
            return;
        }
        WeakReference<SingleStreamPlayer> mPlayerWeakRef;
    }

    /**
     * Only the first error is kept and reported; any nonzero mError makes loopCodec discard input
     * from then on.
     */
    private void notifyAndSetError(int nativeErrorCode) {
        if (mError != 0) {
            return;
        }
        mError = nativeErrorCode;
        mCallback.onError(this, nativeErrorCode);
    }


    private ImageData mPacket;
    private int mError;

    /**
     * Every 300 frames logs the rate since the last log: for example 10 s elapsed gives 300 * 1000
     * / 10000 ms = 30 fps.
     */
    private void debugFPS() {
        long now = System.nanoTime();
        if ((mFrameCount % 300) == 0) {
            double fps = 300 * 1000. / ( (now - mStartTime) / 1000000.0);
            Log.i(TAG, "render fps: " + fps);
            mStartTime = now;
        }
    }

    /**
     * Reposts itself 1 ms after each pass, so decoding runs as a polling loop on the handler
     * thread.
     */
    private void onLoopCodec() {
        loopCodec();
        mPlayerHandler.sendMessageDelayed(mPlayerHandler.obtainMessage(MSG_LOOP_CODEC), 1);
    }
    /**
     * Called on the pacing thread; a queue above kMaxCachePackets gets 200 ms to shrink before the
     * next arriving packet triggers onDropFrame and the timer restarts.
     */
    private void putToDecodingQueue(ImageData data) {
        synchronized (mVideoPackets) {
            mVideoPackets.add(data);
            if (mVideoPackets.size() > kMaxCachePackets) {
                long nowNs = System.nanoTime();
                if (mDelayDeadline == 0) {
                    mDelayDeadline = nowNs + 200000000;
                } else if (mDelayDeadline <= nowNs) {
                    Log.w(TAG," playback too slow size "+mVideoPackets.size());
                    mCallback.onDropFrame(mVideoPackets);
                    Log.w(TAG,"after drop  size "+mVideoPackets.size());
                    mDelayDeadline =0;
                }
            } else {
                mDelayDeadline = 0;
            }
        }

    }

    /**
     * Once an error or input end of stream is reached, arriving packets are discarded while the
     * loop keeps polling.
     */
    private void loopCodec() {
        if(mError != 0 || mInputEos){
            synchronized (mVideoPackets) {
                if (mInputEos && mVideoPackets.size() > 0) {
                    Log.e(TAG, "input eos, new packets added");
                }
                mVideoPackets.clear();
            }
            return;
        }
        // Absolute deadline 10 s ahead, used by drainDecoderOutput to derive its dequeue timeout.
        long timeout = System.nanoTime() + 10000000000L;
        // The decoder is created lazily, once the first packet with csd is waiting.
        if (mDecoder == null) {
            startDecoder();
            if (mDecoder == null) {
                return;
            }
        }

        // Queues packets for as long as input buffers are available, then drains output.
        boolean progressed;
        do {
            progressed = fillInputSource();
        } while (progressed);

        do {
            progressed = drainDecoderOutput(timeout);
        } while (progressed);
    }


    /**
     * Returns true when another dequeue is worthwhile; a normal frame returns false, so each loop
     * pass hands at most one decoded frame to the callback.
     */
    private boolean drainDecoderOutput(long timeout) {
        if (mOutputEos) {
            return false;
        }
        boolean ret = false;
        // Normally negative and clamped to 0, making the dequeue non-blocking: with the timeout 10
        // s ahead, (now - timeout) / 1000 is about -10,000,000 us.
        long deadline = (System.nanoTime() - timeout) / 1000;
        if (deadline < 0) {
            deadline = 0;
        }
        ICodec decoder = mDecoder;
        MediaCodec.BufferInfo flag = new MediaCodec.BufferInfo();
        int res = decoder.dequeueOutputBuffer(flag, deadline);
        if (res == MediaCodec.INFO_TRY_AGAIN_LATER) {
            // no output available yet
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            ret = true;
            Log.i(TAG, "decoder output buffers changed (we don't care)");
        } else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            ret = true;
        } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            ret = true;
            Log.i(TAG, "output buffers changed");
        } else if (res < 0) {
            Log.i(TAG, "drainDecoderOutput dequeueOutputBuffer, return " + res);
            ret = true;
        } else {
            // The output buffer is not released here; it stays held until the callback answers
            // through postRender and render.
            ImageInfo infoNode = mFrameInfoList.get(flag.presentationTimeUs);
            if (infoNode != null) {
                mCallback.onInput(infoNode.timestampNs,
                        new DualStreamUtil.RenderInfo(res, flag.presentationTimeUs, infoNode.mIFrame));
            } else {
                // With no matching metadata the buffer is returned unrendered and the drain
                // continues.
                Log.e(TAG, "frame info lost, is decoder changed the pts(" + flag.presentationTimeUs + ")? mFrameCount " + mFrameCount + " mPendingRenderBuffer " + res);
                mDecoder.releaseOutputBuffer(res, false);
                return true;

            }

            if ((flag.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.d(TAG, "decoder output end");
                mOutputEos = true;
            }
        }
        return ret;
    }


    /**
     * Returns true when a packet was queued, so loopCodec tries the next one.
     */
    private boolean fillInputSource() {
        boolean ret = false;
        // mPacket keeps a packet across passes when no input buffer was free, so it is retried
        // rather than lost.
        if (mPacket == null) {
            synchronized (mVideoPackets) {
                if (!mVideoPackets.isEmpty()) {
                    mPacket = mVideoPackets.pop();
                }
            }
        }
        if (mPacket == null) {
            return false;
        }
        long presentationTimeUs = 0;

        ICodec decoder = mDecoder;
        // Presentation time comes from the player's clock, not from the packet, and keys the
        // metadata lookup for the output.
        presentationTimeUs = mSystemClock.getCurrentTimeUs();
        int index = decoder.dequeueInputBuffer(0  /* us */);
        if (index >= 0) {
            // An empty packet is queued as EOS when it is treated as EOS. Otherwise it is
            // dropped and the buffer is returned to the codec empty.
            if (mPacket.data_size == 0) {
                if (mEmptyPacketAsEos) {
                    mInputEos = true;
                    decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    Log.i(TAG, "codec input eos");
                } else {
                    // dropped
                    decoder.queueInputBuffer(index, 0, 0, 0, 0);
                    Log.i(TAG, "received empty packet, dropped");
                }
                // Queueing end of stream stops the input loop; a skipped empty packet lets it
                // continue.
                ret = !mInputEos;
                mPacket = null;

                return ret;
            }
            int frameFlag = 0;
            if (DualStreamUtil.isIFrame(mPacket)) {
                frameFlag = MediaCodec.BUFFER_FLAG_KEY_FRAME;
            }
            ImageInfo info = new ImageInfo();
            info.gyroMatrix = mPacket.gyroMatrix;
            info.timestampNs = mPacket.timestampNs;
            info.mIFrame = frameFlag;
            // Metadata is stored before the buffer is queued, so it already exists when the
            // matching output appears.
            mFrameInfoList.append(presentationTimeUs, info);
            ByteBuffer buf = decoder.getInputBuffer(index);
            buf.clear();
            // The csd bytes are prepended to the first frame, so that input buffer holds csd plus
            // frame data.
            if (!mCSDSent) {
                buf.put(mPacket.csd);
                mCSDSent = true;
            }
            buf.put(mPacket.data, mPacket.data_offset, mPacket.data_size);
            buf.flip();
            // Flipping limits the buffer to the bytes just written, so remaining() is the length
            // to queue.
            decoder.queueInputBuffer(index, 0, buf.remaining(), presentationTimeUs,
                    frameFlag);
            ret = true;

            mPacket = null;
        }

        return ret;
    }
    /**
     * Takes csd from the oldest waiting packet without removing it, so that packet is still
     * decoded after the codec is created.
     */
    private  void startDecoder() {
        if (mDecoder != null) {
            return;
        }
        ImageData item = null;
        synchronized (mVideoPackets) {
            if (mVideoPackets.isEmpty()) {
                return;
            }
            item = mVideoPackets.peek();
        }
        byte csd[] = item.csd;
        if (csd == null) {
            Log.e(TAG, "no csd data, cannot init MediaCodec");
            notifyAndSetError(-201);
            return;
        }

        ICodec decoder = initDecoder(csd, mVideoWidth, mVideoHeight);
        if (decoder == null) {
            notifyAndSetError(-201);
            return;
        }

        mDecoder = decoder;
        mStartTime = DualStreamUtil.ClockUtil.getCurTimeNs();

    }



    public void setVideoSize(int vp_width, int vp_height) {
        Log.i(TAG, " w " + vp_width + " h " + vp_height);
        mVideoWidth = vp_width;
        mVideoHeight = vp_height;
    }

    /**
     * A GlTarget and a Surface are mutually exclusive; setting one clears the other, and null
     * clears both.
     */
    public void setPreviewSurface(SurfaceLike surface) {
        if (surface == null) {
            this.mGlTarget = null;
            mSurface = null;
            Log.d(TAG, "set Surface null ");
        } else if (surface.isSurface()) {
            this.mGlTarget = null;
            this.mSurface = surface.asSurface();
            Log.d(TAG, "set Surface mSurface " + mSurface);
        } else {
            Log.d(TAG, "set surface Gltarget " );
            this.mGlTarget = surface.asGlTarget();
            mSurface = null;
        }
    }

    public void setFormat(String format) {
        mFormat = format;
    }

    /**
     * Only takes effect for a decoder created afterwards, since initDecoder reads the target at
     * creation.
     */
    public void setPreviewSurface(Surface previewSurface) {
        if (previewSurface == null) {
            this.mGlTarget = null;
            mSurface = null;
            Log.d(TAG, "dual set Surface null ");
        } else {
            this.mGlTarget = null;
            this.mSurface = previewSurface;
            Log.d(TAG, "dual set Surface mSurface " + this.mSurface);
        }

    }


    /**
     * Stops the pacing thread first so no more packets arrive, then stops decoding and ends the
     * handler thread.
     */
    public void release() {
        mInputSource.release();
        stop();
        mThread.quit();
        try {
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the caller until onCoreStop has run on the handler thread; must not be called from
     * that thread, or it waits forever.
     */
    public void stop() {
        Log.d(TAG, "start stop" + " mStarted " + mStarted);
        if (!mStarted) {
            return;
        }
        mStarted = false;
        DualStreamUtil.TaskWaiter waiter = new DualStreamUtil.TaskWaiter();
        this.mPlayerHandler.sendMessage(this.mPlayerHandler.obtainMessage(MSG_STOP, waiter));
        waiter.await();
    }

    /**
     * The callback gets one last chance to render held frames before the decoder, which owns those
     * buffers, is released.
     */
    private void onCoreStop() {
        // force render unrendered frame
        mCallback.onForceRender();
        if (mDecoder != null) {
            mDecoder.stop();
            mDecoder.release();
            mDecoder = null;
            synchronized (mVideoPackets) {
                mVideoPackets.clear();
            }
        }
        mSystemClock.reset();

        // Set last so the decode loop and any queued render requests are ignored from now on.
        mPlayerStopped = true;
    }


    /**
     * Render decisions may come from any thread but always run on the handler thread, because
     * codec buffers are touched only there.
     */
    public void postRender(final DualStreamUtil.RenderInfo renderInfo, final boolean bRender, boolean waitUntilDone) {
        if (mPlayerHandler.getLooper() == Looper.myLooper()) {
            render(renderInfo.mIndex, renderInfo.mPts, bRender);
        } else {
            if (waitUntilDone) {
                final DualStreamUtil.TaskWaiter taskWaiter = new DualStreamUtil.TaskWaiter();
                // Posted at the front of the queue so it runs before the next decode-loop pass,
                // and waitUntilDone blocks until the buffer has been released.
                mPlayerHandler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        render(renderInfo.mIndex, renderInfo.mPts, bRender);
                        taskWaiter.done();
                    }
                });
                taskWaiter.await();
            } else {
                mPlayerHandler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        render(renderInfo.mIndex, renderInfo.mPts, bRender);
                    }
                });
            }
        }
    }
}
