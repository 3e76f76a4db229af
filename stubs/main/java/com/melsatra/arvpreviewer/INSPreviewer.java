// Stand-in: the native media previewer (decodes the media items and draws them to a Surface or a
// GlTarget, reporting through its callback); called members only. It plays nothing: what is set is
// kept, the position is the last one sought, the duration is 0, no frame info is filled in and
// no callback is made.
package com.melsatra.arvpreviewer;

import android.view.Surface;

import com.melsatra.arplayer.GlTarget;

public class INSPreviewer {

    public interface Callback {
        void onPrepared();

        void onSeekComplete(long pts);

        void onSeekIgnored(long targetPts);

        void onPlaying();

        void onPaused();

        void onCompletion();

        void onError(int error);

        void onNewItem(int index);
    }

    /**
     * A range of fileUrl in milliseconds; -1 for the whole file.
     */
    public static class MediaItem {
        public enum Align {
            Video
        }

        public String fileUrl;
        public long startTime;
        public long endTime;
        public Align align;
    }

    /**
     * The frame shown: its time in the source in milliseconds.
     */
    public static class FrameInfo {
        public long rawPts;
    }

    private Callback mCallback;
    private INSBGMControler mBGM;
    private MediaItem[] mMediaItems;
    private boolean mEnableHwaccel;
    private double mPlaybackSpeed = 1;
    private Surface mSurface;
    private GlTarget mGlTarget;
    private long mPosition;

    public void init() {
    }

    public void release() {
    }

    public void addCallback(Callback callback) {
        mCallback = callback;
    }

    public void setBGM(INSBGMControler bgm) {
        mBGM = bgm;
    }

    public void setMediaItems(MediaItem[] mediaItems) {
        mMediaItems = mediaItems;
    }

    public void setEnableHwaccel(boolean enable) {
        mEnableHwaccel = enable;
    }

    public void setPlaybackSpeed(double speed) {
        mPlaybackSpeed = speed;
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    public void setGlTarget(GlTarget glTarget) {
        mGlTarget = glTarget;
    }

    public void prepare() {
    }

    public void start() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void stop() {
    }

    public void seekTo(long position) {
        mPosition = position;
    }

    public long getCurrentPosition() {
        return mPosition;
    }

    public long getDuration() {
        return 0;
    }

    /**
     * No frame is shown: frameInfo is left as it is.
     */
    public void getFrameInfo(FrameInfo frameInfo) {
    }
}
