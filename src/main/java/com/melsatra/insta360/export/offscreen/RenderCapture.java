/*
 * Renders frames of a panorama renderer off screen and feeds them to a texture encoder, either as
 * a live stream paced by the wall clock or as a file driven frame by frame through an animator.
 * startCapture builds the encoder and hands a LiveTask to a single-thread executor. For each frame
 * the task posts this object to the GL thread, which renders into the render target and releases a
 * semaphore the task waits on; the task then wraps the target's texture and posts it to the
 * encoder. Encoder callbacks arrive on the main looper, where error and completion release the
 * encoder and may delete the output file.
 */
package com.melsatra.insta360.export.offscreen;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import com.melsatra.arcompose.ARTexture;
import com.melsatra.arcompose.RenderWay;
import com.melsatra.arcompose.TextureEncoder;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.Animator;
import com.melsatra.nativeutils.Log;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import k.a.q.b;

public class RenderCapture implements TextureEncoder.Callbacks, Runnable {

    /**
     * Mp4 format, used for file output when fragmented output is not requested.
     */
    public static final String VIDEO_FORMAT_MP4 = "mp4";

    /**
     * Fragmented Mp4 format, used for file output when fragmented output is requested.
     */
    public static final String VIDEO_FORMAT_FRAGMENT_MP4 = "fragmented_mp4";

    /**
     * Flv format, used when pushing a live stream.
     */
    public static final String VIDEO_FORMAT_FLV = "flv";

    /**
     * Passed as the texture transform of every ARTexture posted to the encoder.
     */
    public static final float[] IDENTITY_MATRIX = new float[]{
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f,
    };

    private Insta360PanoRenderer mRenderer;

    private Animator mAnimator;

    private TextureEncoder mTextureEncoder;
    private String mOutput;
    private int mFps;
    private int mWidth;
    private int mHeight;
    private int mBitrate;
    private boolean mPushLiveStream;
    private TextureEncoder.Callbacks mCallback;
    /**
     * Created lazily on the GL thread by initGLContext, sized from mOutputRect with both sides
     * rounded down to a multiple of 4.
     */
    private b mRenderTarget;
    /**
     * Guards one-time creation of mRenderTarget; setOutputRect resizes the target only once this
     * is true, otherwise the new rect is picked up at creation.
     */
    private boolean mGLInitialized;
    /**
     * When null, GL work goes through the renderer's own event queue instead.
     */
    private Handler mGLHandler;
    private RenderCaptureCallback mRenderCaptureCallback;
    /**
     * Sub-rectangle of the mWidth x mHeight frame that is encoded, in top-left origin coordinates.
     */
    private Rect mOutputRect;
    private LiveTask mLiveTask;
    /**
     * Starts with zero permits; run releases one per rendered frame and the encoding loop acquires
     * it, so the loop waits for each GL render to finish.
     */
    private Semaphore mSemaphore = new Semaphore(0);
    private boolean mIsFragmentMp4;
    /**
     * Being single-threaded, LiveTasks from repeated startCapture calls run one after another,
     * never at the same time.
     */
    private final ExecutorService mSingleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Filled by setOption and read only in textureEncoderInit, so entries added after the encoder
     * exists take effect only when an encoder is next created.
     */
    private HashMap<String, Object> mOptions = new HashMap<>();

    /**
     * Support pushing rtmp url or writing live stream files by this interface.
     *
     * @param renderer       用于渲染素材数据的渲染器
     * @param fps            直播流或直播流文件输出的帧率, 30
     * @param output         输出, 推流时是rtmp地址; 文件推流时是"/sdcard/output.mp4"地址
     * @param pushLiveStream true--直播流推流 false--直播流文件输出
     */
    public RenderCapture(Insta360PanoRenderer renderer, int fps, int width, int height, int bitrate, String output, boolean pushLiveStream) {
        // Passes false for fragmented output, so file output uses plain mp4.
        this(renderer, fps, width, height, bitrate, output, pushLiveStream, false);
    }

