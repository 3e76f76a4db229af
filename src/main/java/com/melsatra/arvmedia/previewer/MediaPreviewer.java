/*
 * Wraps a native media player that is driven from Java. Each public method forwards directly to a
 * native counterpart. Playback events come back from native code through the private onNative*
 * methods, which log them and relay them to the single registered Callback. Native time queries
 * return values on two timelines: display (media) time and source time.
 */
package com.melsatra.arvmedia.previewer;

import android.view.Surface;

import com.melsatra.arvmedia.MediaItem;
import com.melsatra.insbase.arlog.Log;

public class MediaPreviewer {

    private static final String TAG = "MediaPreviewer";

    static {
        // Runs once, at class initialization, so every library is in memory before any native
        // method of this class can run; mediapreviewer is loaded after all the others.
        System.loadLibrary("c++_shared");
        System.loadLibrary("event");
        System.loadLibrary("arypto");
        System.loadLibrary("asl");
        System.loadLibrary("turbojpeg");
        System.loadLibrary("insbase");
        System.loadLibrary("arffmpeg");
        System.loadLibrary("mediapreviewer");
    }

    public interface Callback {
        void onPrepared();

        void onSeekComplete(long displayTime);

        void onCompletion();

        void onError(int errCode);
    }

    /**
     * Not written by any Java code in this class.
     */
    private long mNativeInstance;
    private Callback mCallback;
    private Surface mSurface;

    public MediaPreviewer() {
        // The native side is set up during construction, before any other method can be called.
        nativeInit();
    }

    public void prepare(long startDisplayTimeMs) {
        nativePrepare(startDisplayTimeMs);
    }

    public void prepare() {
        // Starts preparing from display time 0 ms.
        prepare(0);
    }

    public void setDataSource(MediaItem[] mediaItemArray) {
        setDataSource(mediaItemArray, null);
    }

    public void setDataSource(MediaItem[] mediaItemArray, MediaItem[] secondaryMediaItemArray) {
        // Volume for the secondary items defaults from whether they exist: a null secondary array
        // gives 0f, and any non-null array gives 1f.
        setDataSource(mediaItemArray, secondaryMediaItemArray, secondaryMediaItemArray == null ? 0f : 1f);
    }

    public void setDataSource(MediaItem[] mediaItemArray, MediaItem[] secondaryMediaItemArray, float volume) {
        // Looping defaults to true.
        setDataSource(mediaItemArray, secondaryMediaItemArray, volume, true);
    }

    public void setDataSource(MediaItem[] mediaItemArray, MediaItem[] secondaryMediaItemArray, float volume, boolean loop) {
        nativeSetDataSource(mediaItemArray, secondaryMediaItemArray, volume, loop);
    }

    public void setVideoTexture(VideoTexture videoTexture) {
        nativeSetVideoTexture(videoTexture);
    }

    public void setSecVideoTexture(VideoTexture videoTexture) {
    }

    /**
     * Only one callback is kept, and each call replaces the previous one. mCallback is assigned
     * before the native registration, so events raised after registration find it set.
     */
    public void addCallback(Callback callback) {
        mCallback = callback;
        nativeAddCallback();
    }

    public void start() {
        nativeStart();
    }

    public void pause() {
        nativePause();
    }

    public void stop() {
        nativeStop();
    }

    public void release() {
        nativeRelease();
    }

    public void seekTo(long displayTimeMs) {
        nativeSeekTo(displayTimeMs);
    }

    /**
     * Maps a display time on the playback timeline to a time in the source media. The mapping is
     * computed natively; convertSrcTimeToMediaTime below maps the other way.
     */
    public long convertMediaTimeToSrcTime(long displayTimeMs) {
        return nativeConvertMediaTimeToSrcTime(displayTimeMs);
    }

    public long convertSrcTimeToMediaTime(long srcTimeMs) {
        return nativeConvertSrcTimeToMediaTime(srcTimeMs);
    }

    public void setPlaySpeed(double playSpeed) {
        nativeSetPlaySpeed(playSpeed);
    }

    public double getVolume() {
        return nativeGetVolume();
    }

    public void setVolume(double volume) {
        nativeSetVolume(volume);
    }

    public PlayPosition getCurrentPosition() {
        // Returns a new snapshot from native code that holds media time, source time and the
        // repeat offset together.
        return nativeGetCurrentPos();
    }

    public long getDuration() {
        return nativeGetDuration();
    }

    public void initGLContext() {
        nativeInitGlContext();
    }

    /**
     * Invoked from native code, since nothing in Java calls it. Without a registered callback the
     * event is only logged.
     */
    private void onNativePrepared() {
        Log.d(TAG, "onNativePrepared");
        if (mCallback != null) {
            mCallback.onPrepared();
        }
    }

    /**
     * Relays the display time reported by native code unchanged.
     */
    private void onNativeSeekComplete(long displayTime) {
        Log.d(TAG, "onNativeSeekComplete");
        if (mCallback != null) {
            mCallback.onSeekComplete(displayTime);
        }
    }

    private void onNativeCompletion() {
        Log.d(TAG, "onNativeCompletion");
        if (mCallback != null) {
            mCallback.onCompletion();
        }
    }

    /**
     * The error code is passed through unchanged from native code.
     */
    private void onNativeError(int errCode) {
        Log.d(TAG, "onNativeError");
        if (mCallback != null) {
            mCallback.onError(errCode);
        }
    }

    private native void nativeInit();

    private native void nativePrepare(long startDisplayTimeMs);

    private native void nativeSetDataSource(MediaItem[] mediaItemArray, MediaItem[] secondaryMediaItemArray, float volume, boolean loop);

    private native void nativeSetVideoTexture(VideoTexture videoTexture);

    private native void nativeAddCallback();

    private native void nativeStart();

    private native void nativePause();

    private native void nativeStop();

    private native void nativeRelease();

    private native void nativeSeekTo(long displayTimeMs);

    private native long nativeConvertMediaTimeToSrcTime(long displayTimeMs);

    private native long nativeConvertSrcTimeToMediaTime(long srcTimeMs);

    private native void nativeSetPlaySpeed(double playSpeed);

    private native double nativeGetVolume();

    private native void nativeSetVolume(double volume);

    private native PlayPosition nativeGetCurrentPos();

    private native long nativeGetDuration();

    private native void nativeInitGlContext();
}
