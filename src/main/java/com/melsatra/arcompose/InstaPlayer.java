/*
 * Decodes a stream of H.264 or MJPEG packets with a codec from CodecFactory and paces the decoded
 * frames out to either a Surface or a GlTarget. Packets from put() first pass through a
 * SmoothInputSource thread, which releases them at an interval derived from the fps and its
 * backlog. They then land in mVideoPackets, which the player's HandlerThread drains in loopCodec;
 * each pass fills decoder input, renders the single pending output frame when its time has come,
 * then dequeues more output. Per-packet gyro data and timestamps travel alongside in
 * mFrameInfoList, keyed by the clock-derived input pts, and are published through getImageInfo().
 * start() must run before decoding begins, and stop() blocks its caller until the player thread
 * has torn the decoder down.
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

import com.melsatra.arplayer.Codec.CodecFactory;
import com.melsatra.arplayer.Codec.ICodec;
import com.melsatra.arplayer.GlTarget;
import com.melsatra.arplayer.SelfRenderableFrame;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class InstaPlayer implements SurfaceClient {
    public GlTarget mGlTarget;
    /**
     * Packets waiting for the decoder, written by the input source thread and read by the player
     * thread, so every access locks on the list itself.
     */
    private final LinkedList<ImageData> mVideoPackets;
    private OnErrorListener mErrorListener;
    private static final String TAG = "InstaPlayer";

    private static final int MSG_LOOP_CODEC = 2;
    private static final int MSG_STOP = 3;

    /**
     * putToDecodingQueue starts its drop timer once the queue holds more than this many packets.
     */
    private static final int kMaxCachePackets = 5;

    private static final boolean VERBOSE = false;

    private String mFormat;

    private boolean mEmptyPacketAsEos;
    /**
     * Set when an EOS packet has been queued, after which loopCodec discards every further packet.
     */
    private boolean mInputEos;
    /**
     * Set once the decoder emits an end-of-stream buffer, after which drainDecoderOutput stops
     * dequeuing.
     */
    private boolean mOutputEos;

    private ICodec mDecoder;
    /**
     * The first packet fed to the decoder gets its csd bytes prepended, and this flag limits that
     * to once.
     */
    private boolean mCSDSent;
    private int mVideoWidth;
    private int mVideoHeight;

    private PlayerHandler mPlayerHandler;
    /**
     * Volatile so that getImageInfo() callers on other threads see the value written by the player
     * thread.
     */
    private volatile SurfaceClient.ImageInfo mFrameInfo;

    /**
     * Zero while healthy; notifyAndSetError stores the first nonzero code, and loopCodec stops
     * feeding the decoder from then on.
     */
    private int mError;
    private Handler mEventHandler;

    //only within loopCodec, get assigned at the same thread
    private ImageData mPacket;

    /**
     * Output buffer index of the one decoded frame waiting to be shown, or -1 when the slot is
     * empty, so at most one frame is held at a time.
     */
    private int mPendingRenderBuffer = -1;
    private long mPendingRenderPts;
    /**
     * Earliest time, in nanoTime-derived milliseconds, at which the next pending frame may be
     * rendered.
     */
    private long mNextRenderTimeMs;
    private int mLeastRenderIntervalMs = 10;
    private long mFirstRenderFrameTimestamp = -1;
    /**
     * Counts frames that went through the normal path of renderFrame; the first 15 are released
     * without display.
     */
    private long mFrameCount;
    private boolean mStarted;
    private boolean mPlayerStopped;
    private HandlerThread mThread;

    public interface OnErrorListener {
        void onError(InstaPlayer mp, int what);
    }

    /**
     * Starts the player HandlerThread immediately, plus a SmoothInputSource thread at 30 fps with
     * a minimum cache of 3; the given looper is where error callbacks are delivered.
     */
    public InstaPlayer(Looper looper) {
        mVideoPackets = new LinkedList<>();
        mEventHandler = new Handler(looper);

        mThread = new HandlerThread(TAG);
        mThread.start();
        mPlayerHandler = new PlayerHandler(this, mThread.getLooper());

        mInputSource = new SmoothInputSource(30, 3, new SmoothInputSource.InputDataAvailableCallback() {
            @Override
            public void onInputData(ImageData frame) {
                putToDecodingQueue(frame);
            }
        });
    }

    /**
     * Stops the input source thread first so no more packets are pushed, then runs a blocking
     * stop(), and finally quits and joins the player thread.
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
     * if set, an empty input packet is queued to the decoder with the EOS flag,
     * otherwise it is dropped
     */
    public void setEmptyPacketAsEos(boolean eos) {
        mEmptyPacketAsEos = eos;
    }

    public void setFormat(String format) {
        mFormat = format;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    /**
     * The chosen target is read when the decoder is created, and a Surface target makes
     * renderFrame render directly instead of going through a GlTarget.
     */
    public void setPreviewSurface(SurfaceLike surfaceLike) {
        //only one could be set at the same time
        if (surfaceLike == null) {
            mGlTarget = null;
            mSurface = null;
            return;
        }

        if (surfaceLike.isSurface()) {
            mGlTarget = null;
            mSurface = surfaceLike.asSurface();
        } else {
            mGlTarget = surfaceLike.asGlTarget();
            mSurface = null;
        }
    }

    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    /**
     * Maps the stream fps to a minimum gap between displayed frames, e.g. 25 gives 30 ms and any
     * unlisted rate such as 60 gives 10 ms; the same fps also paces the input source.
     */
    public void setSourceStreamFPS(int fps) {
        if (fps == 30) {
            mLeastRenderIntervalMs = 20;
        } else if (fps == 25) {
            mLeastRenderIntervalMs = 30;
        } else if (fps == 20) {
            mLeastRenderIntervalMs = 40;
        } else if (fps == 15) {
            mLeastRenderIntervalMs = 50;
        } else if (fps == 10) {
            mLeastRenderIntervalMs = 80;
        } else {
            mLeastRenderIntervalMs = 10;
        }
        //set the input fps
        mInputSource.setFps(fps);
        Log.i(TAG, "fps set to " + fps + " -> least render interval set to " + mLeastRenderIntervalMs);
    }

    /**
     * Repeated calls do nothing while started. Stale loop messages are removed so they don't start
     * a second chain, and clearing mPlayerStopped lets the handler process messages again.
     */
    public void start() {
        if (mStarted) return;
        mStarted = true;
        mPlayerHandler.removeMessages(MSG_LOOP_CODEC);
        mPlayerStopped = false;
        mSystemClock.start();
        mPlayerHandler.sendMessage(mPlayerHandler.obtainMessage(MSG_LOOP_CODEC));
    }

    /**
     * Blocks the calling thread on a latch until the player thread has finished onCoreStop, so it
     * must not be called from the player thread itself.
     */
    public void stop() {
        if (!mStarted) return;
        mStarted = false;
        TaskWaiter taskWaiter = new TaskWaiter();
        mPlayerHandler.sendMessage(mPlayerHandler.obtainMessage(MSG_STOP, taskWaiter));
        taskWaiter.await();
    }

    public void put(ImageData packet) {
        mInputSource.putData(packet);
    }

    @Override
    public SurfaceClient.ImageInfo getImageInfo() {
        return mFrameInfo;
    }

    /**
     * Creates the decoder from the csd carried by the oldest queued packet, leaving that packet in
     * the queue. With nothing queued it returns, and loopCodec retries on the next pass; a missing
     * csd or a failed creation reports -201.
     */
    private void startDecoder() {
        if (mDecoder != null) return;    // already exists
        final byte[] csd;
        synchronized (mVideoPackets) {
            if (mVideoPackets.isEmpty()) return;
            csd = mVideoPackets.peek().csd;
        }
        if (csd == null) {
            Log.e(TAG, "no csd data, cannot init MediaCodec");

            notifyAndSetError(-201);//"native no csd data, cannot init MediaCodec");

        } else {
            mDecoder = initDecoder(csd, mVideoWidth, mVideoHeight);
            if (mDecoder == null) {
                notifyAndSetError(-201);//"native no csd data, cannot init MediaCodec");
            }
        }
    }

    /**
     * A missing output target or an unknown format throws a plain RuntimeException, while failures
     * in creation or start return null after logging.
     */
    private ICodec initDecoder(byte[] csd, int width, int height) {
        Surface surface = mSurface;
        if (surface == null && mGlTarget == null) {
            Log.e(TAG, "surface/gltarget not set when create decoder");
            throw new RuntimeException("initDecoder: surface/gltarget not set!");
        }
        // a GlTarget provides its own input surface
        if (mGlTarget != null) {
            surface = mGlTarget.ensureInputSurface();
        }
        Log.i(TAG, "init decoder, csd size: " + csd.length);
        final ByteBuffer csdBuffer = ByteBuffer.wrap(csd);
        final String mime;
        if ("h264".equals(mFormat)) {
            mime = "video/avc";
        } else if ("mjpeg".equals(mFormat)) {
            mime = "video/mjpeg";
        } else {
            throw new RuntimeException("input format not set");
        }
        final MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
        // The csd is passed both as the format's csd-0 and, in fillInputSource, prepended to the
        // first packet.
        format.setByteBuffer("csd-0", csdBuffer);
        ICodec decoder = null;
        try {
            decoder = CodecFactory.create(format);
            decoder.configure(format, surface, null, 0);
            decoder.start();
            return decoder;
        } catch (IOException e) {
            Log.e(TAG, "failed create decoder: " + mime);
            return null;
        } catch (IllegalStateException e) {
            Log.e(TAG, "codec IllegalStateException occurred when start: " + e);
            if (decoder != null) {
                decoder.release();
            }
            return null;
        }
    }

    /**
     * Runs on the player thread. It hands any pending frame to renderFrame, then stops and
     * releases the decoder and clears the queued packets meant for it. Setting mPlayerStopped
     * makes the handler ignore the loop message that is already scheduled.
     */
    private void onCoreStop() {
        Log.i(TAG, "onCoreStop");
        // render all existing frame
        while (isFrameAvailable()) {
            renderFrame();
        }

        if (mDecoder != null) {
            mDecoder.stop();
            mDecoder.release();
            mDecoder = null;
            // make sure all the input buffers of current decoder are unused
            synchronized (mVideoPackets) {
                mVideoPackets.clear();
            }
        }

        mSystemClock.reset();
        mPlayerStopped = true;
    }

    private void onLoopCodec() {
        loopCodec();

        // The loop reschedules itself after at most 10 ms; when a frame waits, the delay shrinks
        // to its render time, e.g. next render at 1005 ms with now at 1000 ms gives 5 ms, and an
        // overdue frame gives 0.
        int interval = 10;
        if (isFrameAvailable()) {
            final long nowTimeMs = System.nanoTime() / 1000000L;
            int delayMs = (int) (mNextRenderTimeMs - nowTimeMs);
            interval = Math.min(10, delayMs);
            if (interval < 0) {
                interval = 0;
            }
        }

        mPlayerHandler.sendMessageDelayed(mPlayerHandler.obtainMessage(MSG_LOOP_CODEC), interval);
    }

    private void loopCodec() {
        // After an error or input EOS nothing more is decoded, and any packet that has arrived is
        // discarded on each pass.
        if (mError != 0 || mInputEos) {
            synchronized (mVideoPackets) {
                if (mInputEos && mVideoPackets.size() > 0) {
                    Log.e(TAG, "input eos, new packets added");
                }
                mVideoPackets.clear();
            }
            return;
        }

        // The deadline lies ten seconds ahead and only feeds the wait time in drainDecoderOutput.
        final long TIMEOUT = 10000000000L;
        long end = System.nanoTime() + TIMEOUT;

        if (mDecoder == null) {
            startDecoder();
            if (mDecoder == null) {
                return;
            }
        }

        //first, always fill input buffers, must ahead frame render to flush the data before timeout
        while (fillInputSource()) {
        }

        //second, render one frame if needed
        if (isFrameAvailable() && System.nanoTime() / 1000000L >= mNextRenderTimeMs) {
            renderFrame();
        }

        //third, render all the decoder output
        while (drainDecoderOutput(end)) {
        }
    }

    /**
     * Returns true only after queuing a data packet, so the caller's loop keeps feeding until the
     * queue is empty, no input buffer is free, or input EOS was queued. A packet that finds no
     * free input buffer stays in mPacket and is retried first on the next pass.
     */
    private boolean fillInputSource() {
        if (mPacket == null) {
            synchronized (mVideoPackets) {
                if (!mVideoPackets.isEmpty()) {
                    mPacket = mVideoPackets.pop();
                }
            }
        }
        if (mPacket != null) {
            final ICodec decoder = mDecoder;
            final long TIMEOUT_US = 0;
            // now serves both as the input pts and as the key under which this packet's frame info
            // is stored; renderFrame looks the info up by the output pts, which must match it.
            long now = mSystemClock.getCurrentTimeUs();//don't worry, now is monotonic

            final int inIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
            if (inIndex >= 0) {
                if (mPacket.data_size == 0) {
                    if (mEmptyPacketAsEos) {
                        mInputEos = true;
                        decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        Log.i(TAG, "codec input eos");
                    } else {
                        decoder.queueInputBuffer(inIndex, 0, 0, 0, 0);
                        Log.i(TAG, "received empty packet, dropped");
                    }
                    mPacket = null;
                    // Returning false after EOS ends the fill loop, while an empty packet sent
                    // without the EOS flag lets the loop continue.
                    return !mInputEos;
                }

                final ImageInfo frameInfo = new ImageInfo();
                frameInfo.gyroMatrix = mPacket.gyroMatrix;
                frameInfo.timestampNs = mPacket.timestampNs;
                mFrameInfoList.append(now, frameInfo);

                final ByteBuffer buffer = decoder.getInputBuffer(inIndex);
                buffer.clear();
                if (!mCSDSent) {
                    // The csd bytes are placed ahead of the first packet's data in the same input
                    // buffer.
                    buffer.put(mPacket.csd);
                    mCSDSent = true;
                }
                buffer.put(mPacket.data, mPacket.data_offset, mPacket.data_size);
                buffer.flip();
                // Bit 0 of the packet flags marks a key frame, the same bit putToDecodingQueue
                // keeps when it drops packets.
                final boolean isKeyFrame = (mPacket.flags & 1) != 0;
                final int flag = isKeyFrame
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME
                        : 0;
                decoder.queueInputBuffer(inIndex, 0, buffer.remaining(), now, flag);
                mPacket = null;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the caller should dequeue again, and false when the frame slot is full,
     * output has ended, or the decoder has nothing ready.
     */
    private boolean drainDecoderOutput(final long deadline) {
        if (mOutputEos) return false;

        if (isFramesFull()) {
            return false;
        }

        // While the pass is within its ten-second deadline, the difference is negative and clamps
        // to 0, so the dequeue polls without blocking.
        long waitTimeUs = (System.nanoTime() - deadline) / 1000;
        if (waitTimeUs < 0) {
            waitTimeUs = 0;
        }

        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        final ICodec decoder = mDecoder;
        final int outIndex = decoder.dequeueOutputBuffer(info, waitTimeUs);

        switch (outIndex) {
            case MediaCodec.INFO_TRY_AGAIN_LATER: {
                return false;
            }
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    Log.i(TAG, "decoder output buffers changed (we don't care)");
                } else {
                    Log.i(TAG, "output buffers changed");
                }
                return true;
            }
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
                return true;
            }
            default: {
                if (outIndex < 0) {
                    Log.i(TAG, "drainDecoderOutput dequeueOutputBuffer, return " + outIndex);
                    return true;
                }
                // Decoded buffers are held here rather than released; the slot check above
                // guarantees that putFrame finds the slot empty.
                putFrame(outIndex, info.presentationTimeUs);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.d(TAG, "decoder output end");
                    mOutputEos = true;
                }
                return true;
            }
        }
    }

    private long mDelayDeadline;

    /**
     * Called on the input source thread. Once more than kMaxCachePackets packets are queued, a 200
     * ms timer starts; if a packet arrives after that deadline while the backlog is still above
     * the limit, the backlog is trimmed and the timer clears. For example, 6 queued at 0 ms sets
     * the deadline at 200 ms, and a 7th at 250 ms triggers the drop. Any add that leaves the queue
     * within the limit also clears the timer.
     */
    private void putToDecodingQueue(ImageData data) {
        synchronized (mVideoPackets) {
            mVideoPackets.add(data);
            if (mVideoPackets.size() > kMaxCachePackets) {
                //drop inter frames once the queue stays too long for a while
                long now = System.nanoTime();
                if (mDelayDeadline == 0) {
                    mDelayDeadline = now + 200 * 1000000;
                } else if (mDelayDeadline <= now) {
                    // Walks from newest to oldest, removing every packet for mjpeg but only
                    // non-key packets for h264, so decoding can resume from the key frames that
                    // remain.
                    Iterator<ImageData> iterator = mVideoPackets.descendingIterator();
                    while (iterator.hasNext()) {
                        ImageData imageData = iterator.next();
                        if ("mjpeg".equals(mFormat) || (imageData.flags & 1) == 0) {
                            iterator.remove();
                        }
                    }
                    Log.w(TAG, "player playback to slow, drop input, remain: " + mVideoPackets.size());
                    mDelayDeadline = 0;
                }
            } else {
                mDelayDeadline = 0;
            }
        }
    }

    /**
     * Only one buffer may be pending; drainDecoderOutput checks isFramesFull before dequeuing, so
     * this path finds the slot empty.
     */
    private void putFrame(int index, long pts) {
        if (mPendingRenderBuffer != -1) {
            throw new IndexOutOfBoundsException("one frame is in render list now: "
                    + mPendingRenderBuffer);
        }
        mPendingRenderBuffer = index;
        mPendingRenderPts = pts;
    }

    /**
     * Frame metadata keyed by the microsecond input pts set in fillInputSource; each entry is
     * removed when renderFrame handles its frame.
     */
    private LongSparseArray<SurfaceClient.ImageInfo> mFrameInfoList = new LongSparseArray<>();


    /**
     * Publishes the pending frame's info, then either releases the buffer without display for the
     * first 15 frames, renders it straight to the Surface, or hands it to the GlTarget as a
     * CodecFrame that releases the buffer later. Every path empties the slot, but only the normal
     * path advances mFrameCount and pushes mNextRenderTimeMs out by mLeastRenderIntervalMs.
     */
    private void renderFrame() {
        if (mPendingRenderBuffer == -1) {
            throw new IllegalStateException("renderFrame in frame list empty state");
        }
        mFrameInfo = mFrameInfoList.get(mPendingRenderPts);
        mFrameInfoList.remove(mPendingRenderPts);
        // mFrameInfo stays null in this case, so getImageInfo() returns null until a frame with
        // info is rendered.
        if (mFrameInfo == null) {
            Log.e(TAG, "frame info lost, is decoder changed the pts(" + mPendingRenderPts + ")?");
            // release it anyway
            mDecoder.releaseOutputBuffer(mPendingRenderBuffer, false);
            mPendingRenderBuffer = -1;
            mPendingRenderPts = 0;
            return;
        }

        boolean skipDisplay = mFrameCount < 15;

        //skiped frames, not render
        if (skipDisplay) {
            // skip render it
            mDecoder.releaseOutputBuffer(mPendingRenderBuffer, false);
        } else {
            if (mFirstRenderFrameTimestamp == -1) {
                mFirstRenderFrameTimestamp = mFrameInfo.timestampNs;
            }
            if (mSurface != null) {
                final ICodec decoder = this.mDecoder;
                decoder.releaseOutputBuffer(mPendingRenderBuffer, true);
            } else {
                final Bundle bundle = new Bundle();
                bundle.putFloatArray("gyroMatrix", mFrameInfo.gyroMatrix);
                mGlTarget.putFrame(
                        new CodecFrame(mPendingRenderBuffer, mDecoder, mVideoWidth, mVideoHeight),
                        mFrameInfo.timestampNs, bundle);
            }
        }

        mFrameCount += 1;
        mPendingRenderBuffer = -1;
        mPendingRenderPts = 0;
        // For example, rendering at 1000 ms with a 30 ms interval (25 fps) allows the next frame
        // at 1030 ms.
        mNextRenderTimeMs = (long) (System.nanoTime() / 1000000L + mLeastRenderIntervalMs);
    }

    private boolean isFrameAvailable() {
        return mPendingRenderBuffer != -1;
    }

    private boolean isFramesFull() {
        //only one frame allowed in buffer
        return mPendingRenderBuffer != -1;
    }

    /**
     * Only the first error code is kept and reported, and the listener runs on the looper given to
     * the constructor.
     */
    private void notifyAndSetError(final int what) {
        if (mError != 0) return;
        mError = what;
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                mErrorListener.onError(InstaPlayer.this, what);
            }
        });
    }

    //wraps of self-renderable frame
    private static class CodecFrame extends SelfRenderableFrame {
        private int mBufferId;
        private WeakReference<ICodec> mCodecWeakRef;
        private boolean mReleased;

        /**
         * Lets a GlTarget render or drop a decoder output buffer later, and the weak reference
         * keeps the frame from holding the decoder alive.
         */
        public CodecFrame(int bufferId, ICodec decoder, int width, int height) {
            this.width = width;
            this.height = height;
            mBufferId = bufferId;
            mCodecWeakRef = new WeakReference<>(decoder);
        }

        /**
         * Returns 0 on success, -232 on a second release, and -231 once the decoder has been
         * collected; the buffer is marked released in either non-duplicate case.
         */
        @Override
        protected int onRelease(boolean render) {
            if (mReleased) {
                Log.e(TAG, String.format(Locale.getDefault(), "%s frame %d, but it has released", render ? "render" : "release", mBufferId));
                return -232;//"frame release twice");
            }
            mReleased = true;

            final ICodec decoder = mCodecWeakRef.get();
            if (decoder == null) {
                if (render) {
                    Log.w(TAG, "Codec released, can't render frame: " + mBufferId);
                }
                return -231;//"decoder released");
            } else {
                decoder.releaseOutputBuffer(mBufferId, render);
                return 0;
            }
        }
    }

    /**
     * Runs every player message on the HandlerThread, and the weak reference lets a discarded
     * player be collected while messages are still queued.
     */
    private static class PlayerHandler extends Handler {
        WeakReference<InstaPlayer> mPlayerWeakRef;

        public PlayerHandler(InstaPlayer player, Looper looper) {
            super(looper);
            mPlayerWeakRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            InstaPlayer player = mPlayerWeakRef.get();
            if (player == null) {
                Log.w(TAG, "DualStreamPlayer.EventHandler got msg: "
                        + msg.what
                        + " ,but arplayer released");
                return;
            }

            // After MSG_STOP has run, every further message, including already scheduled loop
            // messages, is ignored until start() runs again.
            if (player.mPlayerStopped) {
                return;
            }

            switch (what) {
                case MSG_LOOP_CODEC: {
                    // An IllegalStateException is reported as -201; because it leaves onLoopCodec
                    // before rescheduling, the loop chain ends there.
                    try {
                        player.onLoopCodec();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        Log.e(TAG, "player met error: " + e);
                        player.notifyAndSetError(-201);
                    }
                }
                break;
                case MSG_STOP: {
                    Log.i(TAG, "stop");
                    player.onCoreStop();
                    Log.i(TAG, "stop complete");
                    // done() releases the thread blocked in stop().
                    TaskWaiter taskWaiter = (TaskWaiter) msg.obj;
                    taskWaiter.done();
                    Log.i(TAG, "stop done");
                }
                break;
                default: {
                    Log.w(TAG, "DualStreamPlayer.PlayerHandler Unsupported event: "
                            + what);
                    break;
                }
            }
        }
    }

    public Surface mSurface;
    private SmoothInputSource mInputSource;

    private SystemClock mSystemClock = new SystemClock();

    /**
     * Microsecond clock relative to start(), used as decoder input pts so that each run begins
     * near zero.
     */
    private static class SystemClock {

        private long mStartTimeNs;

        public void start() {
            mStartTimeNs = System.nanoTime();
        }

        /**
         * After reset, isStarted() reports false until start() runs again.
         */
        public void reset() {
            mStartTimeNs = 0;
        }

        public boolean isStarted() {
            return mStartTimeNs != 0;
        }

        public long getCurrentTimeUs() {
            final long elapsedTimeNs = System.nanoTime() - mStartTimeNs;
            return elapsedTimeNs / 1000;
        }
    }

    /**
     * Re-times incoming packets on its own thread: each packet leaves the queue at least
     * mWaitTimeNs after the previous one, and the wait shortens as a backlog builds.
     */
    private static class SmoothInputSource {
        private long mWaitTimeNs;
        private Thread mThread;
        private boolean mReleased;
        private long mLatestFrameOutTime;
        private final LinkedList<ImageData> mInputQueue = new LinkedList<>();
        private double mFps;
        private InputDataAvailableCallback mCallback;
        private int mMinCacheSize;

        SmoothInputSource(double fps, int minCacheSize, InputDataAvailableCallback called) {
            mFps = fps;
            mMinCacheSize = minCacheSize;
            mCallback = called;
            mLatestFrameOutTime = System.nanoTime();

            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        synchronized (mInputQueue) {
                            if (mReleased)
                                return;

                            // With an empty queue the thread waits until putData or release
                            // notifies it; otherwise it waits until the next release time.
                            long stopNs = mInputQueue.isEmpty()
                                    ? Long.MAX_VALUE
                                    : mLatestFrameOutTime + mWaitTimeNs;
                            waitUntil(mInputQueue, stopNs);
                            if (mReleased)
                                return;

                            // The time is checked again because wait returns early on a notify
                            // from putData.
                            if (!mInputQueue.isEmpty() && System.nanoTime() >= mLatestFrameOutTime + mWaitTimeNs) {
                                // The callback runs with mInputQueue held, so putToDecodingQueue
                                // locks mVideoPackets inside this lock.
                                ImageData packet = mInputQueue.removeFirst();
                                mLatestFrameOutTime = System.nanoTime();
                                // data callback
                                mCallback.onInputData(packet);
                            }
                        }
                    }
                }
            });
            mThread.start();
        }

        /**
         * Splits the remaining nanoseconds into the milliseconds and nanoseconds that Object.wait
         * takes, e.g. 2,500,000 ns becomes wait(2, 500000), and a stop time already past returns
         * at once. The caller must hold the monitor.
         */
        static void waitUntil(Object monitor, long stopNs) {
            long waitTimeNs = stopNs - System.nanoTime();
            if (waitTimeNs <= 0) {
                return;
            }
            long waitTimeMs = waitTimeNs / 1000000;
            waitTimeNs -= waitTimeMs * 1000000;
            try {
                monitor.wait(waitTimeMs, (int) waitTimeNs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void finalize() throws Throwable {
            if (!mReleased) {
                release();
            }
            super.finalize();
        }

        /**
         * With fps 30 the interval is 33,333,333 ns; at or above mMinCacheSize it is scaled by
         * mMinCacheSize over the queue size, e.g. 6 queued with a minimum of 3 gives 16,666,666
         * ns, so a backlog drains faster.
         */
        void putData(ImageData data) {
            final long frameIntervals = (long) (1000000000 / mFps);
            synchronized (mInputQueue) {
                mInputQueue.add(data);
                if (mInputQueue.size() >= mMinCacheSize) {
                    mWaitTimeNs = frameIntervals * mMinCacheSize / mInputQueue.size();
                } else {
                    mWaitTimeNs = frameIntervals;
                }
                mInputQueue.notifyAll();
            }
        }

        /**
         * Wakes the pacing thread so it sees mReleased and exits, then waits for it to finish.
         */
        public void release() {
            synchronized (mInputQueue) {
                mReleased = true;
                mInputQueue.notifyAll();
            }
            try {
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Takes effect at the next putData, where the wait interval is recomputed.
         */
        public void setFps(double fps) {
            mFps = fps;
        }

        public interface InputDataAvailableCallback {
            void onInputData(ImageData data);
        }
    }

    /**
     * A one-shot latch that lets stop() wait for the player thread.
     */
    private static class TaskWaiter {

        private CountDownLatch mLatch;

        public TaskWaiter() {
            mLatch = new CountDownLatch(1);
        }

        public void await() {
            try {
                mLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public void done() {
            mLatch.countDown();
        }
    }
}