    /**
     * Support pushing rtmp url or writing live stream files by this interface.
     *
     * @param renderer        用于渲染素材数据的渲染器
     * @param fps             直播流或直播流文件输出的帧率, 30
     * @param output          输出, 推流时是rtmp地址; 文件推流时是"/sdcard/output.mp4"地址
     * @param pushLiveStream  true--直播流推流 false--直播流文件输出
     * @param isFragmentedMp4 true--直播流文件输出为fragmented mp4格式
     */
    public RenderCapture(Insta360PanoRenderer renderer, int fps, int width, int height, int bitrate, String output, boolean pushLiveStream, boolean isFragmentedMp4) {
        mRenderer = renderer;
        mFps = fps;
        mBitrate = bitrate;
        mOutput = output;
        mWidth = width;
        mHeight = height;
        // By default the encoded area is the whole frame.
        mOutputRect = new Rect(0, 0, width, height);
        mPushLiveStream = pushLiveStream;
        mIsFragmentMp4 = isFragmentedMp4;
    }

    /**
     * 导出截图相关回调
     */
    public interface RenderCaptureCallback {
        /**
         * 截屏前回调
         */
        void onRenderBefore();

        /**
         * 截屏后回调
         */
        void onRenderAfter();
    }

    /**
     * 设置导出截屏相关回调
     *
     * @param callback 回调
     */
    public void setRenderCaptureCallback(RenderCaptureCallback callback) {
        mRenderCaptureCallback = callback;
    }

    public void setGLHandler(Handler handler) {
        mGLHandler = handler;
    }

    public void setAnimator(Animator animator) {
        mAnimator = animator;
    }

    public void setTextureEncoderCallback(TextureEncoder.Callbacks callback) {
        mCallback = callback;
    }

