/*
 * Wraps a native media player behind Android's MediaController.MediaPlayerControl, so a stock
 * media controller can drive it. Callers set a data source, collect options through setOption,
 * call prepareAsync, then start, pause, seek, stop, reset or release. Each of these calls forwards
 * to a native method, while the Java-side State and the mPrepared flag decide which calls take
 * effect and what position and duration are reported. Events arrive as messages on a
 * NotificationHandler bound to a chosen Looper. That handler updates shared fields such as
 * mPrepared, mCanSeek and mCurrentBufferPercentage before it calls the matching listener.
 */
package com.melsatra.arplayer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Surface;
import android.widget.MediaController;

import com.melsatra.nativeutils.Log;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class ARPlayer implements MediaController.MediaPlayerControl {

    // constants for mediaplayer
    public static final int COLOR_RGBA = 01;
    /**
     * Octal literal, equal to 4; COLOR_RGBA above is also octal, 01, equal to 1. These are the
     * values meant for the SOFTWARE_RENDER_TARGET_COlOR option.
     */
    public static final int COLOR_RGB565 = 04;
    public static final int COLOR_YV12 = 0x32315659;

    /**
     * Public info codes; the handler passes msg.arg1 to OnInfoListener unchanged, so no mapping
     * between native values and these constants happens in Java.
     */
    public static final int AR_PLAYER_MEDIA_INFO_BUFFERING_START = 0x00000001;
    public static final int AR_PLAYER_MEDIA_INFO_BUFFERING_END = 0x00000002;
    public static final int AR_PLAYER_MEDIA_INFO_BUFFERING_PROGRESS = 0x00000003;
    public static final int AR_PLAYER_MEDIA_INFO_DECODING_SLOW = 0x00000004;
    /**
     * Also used as a message what in NotificationHandler, next to the notification codes 1 to 8,
     * so its value must stay distinct from all of them.
     */
    private static final int AR_PLAYER_MEDIA_INFO_RENDERER_FPS_REPORT = 0x00000009;          // arg1/1000.0 for fps

    // option keys, collected by setOption() and passed to the native player in prepareAsync()
    public static final String DISABLE_SOFTWARE_CODEC = "disable_software_codec";
    public static final String DISABLE_HARDWARE_CODEC = "disable_hardware_codec";
    public static final String FIND_STREAM_INFO_MAX_DURATION_MS = "find_stream_info_max_duration_ms";
    public static final String FIND_STREAM_INFO_PROBE_BYTES = "find_stream_info_probe_bytes";
    public static final String REPORT_RENDER_FPS_EVERY_MILLISECONDS = "report_render_fps_every_milliseconds";
    public static final String SOFTWARE_RENDER_TARGET_COlOR = "software_render_target_color";           // COLOR_RGBA or COLOR_RGB565

    public static final String RTMP_TCP_TIMEOUT_MS = "rtmp_tcp_timeout_ms";
    public static final String RTSP_OVER_TCP = "rtsp_over_tcp";
    public static final String REALTIME_PACKET_SOURCE_MAX_VIDEO_FRAMES = "realtime_packet_source_max_video_frames";
    public static final String REALTIME_PACKET_SOURCE_MAX_AUDIO_DURATION_MS = "realtime_packet_source_max_audio_duration_ms";

    public static final String USE_GL_RENDERER = "use_gl_renderer";
    public static final String PAUSE_PLAYBACK_WHEN_NO_SURFACE = "pause_playback_when_no_surface";
    public static final String ENABLE_CONVERT_TO_YV12 = "enable_convert_to_yv12";

    public static final String AUDIO_BUFFERING_HARD_LIMIT_BYTES = "audio_buffering_hard_limit_bytes";
    public static final String VIDEO_BUFFERING_HARD_LIMIT_BYTES = "video_buffering_hard_limit_bytes";

    public static final String MIN_BUFFERING_DURATION_MS = "min_buffering_duration_ms";
    public static final String MAX_BUFFERING_DURATION_MS = "max_buffering_duration_ms";
    public static final String SUGGEST_NO_DELAY = "suggest_no_delay";
    public static final String ENABLE_FFMPEG_MEDIACODEC = "enable_ffmpeg_mediacodec";

    public static final String REALTIME_AUDIO_PLAYER_MAX_CACHE_TIME_MS = "realtime_audio_player_max_cache_time_ms";
    public static final String OUTPUT_RENDERER_FPS = "output_renderer_fps";
    public static final String OUTPUT_DECODING_FPS = "output_decoding_fps";
    public static final String OUTPUT_RENDERER_FPS_INTERVAL = "output_renderer_fps_interval";
    public static final String OUTPUT_DECODING_FPS_INTERVAL = "output_decoding_fps_interval";
    public static final String TRACE_RENDER_INTERVAL= "trace_render_interval";
    public static final String SOFTWARE_VIDEO_DECODING_THREAD_COUNT = "software_video_decoding_thread_count";

    public static final String ENABLE_OUTPUT_SPATIAL_AUDIO = "enable_output_spatial_audio";

    /**
     * Message what values that NotificationHandler switches on; notifyEvent posts them together
     * with two int arguments.
     */
    private static final int AR_PLAYER_NOTIFICATION_PREPARED = 1;
    private static final int AR_PLAYER_NOTIFICATION_COMPLETION = 2;
    private static final int AR_PLAYER_NOTIFICATION_ERROR = 3;
    private static final int AR_PLAYER_NOTIFICATION_INFO = 4;
    private static final int AR_PLAYER_NOTIFICATION_SEEK_COMPLETE = 5;
    private static final int AR_PLAYER_NOTIFICATION_VIDEO_SIZE = 6;
    private static final int AR_PLAYER_NOTIFICATION_BUFFERING_UPDATE = 7;
    private static final int AR_PLAYER_NOTIFICATION_RENDERING_FPS_UPDATE = 8;

    private static final String TAG = "ARPlayer_java";

    private long mNativeInstance;

    /**
     * Java-side lifecycle state; start, pause, getCurrentPosition, getDuration, isPlaying and the
     * prepared notification all branch on it.
     */
    private State mState = State.Idle;
    private Handler mNotificationHandler;

    /**
     * Set only when a prepared notification arrives while the state is Prepare, and cleared by
     * stop and reset; getCurrentPosition and getDuration return 0 while it is false.
     */
    private boolean mPrepared;
    /**
     * Both default to true and are overwritten from the metadata each time a prepared notification
     * is accepted.
     */
    private boolean mCanSeek = true;
    private boolean mCanPause = true;
    /**
     * Last value from a buffering-update notification; it stays 0 until the first one arrives and
     * is not reset by stop or reset.
     */
    private int mCurrentBufferPercentage;

    /**
     * Options persist for the player's lifetime: reset and stop leave them in place, so a later
     * prepareAsync passes the same values again unless they are overwritten.
     */
    private Bundle mOptions = new Bundle();

    private Context mContext;

    /**
     * Static, so the codec list is logged at most once per process, not once per player.
     */
    private static boolean mCodecsDumpped = false;

    /**
     * Loads every native library exactly once per process under a lock, so concurrent first uses
     * cannot load them twice.
     */
    public static class NativeLibsLoader {
        private static boolean mLoaded = false;
        private static final Object mSyncObject = new Object();

        public static void load() {
            synchronized (mSyncObject) {
                // mLoaded is set only after every loadLibrary call returns, so if one throws, the
                // flag stays false and a later call tries the whole list again.
                if (mLoaded) return;
                Log.i(TAG, "load arplayer native libs");
                System.loadLibrary("c++_shared");
                System.loadLibrary("native_utils");
                System.loadLibrary("yuv");
                System.loadLibrary("apeg");
                System.loadLibrary("turbojpeg");
                System.loadLibrary("arypto");
                System.loadLibrary("asl");
                System.loadLibrary("arffmpeg");
                System.loadLibrary("arplayer");
                mLoaded = true;
                Log.i(TAG, "arplayer native libs loaded");
            }
        }
    }

    static {
        // Runs when the class is initialized, so the native methods are bound before any
        // constructor reaches nativeCreate.
        NativeLibsLoader.load();
    }

    /**
     * looper may be null; notifications and listener callbacks then run on the calling thread's
     * looper if it has one, otherwise on the main thread.
     */
    public ARPlayer(Context context, Looper looper) {
        mContext = context;
        if (looper == null) {
            if (Looper.myLooper() != null) {
                looper = Looper.myLooper();
            } else {
                looper = Looper.getMainLooper();
            }
        }
        // The handler is created before nativeCreate, so it already exists when any event is
        // posted through notifyEvent.
        mNotificationHandler = new NotificationHandler(this, looper);
        nativeCreate();

        // getCpuName reads /proc/cpuinfo on every construction just for this log line.
        Log.i(TAG, String.format("model:%s, product:%s, device:%s, manufacturer:%s, android version:%d, soc model:%s",
                Build.MODEL, Build.PRODUCT, Build.DEVICE, Build.MANUFACTURER, Build.VERSION.SDK_INT, getCpuName()));
    }

    /**
     * API 21 and later use the instance list with ALL_CODECS; older levels fall back to the
     * index-based static methods.
     */
    private static MediaCodecInfo[] getCodecInfos() {
        if (Build.VERSION.SDK_INT >= 21) {
            MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
            return  mediaCodecList.getCodecInfos();
        } else {
            MediaCodecInfo[] infos = new MediaCodecInfo[MediaCodecList.getCodecCount()];
            for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
                infos[i] = MediaCodecList.getCodecInfoAt(i);
            }
            return infos;
        }
    }

    private static void dumpCodecInfos(MediaCodecInfo[] codecInfos) {
        Log.i(TAG, "============= MediaCodec ========================================");
        for (MediaCodecInfo codecInfo: codecInfos) {
            Log.i(TAG, codecInfo.getName());
        }
        Log.i(TAG, "============= MediaCodec ========================================");
    }

    /**
     * Returns the name of the first decoder that supports mimeType, whose name starts with "omx."
     * in any case, does not start with "OMX.google." and does not contain "ffmpeg" in any case; it
     * returns null when none qualifies.
     */
    private static String selectCodec(String mimeType) {
        MediaCodecInfo[] codecInfos = getCodecInfos();
        // The full codec list is logged only on the first call in the process.
        if (! mCodecsDumpped) {
            dumpCodecInfos(codecInfos);
            mCodecsDumpped = true;
        }
        for (MediaCodecInfo codecInfo: codecInfos) {
            // Encoders are skipped, because only decoders are wanted.
            if (codecInfo.isEncoder()) continue;
            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType) && !codecInfo.getName().startsWith("OMX.google.") && !codecInfo.getName().toLowerCase().contains("ffmpeg") && codecInfo.getName().toLowerCase().startsWith("omx.")) {
                    return codecInfo.getName();
                }
            }
        }
        return null;
    }

    // prefers the "Hardware" entry of /proc/cpuinfo, falls back to "model name"
    private static String getCpuName()  {
        String hardwareName = null;
        String modelName = null;
        FileInputStream fileInputStream = null;
        BufferedReader bufferedReader = null;

        try {
            // read /proc/cpuinfo
            fileInputStream = new FileInputStream("/proc/cpuinfo");
            bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                // Only lines starting with these two keys are parsed; the value is the trimmed
                // text after the first colon, e.g. "Hardware : X" gives "X".
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    int index = line.indexOf(":");
                    // Lines with no colon or an empty value are skipped, so they cannot replace an
                    // earlier value with an empty one.
                    if (index == -1) continue;
                    String value = line.substring(index + 1).trim();
                    if (value.isEmpty()) continue;
                    // If a key appears several times, the last non-empty value wins.
                    if (line.startsWith("Hardware")) {
                        hardwareName = value;
                    } else {
                        modelName = value;
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "failed open /proc/cpuinfo: " + e);
            // On a read failure it returns an empty string instead of a partial result; the
            // finally block still closes both streams.
            return "";
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Hardware wins over model name whatever their order in the file; if neither is found, the
        // result is "".
        if (hardwareName != null) return hardwareName;
        else if (modelName != null) return modelName;
        else return "";
    }

    public static native void nativeRunTest();

    private native void nativeCreate();

    private native void nativePrepareAsync(Bundle options);

    private native int nativeGetCurrentPosition();

    private native ByteBuffer nativeGetGyro();

    private native boolean nativeGetMediaInfo(Bundle result);

    private native Bundle nativeGetMetadata();

    private native int nativeGetDuration();

    private native int nativeGetVideoWidth();

    private native int nativeGetVideoHeight();

    private native void nativePause();

    private native void nativeRelease();

    private native void nativeReset();

    private native void nativeSeekTo(int s);

    private native void nativeSetDataSource(String path);

    private native void nativeSetDataSourceWithFD(FileDescriptor fd, long offset, long length);

    private native void nativeSetGlTarget(GlTarget glTarget);

    private native void nativeSetMute(boolean mute);

    private native void nativeSetRotation(float x, float y, float z);

    private native void nativeSetSurface(Surface s);

    private native void nativeStart();

    private native void nativeStop();

    /**
     * Each setter replaces the previous listener; passing null stops that callback, since the
     * handler checks every listener for null before calling it.
     */
    public void setOnPreparedListener(OnPreparedListener listener) {mPreparedListener = listener;}

    public void setOnCompletionListener(OnCompletionListener listener) {this.mCompletionListener = listener;}

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {this.mSeekCompleteListener = listener;}

    public void setOnErrorListener(OnErrorListener listener) {this.mErrorListener = listener;}

    public void setOnInfoListener(OnInfoListener listener) {this.mInfoListener = listener;}

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {this.mVideoSizeChangedListener = listener;}

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {this.mBufferingUpdateListener = listener;}

    public void setOnRendererFpsReportListener(OnRendererFpsReportListener listener) {this.mRendererFpsReportListener = listener;}

    public void setOnRenderingFpsUpdateListener (OnRenderingFpsUpdateListener listener) {this.mRenderingFpsUpdateListener = listener;}

    /**
     * The native side fills the caller's Bundle, and the boolean it returns is passed straight
     * through.
     */
    public boolean getMediaInfo(Bundle result) {
        return nativeGetMediaInfo(result);
    }

    /**
     * The prepared handler reads the "canSeek" and "canPause" strings from this Bundle.
     */
    public Bundle getMetadata() {
        return nativeGetMetadata();
    }

    public ByteBuffer getGyro() {
        return nativeGetGyro();
    }

    /**
     * Logs on every call, and the value comes straight from native with no state check.
     */
    public int getVideoWidth() {
        Log.i(TAG, "getVideoWidth");
        return nativeGetVideoWidth();
    }

    public int getVideoHeight() {
        Log.i(TAG, "getVideoHeight");
        return nativeGetVideoHeight();
    }

    public void setRotation(float x, float y, float z) {
        nativeSetRotation(x, y, z);
    }

    public void setSurface(Surface surface) {
        Log.i(TAG, "setSurface: " + surface);
        nativeSetSurface(surface);
    }

    public void setMute(boolean mute) {
        nativeSetMute(mute);
    }

    public void setDataSource(String path) {
        Log.i(TAG, "setDataSource: " + path);
        nativeSetDataSource(path);
    }

    public void setGlTarget(GlTarget glTarget) {
        Log.i(TAG, "setGlTarget: " + glTarget);
        nativeSetGlTarget(glTarget);
    }

    /**
     * Bundle put calls replace an earlier entry with the same key, whatever its type, so
     * setOption(X, 1) followed by setOption(X, true) leaves only the boolean.
     */
    public ARPlayer setOption(String name, boolean value) {
        mOptions.putBoolean(name, value);
        return this;
    }

    public ARPlayer setOption(String name, long value) {
        mOptions.putLong(name, value);
        return this;
    }

    public ARPlayer setOption(String name, String value) {
        mOptions.putString(name, value);
        return this;
    }

    public ARPlayer setOption(String name, double value) {
        mOptions.putDouble(name, value);
        return this;
    }

    public ARPlayer setOption(String name, int value) {
        mOptions.putInt(name, value);
        return this;
    }

    @Override
    protected void finalize() throws Throwable {
        // Safety net for players that were never released; release then runs on the finalizer
        // thread.
        if (mState != State.Release) {
            Log.e(TAG, "finalize(): player not released, force clean");
            release();
        }
        super.finalize();
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        final String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            setDataSource(uri.getPath());
            return;
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)
                && Settings.AUTHORITY.equals(uri.getAuthority())) {

            // For a Settings default-ringtone Uri, the real ringtone Uri is resolved first, and a
            // null result throws instead of opening the settings Uri.
            final int type = RingtoneManager.getDefaultType(uri);
            final Uri actualUri = RingtoneManager.getActualDefaultRingtoneUri(context, type);

            uri = actualUri;
            if (uri == null) {
                throw new FileNotFoundException("Failed to resolve default ringtone");
            }
        }

        AssetFileDescriptor fd = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            fd = resolver.openAssetFileDescriptor(uri, "r");
            // A null descriptor returns without setting any data source and without falling back
            // to the string form.
            if (fd == null) {
                return;
            }

            // A negative declared length means the length is unknown, so the descriptor is used
            // from offset 0 with the large default length.
            if (fd.getDeclaredLength() < 0) {
                setDataSource(fd.getFileDescriptor());
            } else {
                setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength());
            }
            return;
        } catch (SecurityException | IOException ignored) {
            Log.w(TAG, "Couldn't open file on client side; trying server side: " + ignored);
        } finally {
            // The AssetFileDescriptor is closed on every path through the try block, including
            // after its descriptor has been handed to native.
            if (fd != null) {
                fd.close();
            }
        }

        // Reached only after the client-side open has failed.
        setDataSource(uri.toString());
    }

    public void setDataSource(FileDescriptor fileDescriptor) {
        // 2^59 - 1, less than Long.MAX_VALUE
        setDataSource(fileDescriptor, 0, 0x7ffffffffffffffL);
    }

    /**
     * No state check; offset and length are handed to native unchanged.
     */
    public void setDataSource(FileDescriptor fileDescriptor, long offset, long length) {
        nativeSetDataSourceWithFD(fileDescriptor, offset, length);
    }

    public void prepareAsync() {
        Log.i(TAG, "prepareAsync()");
        // The state is set before the native call, because the prepared handler ignores the
        // notification unless the state is Prepare.
        mState = State.Prepare;

        // On devices that match this manufacturer, or whose model looks like an emulator, the
        // render color option is forced to COLOR_RGBA, overwriting any value the caller set.
        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            Log.i(TAG, "<HUAWEI> force setting software render target color format to rgba");
            setOption(SOFTWARE_RENDER_TARGET_COlOR, COLOR_RGBA);
        } else if (Build.MODEL.contains("Android SDK") || Build.MODEL.contains("VirtualBox")) { // force using rgba operation in emulator
            Log.i(TAG, "<Android Emulator> force setting software render target color format to rgba");
            setOption(SOFTWARE_RENDER_TARGET_COlOR, COLOR_RGBA);
        }

        // Every option collected so far is sent, including the forced one above.
        nativePrepareAsync(mOptions);
    }

    public void start() {
        // Start is accepted only from Prepare or Pause, and from Prepare it does not wait for
        // mPrepared. From Idle, Start, Stop or Release it only logs, so after stop the player
        // needs reset and prepareAsync before it can play again.
        if (mState == State.Prepare) {
            Log.i(TAG, "start playing");
            mState = State.Start;
            nativeStart();
        } else if (mState == State.Pause) {
            Log.i(TAG, "resume playing");
            mState = State.Start;
            nativeStart();
        } else {
            Log.i(TAG, "invalid operation.(start in state: " + mState + ")");
        }
    }

    public void stop() {
        Log.i(TAG, "stop");
        // Clearing mPrepared makes position and duration report 0 from now on.
        mState = State.Stop;
        mPrepared = false;
        nativeStop();
    }

    public int getBufferPercentage() {
        return mCurrentBufferPercentage;
    }

    /**
     * Forwarded with no state check; the result arrives later as a seek-complete notification.
     */
    @Override
    public void seekTo(int msec) {
        nativeSeekTo(msec);
    }

    @Override
    public int getCurrentPosition() {
        // && binds tighter than ||, so this returns 0 when the state is neither Start nor Pause,
        // or when mPrepared is false.
        if (mState != State.Start && mState != State.Pause || ! mPrepared) return 0;
        return nativeGetCurrentPosition();
    }

    @Override
    public int getDuration() {
        if (mState != State.Start && mState != State.Pause || !mPrepared) return 0;
        return nativeGetDuration();
    }

    @Override
    public boolean isPlaying() {
        // Reflects the Java state only: true from a successful start until pause, stop, reset or
        // release, whatever the native side is doing.
        return mState == State.Start;
    }

    @Override
    public void pause() {

        // Allowed only from Start; pausing while already paused is logged and ignored, and any
        // other state logs an error.
        if (mState != State.Start && mState != State.Pause) {
            Log.e(TAG, "pause: player not start");
            return;
        }

        if (mState == State.Start) {
            Log.i(TAG, "pause playing");
            mState = State.Pause;
            nativePause();
        } else {
            Log.i(TAG, "player already paused");
        }

    }

    @Override
    public int getAudioSessionId() {
        // Always 0; no audio session is exposed through this interface.
        return 0;
    }

    public void release() {
        Log.i(TAG, "release");
        // The state is set after the native call; finalize checks it to avoid releasing twice.
        nativeRelease();
        mState = State.Release;
    }


    public void reset() {
        Log.i(TAG, "reset");
        // Returns to Idle and clears mPrepared; options and listeners are kept.
        mState = State.Idle;
        mPrepared = false;
        nativeReset();
    }

    @Override
    public boolean canPause() {
        return mCanPause;
    }

    @Override
    public boolean canSeekBackward() {
        return mCanSeek;
    }

    @Override
    public boolean canSeekForward() {
        return mCanSeek;
    }

    /*
     * delivers notifications from the native player to the listeners
     */
    private static class NotificationHandler extends Handler {

        /**
         * A weak reference lets the player be collected while messages are still queued; messages
         * handled after that are dropped with a warning.
         */
        private WeakReference<ARPlayer> mARPlayerWeakRef;

        public NotificationHandler(ARPlayer arPlayer, Looper looper) {
            super(looper);
            mARPlayerWeakRef = new WeakReference<>(arPlayer);
        }

        @Override
        public void handleMessage(Message msg) {
            ARPlayer arPlayer = mARPlayerWeakRef.get();
            if (arPlayer == null) {
                Log.w(TAG, "ARPlayer.NotificationHandler handleMessage: " + msg.what + ", but player not exists now");
                return;
            }
            switch (msg.what) {
                case AR_PLAYER_NOTIFICATION_COMPLETION:
                    if (arPlayer.mCompletionListener != null) {
                        arPlayer.mCompletionListener.onCompletion(arPlayer);
                    }
                    break;
                case AR_PLAYER_NOTIFICATION_ERROR:
                    if (arPlayer.mErrorListener != null) {
                        arPlayer.mErrorListener.onError(arPlayer, msg.arg1, msg.arg2);
                    }
                    break;
                case AR_PLAYER_NOTIFICATION_INFO:
                    if (arPlayer.mInfoListener != null) {
                        arPlayer.mInfoListener.onInfo(arPlayer, msg.arg1, msg.arg2);
                    }
                    break;
                case AR_PLAYER_NOTIFICATION_SEEK_COMPLETE:
                    if (arPlayer.mSeekCompleteListener != null) {
                        arPlayer.mSeekCompleteListener.onSeekComplete(arPlayer);
                    }
                    break;
                case AR_PLAYER_NOTIFICATION_VIDEO_SIZE:
                    if (arPlayer.mVideoSizeChangedListener != null) {
                        arPlayer.mVideoSizeChangedListener.onVideoSizeChanged(arPlayer, msg.arg1, msg.arg2);
                    }
                    break;
                case AR_PLAYER_NOTIFICATION_BUFFERING_UPDATE:
                    // The percentage is stored before the listener runs, so getBufferPercentage
                    // already returns the new value inside the callback.
                    arPlayer.mCurrentBufferPercentage = msg.arg1;
                    if (arPlayer.mBufferingUpdateListener != null) {
                        arPlayer.mBufferingUpdateListener.onBufferingUpdate(arPlayer, msg.arg1);
                    }
                    break;
                case AR_PLAYER_NOTIFICATION_PREPARED:
                    // A prepared notification that arrives after stop, reset, release or start has
                    // changed the state is ignored, so mPrepared stays false.
                    if (arPlayer.mState != State.Prepare) {
                        Log.i(TAG, "player in state: " + arPlayer.mState + ", ignore prepared notification");
                        break;
                    }
                    arPlayer.mPrepared = true;
                    {
                        Bundle result = arPlayer.getMetadata();
                        // Metadata is read at prepare time; a value other than the string "true"
                        // disables seeking or pausing for MediaController.
                        arPlayer.mCanSeek = result.getString("canSeek").equals("true");
                        arPlayer.mCanPause = result.getString("canPause").equals("true");
                    }
                    if (arPlayer.mPreparedListener != null) {
                        arPlayer.mPreparedListener.onPrepared(arPlayer);
                    }
                    break;
                case AR_PLAYER_NOTIFICATION_RENDERING_FPS_UPDATE:
                    if (arPlayer.mRenderingFpsUpdateListener != null) {
                        arPlayer.mRenderingFpsUpdateListener.onRenderingFpsUpdate(arPlayer, msg.arg1);
                    }
                    break;
                case AR_PLAYER_MEDIA_INFO_RENDERER_FPS_REPORT:
                    if (arPlayer.mRendererFpsReportListener != null) {
                        // Converts the reported value to a double fps, for example arg1 29970
                        // gives 29.97.
                        arPlayer.mRendererFpsReportListener.onRendererFpsReport(arPlayer, msg.arg1 / 1000.0);
                    }
                    break;
                default:
                    Log.e(TAG, "unknown notification from native player instance: " + msg.what);
                    break;
            }
        }
    }

    private void notifyEvent(int what, int arg1, int arg2) {
        // Posts rather than calls the listener, so every callback runs on the looper chosen in the
        // constructor, and in the order the events were sent.
        mNotificationHandler.sendMessage(mNotificationHandler.obtainMessage(what, arg1, arg2));
    }

    /**
     * Idle to Prepare by prepareAsync, Prepare or Pause to Start by start, Start to Pause by
     * pause, any state to Stop by stop, to Idle by reset, and to Release by release.
     */
    private enum State {
        Idle, Prepare, Start, Pause, Stop, Release,
    }

    /**
     * Each listener is read only on the handler's looper, when its notification is handled.
     */
    private OnPreparedListener mPreparedListener;
    private OnCompletionListener mCompletionListener;
    private OnSeekCompleteListener mSeekCompleteListener;
    private OnErrorListener mErrorListener;
    private OnInfoListener mInfoListener;
    private OnVideoSizeChangedListener mVideoSizeChangedListener;
    private OnBufferingUpdateListener mBufferingUpdateListener;
    private OnRenderingFpsUpdateListener mRenderingFpsUpdateListener;
    private OnRendererFpsReportListener mRendererFpsReportListener;

    public interface OnPreparedListener {

        void onPrepared(ARPlayer arPlayer);
    }

    public interface OnCompletionListener {

        void onCompletion(ARPlayer arPlayer);
    }

    public interface OnSeekCompleteListener {

        void onSeekComplete(ARPlayer arPlayer);
    }

    public interface OnVideoSizeChangedListener {

        void onVideoSizeChanged(ARPlayer arPlayer, int width, int height);
    }

    public interface OnErrorListener {

        void onError(ARPlayer arPlayer, int errorCode, int errorCodeExtra);
    }

    public interface OnInfoListener {

        /**
         * The handler ignores the boolean that is returned.
         */
        boolean onInfo(ARPlayer arPlayer, int infoCode, int infoCodeExtra);
    }

    public interface OnBufferingUpdateListener {

        void onBufferingUpdate(ARPlayer arPlayer, int progress);
    }

    public interface OnRenderingFpsUpdateListener {
        void onRenderingFpsUpdate(ARPlayer arPlayer, int fps);
    }

    public interface OnRendererFpsReportListener {
        void onRendererFpsReport(ARPlayer arPlayer, double fps);
    }
}
