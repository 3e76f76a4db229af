/*
 * Wraps a MediaPreviewer behind a MediaPlayer-style API, with a PLAYER_STATE machine that decides
 * which calls are accepted. setMediaItems checks and stores the items first. setDataSource then
 * queues a task on a worker thread that hands the items to the previewer, calls prepare and blocks
 * until onPrepared or onError clears pendingTask and wakes the worker. seekTo also goes through
 * that queue, while start, pause and stop act at once on the caller's thread. Previewer callbacks
 * update the state and post listener calls to the main looper, where progressReporter also reports
 * position every 50 ms while playing. Once the state becomes ERROR, setState rejects every later
 * transition.
 */
package com.melsatra.insta360.sdk.render.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.Nullable;

import com.melsatra.arplayer.GlTarget;
import com.melsatra.arvmedia.MediaItem;
import com.melsatra.arvmedia.MediaSpeedSection;
import com.melsatra.arvmedia.previewer.MediaPreviewer;
import com.melsatra.arvmedia.previewer.PlayPosition;
import com.melsatra.arvmedia.previewer.VideoTexture;
import com.melsatra.insta360.sdk.render.player.bgm.IBGMController;

import org.rajawali3d.materials.textures.a;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class InstaARVMediaPlayer implements a {

    private static final String TAG = InstaARVMediaPlayer.class.getSimpleName();

    /**
     * When mediaItems is null, setDataSource builds a single item from its string argument
     * instead; backupMediaItems is passed to the previewer as is.
     */
    MediaItem[] mediaItems, backupMediaItems; // is required for call setDataSource().
    /**
     * Written only by setMediaItems when a non-empty backup list is given, so it stays 0
     * otherwise.
     */
    float playSpeed;
    MediaPreviewer mediaPreviewer;
    boolean enableMix = true;

    ///////////////////////////////////////////////////////////////////////////
    // Vars
    ///////////////////////////////////////////////////////////////////////////
    private PlayerCallback callback;
    /**
     * Bound to the main looper; every listener notification and the progress reporter run on it.
     */
    private Handler mainHandler;

    private a.c errorListener;
    private a.e_2 preparedListener;
    private a.b completionListener;
    private a.h_2 seekCompleteListener;
    private a.i_2 stateListener;

    /**
     * When true, onCompletion calls start() again right after marking PLAYBACKCOMPLETED.
     */
    private boolean looping = false;
    private Thread playerThread;
    /**
     * Volatile because destroy clears it from another thread while the worker loop reads it.
     */
    private volatile boolean running;

    /**
     * Changed through setState, which keeps ERROR once reached.
     */
    PLAYER_STATE state = PLAYER_STATE.IDLE;
    /**
     * Every access is made while holding the queue's own monitor, since the caller and the worker
     * thread both use it.
     */
    private final Queue<ActionTask> taskQueue;
    /**
     * The queued task currently blocked waiting for a ForResult; the previewer callbacks, or the
     * task's own failure path, set it back to null to release the worker.
     */
    private volatile ActionTask pendingTask;
    /**
     * Kept so that a failing ActionTask can route its failure through the same onError path the
     * previewer uses.
     */
    private MediaPreviewer.Callback previewerCallback;

    /**
     * getExactCurrentPosition reads frameSrcTime and repeatMediaTimeOffset from this bundle;
     * Bundle.getLong yields 0 for keys that are absent.
     */
    private Bundle extra = new Bundle();

    /**
     * Reschedules itself every 50 ms whether or not it reports, so it keeps running until destroy
     * removes it; it reports only while the state is STARTED.
     */
    private Runnable progressReporter = new Runnable() {

        @Override
        public void run() {
            if (isPlaying() && stateListener != null) {
                stateListener.onPositionChanged(getCurrentPosition(), getDuration());
            }
            mainHandler.postDelayed(progressReporter, 50);
        }
    };

    /**
     * The handler and queue must exist before initPlayer runs, because it posts the reporter and
     * starts the worker that polls the queue.
     */
    public InstaARVMediaPlayer(PlayerCallback callback) {
        this.callback = callback;
        mainHandler = new Handler(Looper.getMainLooper());
        taskQueue = new LinkedList<>();
        initPlayer();
    }

    /**
     * Delegates to the previewer and returns -1 when no previewer exists, for example after
     * destroy.
     */
    public long convertMediaTimeToSrcTime(long mediaTime) {
        if (mediaPreviewer != null) {
            return mediaPreviewer.convertMediaTimeToSrcTime(mediaTime);
        }
        return -1;
    }

    public long convertSrcTimeToMediaTime(long srcTime) {
        if (mediaPreviewer != null) {
            return mediaPreviewer.convertSrcTimeToMediaTime(srcTime);
        }
        return -1;
    }

    /**
     * Order matters: clearing running lets the worker exit once the queue is empty, join waits for
     * that, and only then are the previewer stopped and released. Any exception is logged and
     * swallowed, so the previewer may stay non-null.
     */
    @Override
    public void destroy() {
        Log.i(TAG, "destroy" + this);
        if (mediaPreviewer != null) {
            if (mainHandler != null) {
                mainHandler.removeCallbacks(progressReporter);
            }
            try {
                running = false;
                playerThread.join();
                mediaPreviewer.stop();
                setState(PLAYER_STATE.STOPPED);
                mediaPreviewer.release();
                mediaPreviewer = null;

                setState(PLAYER_STATE.IDLE);
            } catch (Exception e) {
                Log.e(TAG, "release has error !!!" + this);
            }

        } else {
            Log.e(TAG, "destroy Error : mMediaPreviewer is null" + this);
        }
    }

    @Override
    public int getCurrentPosition() {
        int time = 0;
        if (mediaPreviewer != null) {
            if (state != PLAYER_STATE.PREPARED
                    && state != PLAYER_STATE.STARTED
                    && state != PLAYER_STATE.PAUSED
                    && state != PLAYER_STATE.PLAYBACKCOMPLETED
                    && state != PLAYER_STATE.PLAYBACKCOMPLETED_PAUSED) {
                logInvalidState("getCurrentPosition, but mState is: " + state);
                return 0;
            }

            PlayPosition playPosition = mediaPreviewer.getCurrentPosition();
            if (playPosition != null) {
                time = (int) playPosition.getMediaTime();
            }
        }
        return time;
    }

    @Override
    public long getDuration() {
        if (mediaPreviewer != null) {
            if (state != PLAYER_STATE.PREPARED
                    && state != PLAYER_STATE.STARTED
                    && state != PLAYER_STATE.PAUSED
                    && state != PLAYER_STATE.PLAYBACKCOMPLETED
                    && state != PLAYER_STATE.PLAYBACKCOMPLETED_PAUSED) {
                logInvalidState("getDuration, but mState is: " + state);
                return 0;
            }
            return (int) mediaPreviewer.getDuration();
        }
        return 0;
    }

    @Override
    public String getGyro() {
        return null;
    }

    @Nullable
    public PlayPositionInfo getExactCurrentPosition() {
        if (mediaPreviewer != null) {
            if (state != PLAYER_STATE.PREPARED
                    && state != PLAYER_STATE.STARTED
                    && state != PLAYER_STATE.PAUSED
                    && state != PLAYER_STATE.PLAYBACKCOMPLETED
                    && state != PLAYER_STATE.PLAYBACKCOMPLETED_PAUSED) {
                logInvalidState("getCurrentPosition, but mState is: " + state);
                return null;
            }
            Bundle extra = getExtra();
            PlayPositionInfo playPositionInfo = new PlayPositionInfo(extra.getLong("frameSrcTime"), extra.getLong("repeatMediaTimeOffset"));
            return playPositionInfo;
        }
        return null;
    }

    @Override
    public Bundle getExtra() {
        return extra;
    }

    public PlayerCallback getPlayerCallback() {
        return callback;
    }

    @Override
    public float getVolume() {
        return (float)mediaPreviewer.getVolume();
    }

    @Override
    public boolean isCompleteState() {
        return state == PLAYER_STATE.PLAYBACKCOMPLETED || state == PLAYER_STATE.PLAYBACKCOMPLETED_PAUSED;
    }

    @Override
    public void initPlayer() {
        Log.i(TAG, "initPlayer"+ this);
        mainHandler.postDelayed(progressReporter, 50);
        if (mediaPreviewer != null) {
            destroy();
        }
        mediaPreviewer = new MediaPreviewer();
        mediaPreviewer.addCallback(previewerCallback = new MediaPreviewer.Callback() {

            // Only releases the worker when the pending task waits for this exact result. It
            // notifies on playerThread's monitor because ActionTask waits on
            // Thread.currentThread(), which is that same worker.
            private void notifyResult(ForResult result) {
                if (pendingTask != null && pendingTask.result == result) {
                    pendingTask = null;
                    if (playerThread != null) {
                        synchronized (playerThread) {
                            playerThread.notifyAll();
                        }
                    }
                }
            }

            @Override
            public void onCompletion() {
                Log.i(TAG, "onCompletion");
                setState(PLAYER_STATE.PLAYBACKCOMPLETED);
                if (looping) {
                    start();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (stateListener != null) {
                            stateListener.onPositionChanged(getCurrentPosition(), getDuration());
                        }
                        if (completionListener != null) {
                            completionListener.a(InstaARVMediaPlayer.this);
                        }
                    }
                });
            }

            @Override
            public void onError(final int what) {
                Log.i(TAG, "onError(what, extra)=(" + what + "," + what + ")");
                setState(PLAYER_STATE.ERROR);
                ActionTask waiting = pendingTask;
                if (waiting != null) {
                    notifyResult(waiting.result);
                }
                if (getPlayerCallback() != null) {
                    getPlayerCallback().onPlayerError(what, what);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (errorListener != null) {
                            errorListener.a(InstaARVMediaPlayer.this, what, what);
                        }
                    }
                });
            }

            @Override
            public void onPrepared() {
                Log.i(TAG, "onPrepared");
                setState(PLAYER_STATE.PREPARED);
                notifyResult(ForResult.PREPARED);
                if (getPlayerCallback() != null) {
                    getPlayerCallback().onPlayerPrepareOK();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (preparedListener != null) {
                            preparedListener.onPrepared(InstaARVMediaPlayer.this);
                        }
                    }
                });
            }

            @Override
            public void onSeekComplete(final long msec) {
                Log.i(TAG, "onSeekComplete:" + msec);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (state == PLAYER_STATE.PLAYBACKCOMPLETED) {
                            setState(PLAYER_STATE.STARTED);
                        } else if (state == PLAYER_STATE.PLAYBACKCOMPLETED_PAUSED) {
                            setState(PLAYER_STATE.PAUSED);
                        }
                        if (seekCompleteListener != null) {
                            seekCompleteListener.a(InstaARVMediaPlayer.this);
                        }
                    }
                });
            }

        });
        running = true;
        playerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Keeps draining after running is cleared until the queue is empty, so tasks
                // already queued still run during destroy.
                while (running || !taskQueue.isEmpty()) {
                    ActionTask task;
                    do {
                        synchronized (taskQueue) {
                            task = taskQueue.poll();
                        }
                        if (task == null) {
                            break;
                        } else {
                            task.run();
                        }
                    } while (true);
                }
            }
        });
        playerThread.start();
        setState(PLAYER_STATE.INITIALIZED);
    }

    @Override
    public boolean isPlaying() {
        if (mediaPreviewer != null) {
            return state == PLAYER_STATE.STARTED;
        }
        return false;
    }

    @Override
    public void onCreateGLTarget(GlTarget glTarget) {

    }

    @Override
    public void onCreateSecSurface(Surface surface) {

    }

    public void onCreateSecVideoTexture(VideoTexture videoTexture) {

    }

    @Override
    public void onCreateSurface(Surface surface) {

    }

    /**
     * The only surface hook with an effect: it passes the texture to the previewer, while the
     * other create and release hooks do nothing.
     */
    public void onCreateVideoTexture(VideoTexture videoTexture) {

        if (mediaPreviewer != null) {
            mediaPreviewer.setVideoTexture(videoTexture);
        }
    }

    @Override
    public void onReleaseGLTarget(GlTarget glTarget) {

    }

    @Override
    public void onReleaseSecSurface(Surface surface) {

    }

    public void onReleaseSecVideoTexture(VideoTexture videoTexture) {

    }

    @Override
    public void onReleaseSurface(Surface surface) {

    }

    public void onReleaseVideoTexture(VideoTexture videoTexture) {

    }

    @Override
    public void pause() {
        if (mediaPreviewer != null) {
            if (state != PLAYER_STATE.STARTED && state != PLAYER_STATE.PLAYBACKCOMPLETED) {
                logInvalidState("pause, but mState is: " + state);
                return;
            }
            Log.i(TAG, "pause");
            mediaPreviewer.pause();
            if (state == PLAYER_STATE.STARTED) {
                setState(PLAYER_STATE.PAUSED);
            } else {
                setState(PLAYER_STATE.PLAYBACKCOMPLETED_PAUSED);
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (stateListener != null) {
                        stateListener.onPaused();
                    }
                }
            });
        }
    }

    @Override
    public boolean readExtras() {
        if (mediaPreviewer != null && (state == PLAYER_STATE.PREPARED
                || state == PLAYER_STATE.PAUSED || state == PLAYER_STATE.PLAYBACKCOMPLETED
                || state == PLAYER_STATE.PLAYBACKCOMPLETED_PAUSED || state == PLAYER_STATE.STARTED)
                ) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void resume() {
        start();
    }

    @Override
    public void seekTo(final int i) {
        enqueueTask(new ActionTask(null) {
            @Override
            protected void execute() {
                if (mediaPreviewer != null) {
                    if (state != PLAYER_STATE.PREPARED
                            && state != PLAYER_STATE.STARTED
                            && state != PLAYER_STATE.PAUSED
                            && state != PLAYER_STATE.PLAYBACKCOMPLETED
                            && state != PLAYER_STATE.PLAYBACKCOMPLETED_PAUSED) {
                        logInvalidState("seekTo, but mState is: " + state);
                        return;
                    }
                    Log.i(TAG, "seekTo:" + i);
                    mediaPreviewer.seekTo(i);
                }
            }
        });
    }

    @Override
    public void setDataSource(final String s) {
        mediaPreviewer.initGLContext();
        enqueueTask(new ActionTask(ForResult.PREPARED) {
            @Override
            protected void execute() {
                if (state == PLAYER_STATE.INITIALIZED) {

                    MediaItem[] items = mediaItems;
                    if (mediaItems == null) {
                        items = new MediaItem[1];
                        MediaItem mediaItem = new MediaItem();
                        mediaItem.startTime = 0;
                        mediaItem.endTime = Integer.MAX_VALUE;
                        mediaItem.fileUrl = new String[]{s};
                        items[0] = mediaItem;
                    }
                    mediaPreviewer.setDataSource(items, backupMediaItems, playSpeed, enableMix);
                    mediaPreviewer.prepare();
                } else {
                    logInvalidState("setDataSource, but mState is: " + state);
                }
            }
        });
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IllegalAccessException {
        Log.i(TAG, "setDataSource :" + uri.toString());
        throw new IllegalAccessException("InstaARVMediaPlayer can't support uri!!!");
    }

    public void setDataSource(FileDescriptor fileDescriptor) throws IllegalAccessException {
        Log.i(TAG, "setDataSource :" + fileDescriptor.toString());
        throw new IllegalAccessException("InstaARVMediaPlayer can't support FileDescriptor!!!");
    }

    @Override
    public void setDataSource(FileDescriptor fileDescriptor, long startTime, long dataLength) throws IllegalAccessException {
        Log.i(TAG, "setDataSource :" + fileDescriptor.toString());
        throw new IllegalAccessException("InstaARVMediaPlayer can't support FileDescriptor!!!");
    }

    @Override
    public void setLooping(boolean b) {
        Log.i(TAG, "setLooping:" + b);
        looping = b;
    }

    public void setMediaItems(List<MediaItem> list) {
        setMediaItems(list, null);
    }

    public void setMediaItems(List<MediaItem> list, List<MediaItem> backup) {
        // The speed defaults to 1.0 when backup items are given and 0 otherwise; playSpeed is
        // stored only in the former case.
        setMediaItems(list, backup, backup == null || backup.isEmpty() ? 0 : 1.0f);
    }

    public void setMediaItems(List<MediaItem> list, List<MediaItem> backup, float speed) {
        setMediaItems(list, backup, speed, true);
    }

    /**
     * Drops items with a null fileUrl or with startTime >= endTime, and drops speed sections
     * unless 0 <= startTime < endTime. The surviving items are changed in place. Example: sections
     * [0,500] and [700,600] keep only [0,500], and an item left with no valid sections gets
     * speedSections set to null.
     */
    public void setMediaItems(List<MediaItem> list, List<MediaItem> backup, float speed, boolean enableMix) {
        List<MediaItem> specItems = new ArrayList<MediaItem>();
        this.enableMix = enableMix;
        for (MediaItem mediaItem : list) {
            if (mediaItem.fileUrl == null) {
                Log.e(TAG, "!!!!!!!! setMediaItems ERROR!!! illegal mediaItem remove! fileUrl is null");
                continue;
            }
            if (mediaItem.startTime >= mediaItem.endTime) {
                Log.e(TAG, "!!!!!!!! setMediaItems ERROR!!! illegal mediaItem remove!" + " startTime "
                        + " = " + mediaItem.startTime + ", endTime = " + mediaItem.endTime);
                continue;
            }
            if (mediaItem.speedSections != null) {
                List<MediaSpeedSection> verSpeedSections = new ArrayList<MediaSpeedSection>();
                for (MediaSpeedSection speedSection : mediaItem.speedSections) {
                    if (speedSection.startTime >= 0 && speedSection.endTime > speedSection.startTime) {
                        verSpeedSections.add(speedSection);
                    } else {
                        Log.e(TAG, "!!!!!!!! setMediaItems ERROR!!! remove illegal SpeedSection startTime"
                                + " = " + speedSection.startTime + ", endTime = " + speedSection.endTime);
                    }
                }

                if (!verSpeedSections.isEmpty()) {
                    mediaItem.speedSections = verSpeedSections.toArray(new MediaSpeedSection[0]);
                } else {
                    mediaItem.speedSections = null;
                }
            }
            specItems.add(mediaItem);
        }

        // When every item is dropped, the previous mediaItems are kept, or null is kept, in which
        // case setDataSource falls back to its string.
        if (!specItems.isEmpty()) {
            mediaItems = specItems.toArray(new MediaItem[specItems.size()]);
        }

        // An empty or null backup leaves the earlier backup list and speed as they were.
        if (backup != null && !backup.isEmpty()) {
            playSpeed = speed;
            backupMediaItems = backup.toArray(new MediaItem[backup.size()]);
        }
    }

    @Override
    public void setOnBufferingUpdateListener(a.a_2 listener) {

    }

    @Override
    public void setOnCompletionListener(a.b listener) {
        this.completionListener = listener;
    }

    @Override
    public void setOnErrorListener(a.c listener) {
        this.errorListener = listener;
    }

    @Override
    public void setOnInfoListener(a.d_2 listener) {

    }

    @Override
    public void setOnPreparedListener(a.e_2 listener) {
        this.preparedListener = listener;
    }

    @Override
    public void setOnRendererFpsReportListener(a.f_2 listener) {

    }

    @Override
    public void setOnSeekCompleteListener(a.h_2 listener) {
        this.seekCompleteListener = listener;
    }

    @Override
    public void setOnRenderingFpsUpdateListener(a.g_2 listener) {

    }

    @Override
    public void setOnStateChangedListener(a.i_2 listener) {
        stateListener = listener;
    }

    public void setOption(String s, double v) {

    }

    public void setOption(String s, int i) {

    }

    public void setOption(String s, long l) {

    }

    public void setOption(String s, boolean b) {

    }

    /**
     * Applied at once on the caller's thread rather than queued, using the same prepared-or-later
     * gate.
     */
    public void setPlaybackSpeed(double speed) {
        if (mediaPreviewer != null) {
            if (state != PLAYER_STATE.PREPARED
                    && state != PLAYER_STATE.STARTED
                    && state != PLAYER_STATE.PAUSED
                    && state != PLAYER_STATE.PLAYBACKCOMPLETED
                    && state != PLAYER_STATE.PLAYBACKCOMPLETED_PAUSED) {
                logInvalidState("setPlaybackSpeed, but mState is: " + state);
                return;
            }
            mediaPreviewer.setPlaySpeed(speed);
        }
    }

    @Override
    public void setVolume(float v) {
        mediaPreviewer.setVolume(v);
    }

    @Override
    public void start() {
        if (mediaPreviewer != null) {
            if (state != PLAYER_STATE.PREPARED
                    && state != PLAYER_STATE.PAUSED
                    && state != PLAYER_STATE.PLAYBACKCOMPLETED
                    && state != PLAYER_STATE.PLAYBACKCOMPLETED_PAUSED) {
                logInvalidState("start, but mState is: " + state);
                return;
            }
            mediaPreviewer.start();
            setState(PLAYER_STATE.STARTED);

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (stateListener != null) {
                        stateListener.onPlaying();
                    }
                }
            });
        }
    }

    @Override
    public void stop() {
        Log.i(TAG, "stop");
        seekTo(0);
        pause();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onStopped();
                }
            }
        });
    }

    @Override
    public boolean useDualStream() {
        return mediaItems != null && mediaItems[0].fileUrl.length == 2;
    }

    @Override
    public boolean useGLTarget() {
        return false;
    }

    public IBGMController getBGMController() {
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Inner Types
    ///////////////////////////////////////////////////////////////////////////
    public class PlayPositionInfo {
        long srcTimeMs;
        long repeatMediaTimeOffsetMs;

        public PlayPositionInfo(long srcTimeMs, long repeatMediaTimeOffsetMs) {
            this.srcTimeMs = srcTimeMs;
            this.repeatMediaTimeOffsetMs = repeatMediaTimeOffsetMs;
        }

        public long getRepeatMediaTimeOffsetMs() {
            return repeatMediaTimeOffsetMs;
        }

        public long getSrcTimeMs() {
            return srcTimeMs;
        }
    }

    /**
     * Names the callback result a queued task blocks for; PREPARED is the only one, reported by
     * onPrepared.
     */
    enum ForResult {
        PREPARED
    }

    /**
     * Runs on the worker thread. A non-null result turns the task into a blocking step: no later
     * queued task runs until the result arrives or onError releases it.
     */
    abstract class ActionTask implements Runnable {
        private ForResult result;

        ActionTask(ForResult result) {
            this.result = result;
        }

        protected abstract void execute();

        @Override
        public void run() {
            try {
                if (result != null) {
                    // marked before execute so a result reported during execute is not missed
                    pendingTask = this;
                }
                execute();
                if (result != null) {
                    // block the worker thread until the player reports the awaited result
                    synchronized (Thread.currentThread()) {
                        // The loop re-checks pendingTask after each wake-up, so a wake-up that did
                        // not release this task just waits again.
                        while (pendingTask == this) {
                            Thread.currentThread().wait();
                        }
                    }
                    Log.i(TAG, "mForResult is Got!");
                }
            } catch (Throwable e) {
                Log.e(TAG, "task failed", e);
                // Clears the wait and reports MEDIA_ERROR_UNKNOWN, which moves the state to ERROR
                // through setState.
                if (result != null) {
                    pendingTask = null;
                    // a task that fails before its result (prepare) ends as a previewer error does
                    previewerCallback.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Helper functions
    ///////////////////////////////////////////////////////////////////////////
    private void setState(PLAYER_STATE newState) {
        // ERROR is terminal: no transition leaves it, including the STOPPED, IDLE and INITIALIZED
        // transitions made by destroy and initPlayer.
        if (state != PLAYER_STATE.ERROR) {
            state = newState;
            Log.i(TAG, "mState: " + state);
        } else {
            logInvalidState("setState, but mState is: " + state);
        }
    }

    /**
     * Locks the same monitor the worker polls under, so callers on any thread can enqueue.
     */
    protected boolean enqueueTask(ActionTask task) {
        synchronized (taskQueue) {
            return taskQueue.offer(task);
        }
    }

    private void logInvalidState(String msg) {
        Log.e(TAG, "========================================");
        // The message is appended right after the state, with no separator.
        Log.e(TAG, "====mState: " + state + msg);
        Log.e(TAG, "========================================");
    }

}