    public void setOutputRect(final Rect outputRect) {
        mOutputRect = outputRect;

        // Before GL setup there is no render target yet; initGLContext will read the stored rect
        // when it creates one.
        if (mGLInitialized) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    mRenderTarget.setWidth(getOutputWidth(outputRect));
                    mRenderTarget.setHeight(getOutputHeight(outputRect));
                    mRenderTarget.setOffsetX(outputRect.left);
                    // The vertical offset is measured from the bottom edge, e.g. mHeight 1080 and
                    // rect bottom 900 give 180.
                    mRenderTarget.setOffsetY(mHeight - outputRect.bottom);

                    mRenderTarget.j().rebuild();
                    mRenderTarget.reload();
                }
            });
        }
    }

    public void startCapture() {
        startCapture(false);
    }

    public void startCapture(boolean cileErr) {
        // onError and onComplete null the encoder after release, so a later start builds a fresh
        // one with the current rect and options.
        if (mTextureEncoder == null) {
            textureEncoderInit();
        }
        mTextureEncoder.start(cileErr);

        // Each start gets a new LiveTask, so stop and cancel flags from a previous run do not
        // carry over.
        mLiveTask = new LiveTask();
        mSingleThreadExecutor.execute(mLiveTask);
    }

    public void stopCapture() {
        if (mLiveTask != null) {
            Log.i("rc", "stopCapture");
            mLiveTask.stopAndWait();
        }
    }

    public void cancel() {
        if (mLiveTask != null) {
            Log.i("rc", "cancel");
            // Marking cancel before stopping lets onComplete see mCancel and delete the partly
            // written output.
            mLiveTask.cancel();
        }
        stopCapture();
    }

    @Override
    public void onInfo(int what, int arg1, Object object) {
        if (mCallback != null) {
            mCallback.onInfo(what, arg1, object);
        }
    }

    @Override
    public synchronized void onError(int error) {
        Log.i("rc", "mTextureEncoder onError:" + error);
        if (mLiveTask != null) {
            mLiveTask.error();
        }

        encoderRelease();
        deleteFile();
        if (mCallback != null) {
            mCallback.onError(error);
        }
    }

    @Override
    public synchronized void onComplete() {
        Log.i("rc", "mTextureEncoder onComplete");

        encoderRelease();

        // A cancelled capture still completes through the encoder, but its file is removed here.
        if (mLiveTask.mCancel) {
            deleteFile();
        }

        if (mCallback != null) {
            mCallback.onComplete();
        }
    }

    @Override
    public void run() {
        initGLContext();
        render();

        // Wait for all GL commands to complete
        GLES20.glFinish();

        mSemaphore.release();
    }

    private void textureEncoderInit() {
        Log.i("rc", "mTextureEncoder init");

        // Encoder callbacks are delivered through a main-looper handler, so onInfo, onError and
        // onComplete run on the main thread.
        mTextureEncoder = new TextureEncoder(this, new Handler(Looper.getMainLooper()));

        if (mPushLiveStream) {
            mTextureEncoder.setFramePushMode(0);
        } else {
            mTextureEncoder.setFramePushMode(1);
        }

        String format;

        if (mPushLiveStream) {
            format = VIDEO_FORMAT_FLV;
        } else {
            if (mIsFragmentMp4) {
                format = VIDEO_FORMAT_FRAGMENT_MP4;
            } else {
                format = VIDEO_FORMAT_MP4;
            }
        }
        // Width and height come from the output rect rounded down to multiples of 4, matching the
        // render target size.
        mTextureEncoder.setOutput(mFps, getOutputWidth(mOutputRect), getOutputHeight(mOutputRect), mBitrate, format, RenderWay.PlanarKeep, mOutput, mPushLiveStream);
        // Only the keys Make, Model and CreateTime become muxer metadata, the last as the comment
        // field; any other key is ignored.
        for (String key : mOptions.keySet()) {
            Object value = mOptions.get(key);
            String option = null;
            if (key.equals("Make")) {
                option = "FFMuxer:metadata:make=" + value;
            } else if (key.equals("Model")) {
                option = "FFMuxer:metadata:model=" + value;
            } else if (key.equals("CreateTime")) {
                option = "FFMuxer:metadata:comment=" + value;
            }
            if (option != null)
                mTextureEncoder.setOption(option);
        }
    }

    private void encoderStop() {
        if (mTextureEncoder != null) {
            Log.i("rc", "mTextureEncoder stop");
            mTextureEncoder.stop();
        }
    }

    private void encoderRelease() {
        if (mTextureEncoder != null) {
            Log.i("rc", "mTextureEncoder release");
            mTextureEncoder.release();
            mTextureEncoder = null;
        }
    }

    private synchronized void initGLContext() {
        if (!mGLInitialized) {
            mRenderTarget = new b(mRenderer.getId(), "live_capture", getOutputWidth(mOutputRect), getOutputHeight(mOutputRect));
            mRenderTarget.e();
            mGLInitialized = true;
        }
    }

    /**
     * Rounds down to a multiple of 4, e.g. a rect from 0 to 1922 gives 1920; an exact multiple is
     * returned unchanged.
     */
    private int getOutputWidth(Rect outRect) {
        int width = outRect.right - outRect.left;
        if (width % 4 != 0) {
            width = (width / 4) * 4;
        }

        return width;
    }

    private int getOutputHeight(Rect outRect) {
        int height = outRect.bottom - outRect.top;
        if (height % 4 != 0) {
            height = (height / 4) * 4;
        }
        return height;
    }

    /**
     * Renders one frame at the full capture size into the render target, then puts the renderer
     * back to its default viewport so on-screen drawing is unaffected.
     */
    private void render() {
        if (mRenderCaptureCallback != null) {
            mRenderCaptureCallback.onRenderBefore();
        }

        mRenderer.getRenderScreen().onSizeChanged(mWidth, mHeight);
        if (mRenderer.getPostProcessingManager() != null) {
            mRenderer.getPostProcessingManager().i(mWidth, mHeight);
        }

        // These three values are saved so the settings changed just below can be restored after
        // the frame is drawn.
        int viewport_left = mRenderer.getPostProcessingManager().d();
        int viewport_top = mRenderer.getPostProcessingManager().e();
        int viewport_right = mRenderer.getPostProcessingManager().f();

        mRenderer.getPostProcessingManager().j(mRenderTarget.g());
        // The offsets are negated rect coordinates, shifting drawing so the output rect lands at
        // the target's origin.
        mRenderer.getPostProcessingManager().k(-mOutputRect.left);
        mRenderer.getPostProcessingManager().l(mOutputRect.bottom - mHeight);

        EGLContext context = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
        // A failure while rendering is only printed, so the frame is still restored, signalled and
        // posted as usual.
        try {
            mRenderer.onRenderFrame((GL10) context.getGL());
        } catch (Throwable t) {
            t.printStackTrace();
        }

        mRenderer.getPostProcessingManager().j(viewport_left);
        mRenderer.getPostProcessingManager().k(viewport_top);
        mRenderer.getPostProcessingManager().l(viewport_right);

        mRenderer.getRenderScreen().onSizeChanged(mRenderer.getDefaultViewportWidth(), mRenderer.getDefaultViewportHeight());
        if (mRenderer.getPostProcessingManager() != null) {
            mRenderer.getPostProcessingManager().i(mRenderer.getDefaultViewportWidth(), mRenderer.getDefaultViewportHeight());
        }

        if (mRenderCaptureCallback != null) {
            mRenderCaptureCallback.onRenderAfter();
        }
    }

    class LiveTask implements Runnable {

        /**
         * Set inside the encoding loop and cleared in the finally block; stopAndWait waits only
         * while it is true.
         */
        protected boolean mIsRunning;
        protected boolean mNeedStop;
        protected boolean mCancel;
        protected boolean mError;
        /**
         * Created by stopAndWait and released once run finishes, which is what unblocks the
         * waiting caller.
         */
        protected Semaphore mLastSemaphore;

        public void cancel() {
            mCancel = true;
        }

        public void error() {
            mNeedStop = true;
            mError = true;
        }

        @Override
        public void run() {
            try {
                if (mPushLiveStream) {
                    realTimeEncoder();
                } else {
                    frameSureEncoder();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                Log.i("rc", "finish encode ");
                // After an encoder error the encoder has already been released by onError, so stop
                // is skipped.
                if (!mError) {
                    encoderStop();
                }
                synchronized (this) {
                    if (mLastSemaphore != null) {
                        mLastSemaphore.release();
                    }
                    mIsRunning = false;
                }
            }
        }

        public void stopAndWait() {
            mNeedStop = true;
            // An explicit stop clears the error flag, so cleanup calls encoderStop.
            mError = false;
            Semaphore semaphore = null;
            synchronized (this) {
                // If the task has not started or has already finished there is nothing to wait
                // for, and the call returns at once.
                if (mIsRunning) {
                    mLastSemaphore = new Semaphore(0);
                    semaphore = mLastSemaphore;
                }
            }
            if (semaphore != null) {
                try {
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Renders exactly the frames of the animator's duration regardless of how long each render
         * takes, giving each frame a computed timestamp instead of the real time.
         */
        private void frameSureEncoder() throws InterruptedException {
            mIsRunning = true;
            long startNaTime = System.nanoTime();

            Log.i("rc", "start frameSureEncoder :" + startNaTime);
            // Nanoseconds per frame, e.g. 30 fps gives 33,333,333.
            long perFrameNaTime = 1000000000 / mFps;
            // Frames in the animation, e.g. 30 fps and a 5000 ms duration give 150.
            long frameCount = (int) (mFps * mAnimator.getDuration() / 1000F);

            if (mAnimator.getAnimationListener() != null) {
                mAnimator.getAnimationListener().onAnimationStart(mAnimator);
            }

            double progress = 0;
            for (long i = 1; i <= frameCount && !mNeedStop; ++i) {
                // Progress starts at 0 and stops one step short of 1, e.g. with 150 frames the
                // last is 149/150, about 0.993.
                progress = (i - 1) * 1.f / frameCount;
                mAnimator.applyTransformation(progress);
                if (mAnimator.getAnimationListener() != null) {
                    mAnimator.getAnimationListener().onAnimationProgress(mAnimator, progress);
                }
                runOnGLThread(RenderCapture.this);
                // Blocks until the GL thread has rendered this frame, so the texture below holds
                // the current animation state.
                mSemaphore.acquire();

                // Timestamps step evenly from the start time, so the file plays at mFps even when
                // rendering runs slower or faster.
                long frameNaTime = startNaTime + i * perFrameNaTime;
                ARTexture texture = new ARTexture(mRenderTarget.j().m(),
                        ARTexture.Type.GLES2_2D,
                        IDENTITY_MATRIX,
                        null,
                        mRenderer.getEGLContext(),
                        mRenderer.getEGLContextNativeHandle(),
                        frameNaTime);

                if (mTextureEncoder != null) {
                    android.util.Log.i("rc", "mTextureEncoder textureEncoder :" + frameNaTime);
                    mTextureEncoder.postFrame(texture);
                }
            }

            if (mAnimator.getAnimationListener() != null) {
                // Passes whether the loop was stopped early rather than reaching the last frame.
                mAnimator.getAnimationListener().onAnimationEnd(mAnimator, mNeedStop);
            }
        }

        /**
         * Runs until stopped, rendering one frame per period and sleeping off any time left so
         * output stays near mFps in real time.
         */
        private void realTimeEncoder() throws InterruptedException {
            mIsRunning = true;
            Log.i("rc", "start realTimeEncoder :" + System.nanoTime());

            // Frame period in whole milliseconds, e.g. 30 fps gives 33,333,333 ns and then 33 ms.
            long perFrameMilTime = 1000000000 / mFps;
            perFrameMilTime /= 1000000;

            while (!mNeedStop) {
                long startMilTime = System.currentTimeMillis();
                runOnGLThread(RenderCapture.this);
                mSemaphore.acquire();

                // Time left in this frame's budget, e.g. 33 ms minus a 10 ms render leaves a 23 ms
                // sleep; a slow render gives zero or less and no sleep.
                long tolerance = perFrameMilTime - (System.currentTimeMillis() - startMilTime);
                // Checked after the render and again after the sleep, so a stop during either
                // posts no further frame.
                if (mNeedStop) {
                    break;
                }
                if (tolerance > 0) {
                    android.util.Log.i("rc", "mTextureEncoder delay :" + tolerance);
                    Thread.sleep(tolerance);
                }
                if (mNeedStop) {
                    break;
                }

                ARTexture texture = new ARTexture(mRenderTarget.j().m(),
                        ARTexture.Type.GLES2_2D,
                        IDENTITY_MATRIX,
                        null,
                        mRenderer.getEGLContext(),
                        mRenderer.getEGLContextNativeHandle(),
                        System.nanoTime());
                if (mTextureEncoder != null) {
                    android.util.Log.i("rc", "mTextureEncoder textureEncoder :" + System.nanoTime());
                    mTextureEncoder.postFrame(texture);
                }
            }
        }
    }

    private void deleteFile() {
        if (mOutput != null) {
            File file = new File(mOutput);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Every render goes through here, so the GL handler, if used, must be set before capture
     * starts.
     */
    private void runOnGLThread(Runnable runnable) {
        if (mGLHandler != null) {
            mGLHandler.post(runnable);
        } else {
            mRenderer.queueEvent(runnable);
        }
    }

    /**
     * Must be called before startCapture creates the encoder for the option to reach it.
     */
    public void setOption(String key, Object object) {
        mOptions.put(key, object);
    }
}
