/*
 * Runs a player-driven image pipeline on its own looper thread. Images passed to putImage go into
 * a PlayerAdapter. In direct decoding mode the adapter decodes straight onto the caller's output
 * surface. Otherwise it decodes onto a SurfaceSpirit input surface, and each resulting texture is
 * drawn by a RendererBridge through an EGL window surface and can also be fed to a TextureEncoder
 * for recording. open starts the thread and builds the player, surface, recording and pano offset
 * changes are posted to that thread (some wait on a latch), and close tears everything down and
 * quits the looper.
 */
package com.melsatra.arcompose;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.melsatra.arplayer.SelfRenderableFrame;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLSurface;

public class ImagePipeline {

    /**
     * Compared with <= against a count that starts at 0, so the player is rebuilt six times before
     * the seventh error reaches onPipelineError; the count is only reset in open.
     */
    private static final int PLAYER_MAX_RETRY_COUNT = 5;
    private static final String TAG = "OneImagePipeline";
    private Context mContext;
    private Looper mLooper;
    /**
     * Shared between the texture callback and the pipeline thread; true while one texture update
     * is posted but not yet drawn.
     */
    private volatile boolean mTextureUpdated;
    private Callbacks mCallbacks;
    /**
     * When null, invokeCallback runs user callbacks inline on whichever thread raised the event,
     * usually the pipeline thread.
     */
    private Handler mCallbackHandler;
    /**
     * Bound to the pipeline thread's looper; set inside initLooper before open returns and cleared
     * by close after the thread has ended.
     */
    private Handler mHandler;
    /**
     * Passed to each new renderer and recorder; changing it on the pipeline thread marks the
     * renderer dirty so the next frame rebuilds it.
     */
    private String mPanoOffset;
    private PlayerBackend mPlayerBackend;
    private boolean mHintRecordAudio;

    // + Renderer
    private RendererBridge mRenderer;
    // TODO: make it final
    private int mVideoWidth;
    // TODO: make it final
    private int mVideoHeight;
    /**
     * Output buffer size, computed only when a new EGL window surface is created, and used for the
     * renderer and for frames handed to a GL target.
     */
    private int mOutWidth;
    private int mOutHeight;
    /**
     * Forces performTextureUpdate to rebuild the renderer on the next frame; set after a new EGL
     * surface or a pano offset change.
     */
    private boolean mRendererDirty;

    // + Player
    private final Object mPlayerSyncObj = new Object();
    /**
     * Every read and replacement is done under mPlayerSyncObj, because putImage and putSecImage
     * come from outside the pipeline thread while reInitPlayer and deInit run on it.
     */
    private PlayerAdapter mPlayerAdapter;
    private int mPlayerErrorCount;

    // + Gyro
    private GyroType mGyroType = GyroType.Air;

    // + Record
    private TextureEncoder mRecorder;
    private String mRecordFile;
    /**
     * Caller-side recording state, checked and changed synchronously by the public record methods
     * before anything is posted.
     */
    private RecordState mOutRecordState = RecordState.Idle;
    /**
     * Pipeline-thread recording state that follows the encoder; it can lag or differ from
     * mOutRecordState, for example staying WaitingStop until the encoder reports completion.
     */
    private RecordStatus mInnerRecordStatus = RecordStatus.Idle;

    // + Pipeline
    private boolean mReleased;
    /**
     * The thread that runs the looper; close joins it so no pipeline work is left running once
     * close returns.
     */
    private Thread mThread;
    // set to latest pipeline error code if error occurred
    private int mPipelineError;
    /**
     * Only read when the player is built, so a change after open applies on the next reInitPlayer.
     */
    private String mInputFormat;
    // hint for draw player directly or use GL
    private RenderWay mRenderMode;

    // + Surface
    private SurfaceLike mOutSurfaceLike;
    /**
     * Second output, used only in direct decoding mode, where it is handed to the player next to
     * the main surface.
     */
    private SurfaceLike mSecOutSurfaceLike;
    /**
     * Lazily created on the first frame after an output surface is set; destroyed whenever the
     * output surface or the EGL context changes.
     */
    private EGLSurface mEglSurface = EGL10.EGL_NO_SURFACE;
    private EglCore mEglCore;

    // + Surface Spirit
    private SurfaceSpirit mSurfaceSpirit;

    // + Open
    private boolean mOpened;
    /**
     * Surfaces given to setSurface before open; open applies them once the thread exists, and
     * deInit clears the main one so a later open does not reapply it.
     */
    private SurfaceLike mPendingSurface;
    private SurfaceLike mPendingSecSurface;
    /**
     * Stays 0 unless setInputFps is called before the player is built.
     */
    private double mInputVideoFps = 0;

    /**
     * Gyro matrix of the last texture actually drawn in GL mode; null until the first draw and
     * after close.
     */
    private float[] mCurrentGyroMatrix;

    /**
     * Last image info read from the player in direct mode, kept so getCurrentGyroMatrix can still
     * answer after the player is reset.
     */
    private SurfaceClient.ImageInfo mLatestImageInfo;

    /**
     * Plain holder of encoder settings read once by startRecordVideo on the pipeline thread.
     */
    public static class RecordParam {
        public int width;
        public int height;
        public int fps;
        public int bitrate;
        public String format;
        public RenderWay renderWay;

        public boolean hasAudio;
        public boolean outsideAudioSource;
        public int channels;
        public int sampleRate;
        public int audioBitrate;
        public byte[] csd;

        public void setFormat(String format) {
            this.format = format;
        }

        public void setVideoParam(int width, int height, int fps, int bitrate, RenderWay renderWay) {
            this.width = width;
            this.height = height;
            this.fps = fps;
            this.bitrate = bitrate;
            this.renderWay = renderWay;
        }

        /**
         * Sets hasAudio, so recording uses these values; csd must be non-null when
         * outsideAudioSource is true, because its length is read when recording starts.
         */
        public void setAudioParam(boolean outsideAudioSource, int channels, int sampleRate, int audioBitrate,
                                  byte[] csd) {
            this.hasAudio = true;
            this.outsideAudioSource = outsideAudioSource;
            this.channels = channels;
            this.sampleRate = sampleRate;
            this.audioBitrate = audioBitrate;
            this.csd = csd;
        }

        public RecordParam(int width, int height, int fps, int bitrate, String format, RenderWay renderWay) {
            this.width = width;
            this.height = height;
            this.fps = fps;
            this.bitrate = bitrate;
            this.format = format;
            this.renderWay = renderWay;
        }

        /**
         * Leaves hasAudio false and format null; the other fields are expected to be filled by the
         * setters.
         */
        public RecordParam() {
        }
    }

    /**
     * Every method is delivered through invokeCallback, so it runs on the callback handler or,
     * without one, on the pipeline thread.
     */
    public interface Callbacks {
        void onPipelineImageCaptured(ImagePipeline pipeline, int width, int height, int quality, String path);

        void onPipelineRecordComplete(ImagePipeline pipeline);

        void onPipelineRecordError(ImagePipeline pipeline, int outErrorCode);

        void onPipelineInfo(int infoType, int infoArg1, Object infoArgv2);

        void onPipelineError(ImagePipeline pipeline, int pipelineError, int errorExtra, String msg);
    }

    /**
     * 构造方法
     *
     * @param context          android 上下文
     * @param callbacks        回调接口
     * @param callbackHandler  回调在哪个Handler里执行, 如果传null的话则直接在内部线程里执行用户回调
     * @param playerBackend    输入播放用的播放器
     */
    public ImagePipeline(Context context, PlayerBackend playerBackend, Callbacks callbacks, Handler callbackHandler) {
        Log.i(TAG, "pipeline create playerBackend " + playerBackend);
        mContext = context;
        mPlayerBackend = playerBackend;
        mCallbacks = callbacks;
        mCallbackHandler = callbackHandler;

        AppContextStab.setContext(context);
    }

    /**
     * Stores the mode and offset before initLooper because init, which runs on the new thread,
     * reads mRenderMode to choose between GL and direct decoding.
     */
    public void open(String panoOffset, RenderWay renderMode) {
        Log.i(TAG, "open: " + panoOffset);
        // Set before the thread starts so that the setSurface call below posts to the thread
        // instead of storing the surface as pending again.
        mOpened = true;
        mPanoOffset = panoOffset;
        mRenderMode = renderMode;
        mPlayerErrorCount = 0;
        mPipelineError = 0;

        // Returns only after init has run on the new thread, so mHandler is ready for the calls
        // that follow.
        initLooper();

        if (mPendingSurface != null) {
            // if set surface before open, apply it now
            setSurface(mPendingSurface, mPendingSecSurface);
        }
    }

    /**
     * Starts the pipeline thread and blocks on a latch until that thread has its looper and
     * handler and has run init; the thread then stays in Looper.loop until close quits it.
     */
    private void initLooper() {
        final CountDownLatch latch = new CountDownLatch(1);
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "GL thread start");
                Thread.currentThread().setName("ImagePipeline");
                Looper.prepare();
                mLooper = Looper.myLooper();
                mHandler = new Handler(mLooper);
                // Runs before the latch is released so that player and SurfaceSpirit exist by the
                // time open returns.
                init();
                latch.countDown();
                Looper.loop();
                Log.i(TAG, "GL thread end");
            }
        });
        mThread.start();
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /*
     * 配置参数接口
     */

    public void setInputFormat(String format) {
        // Read only by reInitPlayer, so it must be set before open or before the next player
        // rebuild.
        mInputFormat = format;
    }

    /**
     * 设置录音
     */
    @Deprecated
    public void enableRecordAudio(boolean hintRecordAudio) {
        // Only consulted when a recording has no audio parameters: true then selects the inner
        // audio recorder instead of no audio.
        mHintRecordAudio = hintRecordAudio;
    }

    /**
     * Read when a renderer or recorder is created, so the current ones keep the old type.
     */
    public void setGyroType(GyroType gyroType) {
        mGyroType = gyroType;
    }

    public void setPlayerBackend(PlayerBackend playerBackend) {
        Log.i(TAG, "set playerBackend " + playerBackend);
        // Read only in reInitPlayer; the running player keeps its backend until it is rebuilt.
        mPlayerBackend = playerBackend;
    }

    public void setInputWideoResolution(int inputWidth, int inputHeight) {
        // Read by init to size the SurfaceSpirit and the player, and by performTextureUpdate for
        // the output size, so it should be set before open.
        mVideoWidth = inputWidth;
        mVideoHeight = inputHeight;
    }

    public void setSurface(Object surface) {
        setSurface(surface, null);
    }

    /**
     * Blocks until the pipeline thread has applied the surfaces, so it must not be called from the
     * pipeline thread itself, where the posted task could never run while the latch waits.
     */
    public void setSurface(Object surface, Object secSurface) {
        final SurfaceLike surfaceLike = SurfaceLike.createNullableObject(surface);
        final SurfaceLike secSurfaceLike = SurfaceLike.createNullableObject(secSurface);

        Log.i(TAG, "set (" + (surfaceLike != null ? surfaceLike.toString() : "null") + ")");
        Log.i(TAG, "set sec(" + (secSurfaceLike != null ? secSurfaceLike.toString() : "null") + ")");

        // Before open only the latest pair is remembered; a second call replaces the first.
        if (!mOpened) {
            Log.i(TAG, "pending set surface: " + surface);
            mPendingSurface = surfaceLike;
            mPendingSecSurface = secSurfaceLike;
            return;
        }

        final CountDownLatch latch = new CountDownLatch(1);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                performSetSurface(surfaceLike, secSurfaceLike);
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setInputFps(double fps) {
        mInputVideoFps = fps;
    }

    /**
     * 用于接受Image数据, 线程安全, 播放器对象不存在时忽略
     */
    public void putImage(final ImageData imgData) {
        // Holding the lock keeps reInitPlayer or deInit from resetting the adapter in the middle
        // of a put; input with no adapter is silently dropped.
        synchronized (mPlayerSyncObj) {
            if (mPlayerAdapter != null) {
                mPlayerAdapter.putInput(imgData);
            }
        }
    }

    public void putSecImage(final ImageData imgData) {
        synchronized (mPlayerSyncObj) {
            if (mPlayerAdapter != null) {
                mPlayerAdapter.putSecInput(imgData);
            }
        }
    }

    /**
     * Audio is accepted only while recording has been started and the recording uses an outside
     * audio source; everything else is dropped without an error.
     */
    public void putAudio(final AudioData audioData) {
        if (!mOpened) {
            return;
        }
        if (mOutRecordState != RecordState.Started) {
            return;
        }
        if (mAudioSourceType != AudioSourceType.OutsideSource) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Rechecked on the pipeline thread because a stop, error or reset may have been
                // processed between the post and this run.
                if (mInnerRecordStatus != RecordStatus.Recording) {
                    return;
                }
                mRecorder.putAudioData(audioData);
            }
        });
    }

    /**
     * Checks mode and open state on the caller thread, then queues the request in a concurrent
     * queue so it can be added from any thread.
     */
    public void captureImage(int width, int height, int quality, String file) {
        Log.i(TAG, "capture image, width: " + width + ", height: " + height);
        if (isDirectDecodingMode()) {
            throw new RuntimeException("Direct Render Mode, not support to capture image");
        }

        if (!mOpened) {
            throw new RuntimeException("capture image: image pipeline not open");
        }

        mImageCaptureRequests.add(new ImageCaptureParam(width, height, quality, file));
    }

    /**
     * 关闭以后需要open才能使用, 该方法会将内部线程关闭, 如果需要, 析构的时候会调用release
     * 如果正处于录制状态的话, 则直接将录制丢弃, 录制文件可能不可用
     */
    public void close() {
        // A call before open, or a second close, returns here with nothing to undo.
        Log.i(TAG, "close");

        if (!mOpened) {
            return;
        }

        if (mHandler != null) {
            // deInit and the looper quit run in one message, so every task posted before close
            // still runs first and nothing runs after teardown.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    deInit();
                    Looper looper = Looper.myLooper();
                    if (looper != null) {
                        looper.quit();
                    }
                }
            });

            try {
                // Waits for Looper.loop to return, so by the time the handler is cleared the
                // pipeline thread has finished.
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mHandler = null;
            mThread = null;
        }

        mOpened = false;
        mPanoOffset = null;
        mCurrentGyroMatrix = null;
        mLatestImageInfo = null;

        // Only the caller-side state is reset here; the inner recorder was already released by
        // deInit on the pipeline thread.
        if (mOutRecordState != RecordState.Idle) {
            Log.e(TAG, "close image pipeline without stopping recorder, recorder file may corrupt!");
            mOutRecordState = RecordState.Idle;
        }
    }

    /**
     * 会close后release某些内部资源, 多次调用, 后续调用无效, 不要在一开始就调用, 会导致reInit方法不符合预期
     */
    public void release() {
        Log.i(TAG, "release");

        // Closes first so the thread is stopped before the object is marked released; later calls
        // only set the flag again.
        if (mOpened) {
            close();
        }
        //TODO: release some resources here

        mReleased = true;
    }

    @Override
    protected void finalize() throws Throwable {
        // Only a pipeline that was never released is closed here.
        if (!mReleased) {
            release();
        }
        super.finalize();
    }

    /*
     * Record
     */

    public void startRecordVideo(final RecordParam recordParam, final String recordFile) {
        // Validates on the caller thread and flips mOutRecordState to Started at once, so a second
        // start throws even before the posted task runs.
        Log.i(TAG, "start record");

        if (isDirectDecodingMode()) {
            throw new RuntimeException("Direct Render Mode, not support to record encoded video");
        }

        if (!mOpened) {
            throw new IllegalStateException("start record video: image pipeline not open");
        }

        if (mOutRecordState != RecordState.Idle) {
            throw new IllegalStateException("start record: state: " + mOutRecordState);
        }

        mOutRecordState = RecordState.Started;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // This is ignored on the pipeline thread, with only a log, if an earlier recording
                // has not gone back to Idle, for example while it is still WaitingStop or in
                // Error.
                if (mInnerRecordStatus != RecordStatus.Idle) {
                    Log.e(TAG, "start record: Record status: " + mInnerRecordStatus);
                    return;
                }

                // Tested on the lowercased path, so "RTSP..." and "rtsp..." both count as
                // streaming, while a plain file path does not.
                boolean rtmpStreaming = recordFile.toLowerCase().startsWith("rtmp");
                boolean rtspStreaming = recordFile.toLowerCase().startsWith("rtsp");
                boolean streaming = rtmpStreaming || rtspStreaming;

                mRecordFile = recordFile;
                mRecorder = createTextureEncoder();
                mRecorder.setInput(mPanoOffset, false, mGyroType);
                mRecorder.setOutput(recordParam.fps, recordParam.width, recordParam.height, recordParam.bitrate, recordParam.format, recordParam.renderWay, recordFile, streaming);
                // Three audio cases: outside source with its codec config fed later through
                // putAudio, inner recorder with explicit parameters, or no parameters, where
                // mHintRecordAudio picks between the inner recorder and no audio.
                if (recordParam.hasAudio) {
                    if (recordParam.outsideAudioSource) {
                        Log.i(TAG, "record with outside audio source, channels=" + recordParam.channels
                                + ", sampleRate=" + recordParam.sampleRate
                                + ", csd size=" + recordParam.csd.length);
                        mRecorder.setAudioInfo(recordParam.channels, recordParam.sampleRate, recordParam.csd, 0, recordParam.csd.length);
                        mAudioSourceType = AudioSourceType.OutsideSource;
                    } else {
                        Log.i(TAG, "record with inner audio recorder, channels=" + recordParam.channels
                                + ", sampleRate=" + recordParam.sampleRate);
                        mRecorder.setAudioRecordParam(recordParam.channels, recordParam.sampleRate, recordParam.audioBitrate);
                        mAudioSourceType = AudioSourceType.InnerRecorder;
                    }
                } else {
                    if (mHintRecordAudio) {
                        mAudioSourceType = AudioSourceType.InnerRecorder;
                    } else {
                        mAudioSourceType = AudioSourceType.None;
                    }
                }
                // The boolean tells the encoder whether to run its own audio recording; it is true
                // only for the InnerRecorder case.
                mRecorder.start(mAudioSourceType == AudioSourceType.InnerRecorder);
                mInnerRecordStatus = RecordStatus.Recording;
            }
        });
    }

    /**
     * Returns as soon as the stop is posted; onPipelineRecordComplete later signals that the file
     * is finished.
     */
    public void stopRecordVideo() {
        Log.i(TAG, "stop record");

        if (!mOpened) {
            throw new IllegalStateException("start record video: image pipeline not open");
        }

        if (mOutRecordState != RecordState.Started) {
            throw new IllegalStateException("stop record video: state: " + mOutRecordState);
        }

        // Caller state is Idle at once, so a new startRecordVideo is accepted by this check while
        // the encoder may still be finishing; the posted start is then dropped on the pipeline
        // thread if status is not yet Idle.
        mOutRecordState = RecordState.Idle;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInnerRecordStatus != RecordStatus.Recording) {
                    Log.w(TAG, "stop record: current status: " + mInnerRecordStatus);
                    return;
                }
                mRecorder.stop();
                // Stays WaitingStop until onRecorderComplete releases the encoder and returns to
                // Idle.
                mInnerRecordStatus = RecordStatus.WaitingStop;
            }
        });
    }

    /**
     * Synchronous: waits until the pipeline thread has released any recorder and deleted its
     * output file, whatever the inner status was, so the next startRecordVideo begins from Idle on
     * both sides.
     */
    public void resetRecord() {
        Log.i(TAG, "reset record");
        if (!mOpened) {
            Log.i(TAG, "reset record: image pipeline not open");
            return;
        }

        mOutRecordState = RecordState.Idle;
        final CountDownLatch latch = new CountDownLatch(1);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInnerRecordStatus == RecordStatus.Idle) {
                    Log.w(TAG, "reset record, is idle status");
                } else {
                    if (mInnerRecordStatus == RecordStatus.Recording ||
                            mInnerRecordStatus == RecordStatus.WaitingStop) {
                        Log.w(TAG, "reset record when recorder not complete(status:" + mInnerRecordStatus + "), record file will removed");
                    }

                    mRecorder.release();
                    mRecorder = null;

                    // Deletes the output even in Error or WaitingStop, so a partly written file is
                    // removed rather than left behind.
                    new File(mRecordFile).delete();
                    mRecordFile = null;

                    mInnerRecordStatus = RecordStatus.Idle;
                }
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "reset record complete");
    }

    public void updatePanoOffset(final String offset) {
        Log.i(TAG, "update pano offset: " + offset);
        // Direct mode has no renderer, so the offset is only stored.
        if (isDirectDecodingMode()) {
            mPanoOffset = offset;
            return;
        }

        // Null-safe equality: two nulls or equal strings cause no renderer rebuild.
        if ((offset == null && mPanoOffset == null) ||
                (offset != null && mPanoOffset != null && offset.equals(mPanoOffset))) {
            return;
        }

        // Both fields are written on the pipeline thread, so the next performTextureUpdate sees
        // the new offset together with the dirty flag.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPanoOffset = offset;
                mRendererDirty = true;
            }
        });
    }

    /**
     * GL mode returns the matrix of the last drawn frame; direct mode asks the player's
     * SurfaceClient and caches the result, so a value is still returned after the player is gone.
     */
    public float[] getCurrentGyroMatrix() {
        if (!isDirectDecodingMode()) {
            return mCurrentGyroMatrix;
        } else {
            SurfaceClient.ImageInfo imageInfo = null;
            synchronized (mPlayerSyncObj) {
                if (mPlayerAdapter != null) {
                    imageInfo = mPlayerAdapter.getSurfaceClient().getImageInfo();
                    mLatestImageInfo = imageInfo;
                } else {
                    imageInfo = mLatestImageInfo;
                }
            }

            if (imageInfo != null) {
                return imageInfo.gyroMatrix;
            } else {
                return null;
            }
        }
    }

    /**
     * Runs on the pipeline thread. GL mode always builds a SurfaceSpirit and then the player on
     * its input surface; direct mode builds the player only once an output surface exists, and
     * otherwise waits for performSetSurface.
     */
    private void init() {
        if (!isDirectDecodingMode()) {
            Log.i(TAG, "init image capture");

            // init surface spirit
            Log.i(TAG, "init surface spirit");
            mSurfaceSpirit = new SurfaceSpirit(mVideoWidth, mVideoHeight, new SurfaceSpirit.Callbacks() {
                @Override
                public void onTextureUpdate(SurfaceSpirit spirit, final ARTexture texture) {
                    // Ignores textures from a spirit that has already been replaced or released.
                    if (spirit != mSurfaceSpirit) {
                        return;
                    }
                    // skip the texture while the previous one is still pending
                    if (!mTextureUpdated) {
                        // Only one texture update can be queued at a time; textures arriving while
                        // one is pending are dropped rather than queued, so a slow renderer skips
                        // frames instead of falling behind.
                        mTextureUpdated = true;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                performTextureUpdate(texture);
                                mTextureUpdated = false;
                            }
                        });
                    }
                }
            }, null);
            reInitPlayer();
        } else {
            // while direct render mode, player can be created only with output surface.
            if (mOutSurfaceLike != null) {
                reInitPlayer();
            } else {
                Log.i(TAG, "surface not set currently, won't init player");
            }
        }
    }

    /**
     * Tears down in dependency order: the player first so no new frames arrive, then any recorder,
     * the renderer, the EGL surface before its EGL core, and finally the SurfaceSpirit whose
     * textures they used.
     */
    private void deInit() {
        Log.i(TAG, "deInit");
        synchronized (mPlayerSyncObj) {
            if (mPlayerAdapter != null) {
                mPlayerAdapter.reset();
                mPlayerAdapter = null;
            }
        }
        if (mInnerRecordStatus != RecordStatus.Idle) {
            Log.w(TAG, "deInit: recorder status: " + mInnerRecordStatus);
            mRecorder.release();
            mRecorder = null;
            mInnerRecordStatus = RecordStatus.Idle;
        }

        if (mRenderer != null) {
            mRenderer.deInit();
            mRenderer = null;
        }
        // The window surface belongs to mEglCore, so it is destroyed before the core is released.
        if (mEglSurface != EGL10.EGL_NO_SURFACE) {
            mEglCore.destroyEglSurface(mEglSurface);
            mEglSurface = EGL10.EGL_NO_SURFACE;
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }

        if (mSurfaceSpirit != null) {
            mSurfaceSpirit.release();
            mSurfaceSpirit = null;
        }
        mOutSurfaceLike = null;
        mPendingSurface = null;
        // Cleared so a texture callback dropped by teardown cannot block the first frame after the
        // next open.
        mTextureUpdated = false;
    }

    /**
     * Rebuilds the player under the lock, so putImage calls block until the new adapter is ready
     * instead of reaching a half-built one.
     */
    private void reInitPlayer() {
        synchronized (mPlayerSyncObj) {
            if (mPlayerAdapter != null) {
                Log.i(TAG, "reset player adapter");
                mPlayerAdapter.reset();
                mPlayerAdapter = null;
            }

            // In direct mode the player cannot decode without an output surface, so it stays null
            // until performSetSurface supplies one.
            if (isDirectDecodingMode() && mOutSurfaceLike == null) {
                // when in direct decoding mode, delay player init since we need surface now.
                Log.i(TAG, "surface not set, delay init player");
                return;
            }

            mPlayerAdapter = new PlayerAdapter();
            mPlayerAdapter.setErrorListener(new PlayerAdapter.ErrorListener() {
                @Override
                public void onError(final int errorCode) {
                    // Retries by rebuilding the player with the same settings; once the retry
                    // budget is used up the error is reported as pipeline error -201 with the
                    // player's code as the extra.
                    if (mPlayerErrorCount <= PLAYER_MAX_RETRY_COUNT) {
                        Log.e(TAG, "player met error, re-init");
                        mPlayerErrorCount++;
                        reInitPlayer();
                    } else {
                        Log.e(TAG, "player met error: " + errorCode);
                        invokeCallback(new Runnable() {
                            @Override
                            public void run() {
                                mCallbacks.onPipelineError(ImagePipeline.this, -201, errorCode, "");
                            }
                        });
                    }
                }
            }, mHandler);

            SurfaceLike surface;
            SurfaceLike secondSurface = null;
            // Direct mode decodes straight to the caller's surfaces; GL mode decodes into the
            // SurfaceSpirit input surface, and no second surface is passed.
            if (isDirectDecodingMode()) {
                Log.i(TAG, "init player, direct render mode");
                surface = mOutSurfaceLike;
                secondSurface = mSecOutSurfaceLike;
            } else {
                Log.i(TAG, "init player, gl render mode");
                surface = mSurfaceSpirit.getInputSurface();
            }

            // select the PlayerImpl
            PlayerAdapter.PlayerImpl impl = PlayerAdapter.PlayerImpl.ARPlayer;
            // Maps the backend to an implementation: ImageReaderPlayer and DualStreamPlayer map by
            // name, MediaCodecPlayer maps to InstaPlayer, and anything else, null included, uses
            // ARPlayer.
            if (mPlayerBackend == PlayerBackend.ImageReaderPlayer) {
                impl = PlayerAdapter.PlayerImpl.ImageReaderPlayer;
            } else if (mPlayerBackend == PlayerBackend.DualStreamPlayer) {
                impl = PlayerAdapter.PlayerImpl.DualPlayer;
            } else if (mPlayerBackend == PlayerBackend.MediaCodecPlayer) {
                impl = PlayerAdapter.PlayerImpl.InstaPlayer;
            } else {
                impl = PlayerAdapter.PlayerImpl.ARPlayer;
            }

            // Given the pipeline looper, so the adapter shares the pipeline thread.
            mPlayerAdapter.init(mContext, mLooper, impl, mInputFormat, mInputVideoFps,
                    mVideoWidth, mVideoHeight, surface, secondSurface);
        }
    }

    /**
     * Before open mRenderMode is null, so this reports GL mode.
     */
    private boolean isDirectDecodingMode() {
        return (mRenderMode == RenderWay.DirectDecoding);
    }

    /**
     * Each new encoder forwards its events to the handlers below and is given mHandler, with which
     * its callbacks are associated.
     */
    private TextureEncoder createTextureEncoder() {
        return new TextureEncoder(new TextureEncoder.Callbacks() {
            @Override
            public void onInfo(int what, int ext, Object obj) {
                ImagePipeline.this.onRecorderInfoUpdate(what, ext, obj);
            }

            @Override
            public void onComplete() {
                ImagePipeline.this.onRecorderComplete();
            }

            @Override
            public void onError(int errorCode) {
                ImagePipeline.this.onRecorderError(errorCode);
            }

        }, mHandler);
    }

    private void onRecorderError(final int errorCode) {
        Log.i(TAG, "on recorder error: " + errorCode);
        // Error status is left in place until resetRecord or close. Until then a new
        // startRecordVideo is ignored on the pipeline thread.
        mInnerRecordStatus = RecordStatus.Error;
        // Reported even if the recording was already stopping.
        invokeCallback(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onPipelineRecordError(ImagePipeline.this, errorCode);
            }
        });
    }

    /**
     * Only a stop requested through stopRecordVideo finishes here; a completion arriving in any
     * other status, for example after resetRecord has already returned to Idle, is logged and
     * ignored.
     */
    private void onRecorderComplete() {
        Log.i(TAG, "on recorder complete");
        if (mInnerRecordStatus != RecordStatus.WaitingStop) {
            Log.i(TAG, "on recorder complete, status: " + mInnerRecordStatus);
            return;
        }

        mRecorder.release();
        mRecorder = null;
        mRecordFile = null;
        mInnerRecordStatus = RecordStatus.Idle;

        invokeCallback(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onPipelineRecordComplete(ImagePipeline.this);
            }
        });
    }

    private void onRecorderInfoUpdate(final int what, final int ext, final Object obj) {
        // Info is passed on only while recording; events during WaitingStop or after an error are
        // dropped.
        if (mInnerRecordStatus != RecordStatus.Recording) {
            return;
        }

        invokeCallback(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onPipelineInfo(what, ext, obj);
            }
        });
    }

    /**
     * Runs on the pipeline thread for each accepted texture: feed the recorder, make sure an EGL
     * core shares the texture's context, create the output window surface if needed, rebuild the
     * renderer if dirty, then draw and swap.
     */
    private void performTextureUpdate(final ARTexture texture) {
        // The recorder gets the texture before any drawing, so recording continues even when there
        // is no output surface or the renderer failed.
        if (mInnerRecordStatus == RecordStatus.Recording) {
            mRecorder.postFrame(texture);
        }

        // Textures from another EGL context cannot be sampled by a core sharing the old one, so
        // the old surface and core are dropped and rebuilt below around the new context.
        if (mEglCore != null && mSharedEglContext != texture.eglContext) {
            Log.i(TAG, "egl context changed");
            if (mEglSurface != EGL10.EGL_NO_SURFACE) {
                Log.i(TAG, "destroy old egl surface");
                mEglCore.destroyEglSurface(mEglSurface);
                mEglSurface = EGL10.EGL_NO_SURFACE;
            }
            Log.i(TAG, "release old egl core");
            mEglCore.release();
            mEglCore = null;
        }

        if (mEglCore == null) {
            Log.i(TAG, "create egl core");
            mSharedEglContext = texture.eglContext;
            mEglCore = new EglCore(mSharedEglContext, false);
        }

        // The window surface is created lazily on the first frame after an output is set, so
        // setSurface only has to destroy the old one.
        if (mOutSurfaceLike != null && mEglSurface == EGL10.EGL_NO_SURFACE) {
            Resolution res = RendererBridge.getOutputSize(mRenderMode, mVideoWidth, mVideoHeight, 0, mVideoHeight);
            mOutWidth = res.width;
            mOutHeight = res.height;
            Log.i(TAG, "output buffer size: " + mOutWidth + "x" + mOutHeight);

            Surface surface;
            // A plain Surface is drawn to directly; a GL target supplies its own input surface to
            // draw into.
            if (mOutSurfaceLike.isSurface()) {
                surface = mOutSurfaceLike.asSurface();
            } else {
                surface = mOutSurfaceLike.asGlTarget().ensureInputSurface();
            }
            // The buffer size is set before the EGL surface is created so rendering uses the
            // output size rather than the view's size.
            JniUtils.setSurfaceBufferSize(surface, mOutWidth, mOutHeight);

            Log.i(TAG, "create egl surface");
            mEglSurface = mEglCore.createWindowSurface(surface);
            mEglCore.makeCurrent(mEglSurface, mEglSurface);
            // A new surface means the renderer must be rebuilt for the new output size.
            mRendererDirty = true;
        }

        if (mRendererDirty) {
            Log.i(TAG, "re-create renderer ");
            if (mRenderer != null) {
                Log.i(TAG, "deInit old renderer");
                mRenderer.deInit();
            }

            // The renderer needs to know whether it samples an external OES texture or a plain 2D
            // texture.
            boolean isOES = ARTexture.Type.GLES2_OES == texture.type;
            mRenderer = RendererBridge.createRenderer(mRenderMode,
                    mPanoOffset, isOES, mOutWidth, mOutHeight, false, mGyroType);
            final int retv = mRenderer.init();
            if (retv != 0) {
                Log.e(TAG, "failed init renderer: " + retv);
                // -203 is sticky. After a failed renderer init every later frame returns below
                // without drawing, though frames still go to the recorder. Only a later open
                // resets it.
                mPipelineError = -203;
                invokeCallback(new Runnable() {
                    @Override
                    public void run() {
                        mCallbacks.onPipelineError(ImagePipeline.this, mPipelineError, retv, "init renderer");
                    }
                });
            }
            mRendererDirty = false;
        }

        if (mPipelineError != 0) {
            //TODO: will release resource later
            return;
        }

        // Without an output surface nothing is drawn and mCurrentGyroMatrix keeps its last value.
        if (mEglSurface != EGL10.EGL_NO_SURFACE) {
            mEglCore.makeCurrent(mEglSurface, mEglSurface);
            mRenderer.render(texture.textureId, texture.matrix, texture.gyroMatrix);
            mEglCore.swapBuffers(mEglSurface);

            // A GL target gets a frame record of the output size, stamped with the texture's
            // system-clock time, and the frame's gyro matrix under the "gyroMatrix" key.
            if (mOutSurfaceLike.isGlTarget()) {
                // hand the rendered frame to the GL target
                Bundle bundle = new Bundle();
                bundle.putFloatArray("gyroMatrix", texture.gyroMatrix);
                mOutSurfaceLike.asGlTarget().putFrame(new GlTextureFrame(mOutWidth, mOutHeight),
                        texture.timestampNsSysClock, bundle);
            }

            mCurrentGyroMatrix = texture.gyroMatrix;
        }

        //TODO: check if need to release texture later
    }

    /**
     * Runs on the pipeline thread. The same pair of objects again is a no-op; otherwise GL mode
     * only drops the EGL surface so the next frame builds one, and direct mode resets the player
     * and rebuilds it on the new surface.
     */
    private void performSetSurface(SurfaceLike surface, SurfaceLike secSurface) {
        Log.i(TAG, "perform set surface: " + (surface != null ? surface.toString() : "null"));
        Log.i(TAG, "perform set second surface: " + (secSurface != null ? secSurface.toString() : "null"));
        // Both the main and the second surface must match for the call to be skipped.
        if (SurfaceLike.isSameObject(mOutSurfaceLike, surface) && SurfaceLike.isSameObject(mSecOutSurfaceLike, secSurface)) {
            Log.i(TAG, "surface not changed: " + mOutSurfaceLike + ",  " + surface);
            Log.i(TAG, "second surface not changed: " + mSecOutSurfaceLike + ",  " + secSurface);
            return;
        }

        mOutSurfaceLike = surface;
        mSecOutSurfaceLike = secSurface;
        if (!isDirectDecodingMode()) {
            Log.i(TAG, "gl render mode, outSurface: " + mOutSurfaceLike + ", egl surface: " + mEglSurface);
            if (mEglSurface != EGL10.EGL_NO_SURFACE) {
                Log.i(TAG, "destroy old egl surface");
                mEglCore.destroyEglSurface(mEglSurface);
                mEglSurface = EGL10.EGL_NO_SURFACE;
            }

        } else {
            // while direct render mode, drop the current decoded frames, and re-init
            // player to switch surface.
            synchronized (mPlayerSyncObj) {
                if (mPlayerAdapter != null) {
                    mPlayerAdapter.reset();
                    mPlayerAdapter = null;
                }
            }

            // A null surface in direct mode leaves no player, so input is dropped until a surface
            // is set again.
            if (mOutSurfaceLike != null) {
                reInitPlayer();
            }

        }
    }

    private void performImageCaptured(final int width, final int height, final int quality, final String file) {
        invokeCallback(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onPipelineImageCaptured(ImagePipeline.this, width, height, quality, file);
            }
        });
    }

    /**
     * With a handler the callback is queued and runs later; without one it runs before this method
     * returns, on the calling thread.
     */
    private void invokeCallback(Runnable runnable) {
        if (mCallbackHandler != null) {
            mCallbackHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Caller-side view: Started from startRecordVideo until stopRecordVideo, resetRecord or close.
     */
    private enum RecordState {
        Idle,
        Started,
    }

    /**
     * Pipeline-side view: Idle to Recording on start, Recording to WaitingStop on stop,
     * WaitingStop to Idle on completion, any status to Error on encoder error, and back to Idle
     * only through completion, resetRecord or deInit.
     */
    private enum RecordStatus {
        Idle,
        Recording,
        WaitingStop,
        Error,
    }

    /**
     * Chosen per recording on the pipeline thread; putAudio forwards data only for OutsideSource.
     */
    private enum AudioSourceType {
        None,
        InnerRecorder,
        OutsideSource,
    }

    /**
     * Concurrent queue, so captureImage can add requests from any thread.
     */
    private ConcurrentLinkedQueue<ImageCaptureParam> mImageCaptureRequests = new ConcurrentLinkedQueue<>();

    public static class ImageCaptureParam {
        public int width;
        public int height;
        public int quality;
        public String path;

        public ImageCaptureParam(int width, int height, int quality, String path) {
            this.width = width;
            this.height = height;
            this.quality = quality;
            this.path = path;
        }
    }

    /**
     * The context the current mEglCore shares; compared with each texture's context to detect a
     * change.
     */
    private EGLContext mSharedEglContext = EGL10.EGL_NO_CONTEXT;
    private AudioSourceType mAudioSourceType = AudioSourceType.None;

    /**
     * Frame handed to a GL target after the pipeline has already drawn into the target's surface,
     * so releasing it only marks it done.
     */
    private static class GlTextureFrame extends SelfRenderableFrame {
        private boolean mReleased;

        public GlTextureFrame(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        protected int onRelease(boolean doRender) {
            // A second release is refused with -232 and changes nothing.
            if (mReleased) {
                Log.e(TAG, "GlTextureFrame already released");
                return -232;
            }

            // Rendering cannot be skipped since the frame is already drawn; release without render
            // is only logged and still counts as a release.
            if (!doRender) {
                Log.e(TAG, "BAD OPERATION: GlTextureFrame not support release(render=false)!");
            }

            mReleased = true;
            return 0;
        }
    }
}
