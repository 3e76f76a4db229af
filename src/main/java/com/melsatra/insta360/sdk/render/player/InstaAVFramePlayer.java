/*
 * Adapts INSPreviewer into a media-player object for a renderer. Public calls such as
 * setDataSource, start, pause, resume, seekTo and the surface hooks are wrapped as PlayerTask
 * objects and run in order on a worker thread that initPlayer starts. The worker then blocks in
 * waitForAction until a previewer callback sets the matching action. The callbacks update the
 * shared state and action fields, then post listener notifications to a main-looper Handler. The
 * instance itself is also a Runnable, reposted every 50 ms on that Handler to report position
 * while playing; destroy joins the worker, then releases the previewer and BGM controller.
 */
package com.melsatra.insta360.sdk.render.player;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.melsatra.arplayer.GlTarget;
import com.melsatra.arvpreviewer.INSPreviewer;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.sdk.render.player.bgm.BgmController;
import com.melsatra.insta360.sdk.render.player.bgm.IBGMController;
import com.melsatra.nativeutils.Log;

import java.io.FileDescriptor;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Runnable is implemented for the main-thread progress tick in run(); the worker thread uses its
 * own anonymous Runnable instead.
 */
public class InstaAVFramePlayer implements org.rajawali3d.materials.textures.a, Runnable {

    private static final String TAG = "InstaAVFramePlayer";
    /**
     * 50 ms gives about 20 position reports per second while the state is STARTED.
     */
    private static final int UPDATE_PROGRESS_INTERVAL_MS = 50;
    private PlayerCallback callback;

    /**
     * These listeners are only invoked from Runnables passed to postToMainThread, so they run on
     * the main looper rather than on the previewer's callback thread.
     */
    private org.rajawali3d.materials.textures.a.c errorListener;
    private org.rajawali3d.materials.textures.a.e_2 preparedListener;
    private org.rajawali3d.materials.textures.a.b completionListener;
    private org.rajawali3d.materials.textures.a.h_2 seekListener;
    private org.rajawali3d.materials.textures.a.i_2 stateListener;

    /**
     * Read in onCompletion: when true, start() is queued again, and the start task accepts the
     * PLAYBACKCOMPLETED state.
     */
    private boolean looping = false;
    private Handler handler;
    private float volume = 1f;

    /**
     * Null before initPlayer finishes and after destroy; the queued tasks check it so that work
     * left in the queue does nothing once the previewer is gone.
     */
    INSPreviewer previewer;
    /**
     * Holds exactly one item whose start and end times stay -1; setDataSource fills in fileUrl and
     * hands this same array to the previewer.
     */
    INSPreviewer.MediaItem[] mediaItems;
    /**
     * Refilled by readExtras under the key "originalPts" and returned as-is by getExtra.
     */
    private Bundle extras;

    /**
     * Base for queued work: run() catches any Throwable, so one failing task is logged and the
     * worker loop goes on to the next task.
     */
    public abstract class PlayerTask implements Runnable {

        @Override
        public void run() {
            try {
                execute();
            } catch (Throwable t) {
                Log.e(TAG, "task failed: " + t);
            }
        }

        protected abstract void execute();

    }

    private BgmController bgmPlayer;

    /**
     * Every write in this class goes through setState, which refuses to leave ERROR, so after
     * onError the state stays ERROR for the rest of this instance's life.
     */
    PLAYER_STATE state = PLAYER_STATE.IDLE;
    /**
     * The last outcome the previewer reported; waitForAction polls this field, and CANCELED (set
     * on error) releases any waiter.
     */
    private PlayAction action = PlayAction.UNKNOWN;

    enum PlayAction {
        UNKNOWN,
        PREPARED,
        STARTED,
        PAUSED,
        CANCELED;
    }


    /**
     * The Handler and queue are created before initPlayer because initPlayer posts the progress
     * tick on the Handler and starts a worker that reads the queue.
     */
    public InstaAVFramePlayer(PlayerCallback callback) {
        extras = new Bundle();
        this.callback = callback;
        handler = new Handler(Looper.getMainLooper());
        this.taskQueue = new LinkedList<>();
        mediaItems = new INSPreviewer.MediaItem[1];
        INSPreviewer.MediaItem item = new INSPreviewer.MediaItem();
        item.startTime = -1;
        item.endTime = -1;
        item.align = INSPreviewer.MediaItem.Align.Video;
        mediaItems[0] = item;
        initPlayer();
    }

    @Override
    public void destroy() {
        Log.i(TAG, "destroy");
        // A null previewer means the instance was already destroyed, so a second call does
        // nothing.
        if (previewer != null) {
            if (handler != null) {
                handler.removeCallbacks(this);
            }
            try {
                // Clearing running lets the worker loop exit only once the queue is empty, so join
                // waits for every pending task, including any blocked in waitForAction, before the
                // previewer is stopped.
                running = false;
                thread.join();
                previewer.stop();
                setState(PLAYER_STATE.STOPPED);
                Log.i(TAG, "release step 1");
                // The callback is detached before release, so the previewer is not left holding a
                // reference to this instance.
                previewer.addCallback(null);
                previewer.release();
                previewer = null;
                Log.i(TAG, "release step 2");
                // The BGM controller is released after the previewer that was given its controller
                // through setBGM.
                bgmPlayer.releaseController();
                bgmPlayer = null;
                setState(PLAYER_STATE.IDLE);
                setAction(PlayAction.UNKNOWN);
            } catch (Exception e) {
                Log.e(TAG, "release has error !!!");
            }
        }

    }

    public IBGMController getBGMController() {
        return bgmPlayer;
    }

    /**
     * Asks the previewer only in states where media is loaded; in any other state it logs and
     * returns 0, and the long result is cast to int.
     */
    @Override
    public int getCurrentPosition() {
        if (previewer != null) {
            if (state == PLAYER_STATE.PREPARED || state == PLAYER_STATE.STARTED || state == PLAYER_STATE.PAUSED || state == PLAYER_STATE.PLAYBACKCOMPLETED) {
                return (int) previewer.getCurrentPosition();
            } else {
                logError(" can't get current position");
                return 0;
            }
        }
        return 0;
    }

    @Override
    public long getDuration() {
        if (previewer != null) {
            // Same state gate as getCurrentPosition; the previewer's duration is cast to int
            // before being widened back to the long return type.
            if (state == PLAYER_STATE.PREPARED || state == PLAYER_STATE.STARTED || state == PLAYER_STATE.PAUSED || state == PLAYER_STATE.PLAYBACKCOMPLETED) {
                return (int) previewer.getDuration();
            } else {
                logError(" can't get duration");
                return 0;
            }
        }
        return 0;
    }

    @Override
    public Bundle getExtra() {
        return extras;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    /**
     * Called from the constructor; if a previewer already exists it is stopped and released first,
     * and the progress tick is scheduled before anything else.
     */
    @Override
    public void initPlayer() {
        Log.i(TAG, "initPlayer");
        handler.postDelayed(this, UPDATE_PROGRESS_INTERVAL_MS);
        if (previewer != null) {
            previewer.stop();
            previewer.release();
            previewer = null;
        }
        Log.i(TAG, "init step 1");

        previewer = new INSPreviewer();
        previewer.init();

        Log.i(TAG, "init step 2");

        bgmPlayer = new BgmController();
        bgmPlayer.initController();
        // The BGM controller is attached before callbacks are registered and before any media
        // items are set.
        previewer.setBGM(bgmPlayer.getController());

        // Each callback updates state before action, because setting the action is what wakes the
        // worker in waitForAction, and the woken task then checks state.
        previewer.addCallback(new INSPreviewer.Callback() {

            @Override
            public void onPrepared() {
                Log.i(TAG, "onPrepared");
                setState(PLAYER_STATE.PREPARED);
                setAction(PlayAction.PREPARED);
                if (getCallback() != null) {
                    // The PlayerCallback is called directly on the previewer's callback thread,
                    // while preparedListener is deferred to the main thread.
                    getCallback().onPlayerPrepareOK();
                }
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (preparedListener != null) {
                            preparedListener.onPrepared(InstaAVFramePlayer.this);
                        }
                    }
                });
            }

            @Override
            public void onSeekComplete(long pts) {
                Log.i(TAG, "onSeekComplete:" + pts);
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (seekListener != null) {
                            seekListener.a(InstaAVFramePlayer.this);
                        }
                    }
                });
            }

            @Override
            public void onSeekIgnored(long targetPts) {
            }

            @Override
            public void onPlaying() {
                Log.i(TAG, "onPlaying");
                // Both start() and resume() wait for STARTED, so this callback releases either
                // one.
                setState(PLAYER_STATE.STARTED);
                setAction(PlayAction.STARTED);
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (stateListener != null) {
                            stateListener.onPlaying();
                        }
                    }
                });
            }

            @Override
            public void onPaused() {
                Log.i(TAG, "onPaused");
                setState(PLAYER_STATE.PAUSED);
                setAction(PlayAction.PAUSED);
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The position is reported before onPaused so the listener sees the paused
                        // position; the getters already see state PAUSED.
                        if (stateListener != null) {
                            long duration = getDuration();
                            stateListener.onPositionChanged(getCurrentPosition(), duration);
                            stateListener.onPaused();
                        }
                    }
                });
            }

            @Override
            public void onCompletion() {
                Log.i(TAG, "onCompletion");
                // Action is left unchanged here. For example, after STARTED then completion with
                // looping on, the queued start task finds PLAYBACKCOMPLETED, calls
                // previewer.start, and waitForAction(STARTED) returns at once because action is
                // still STARTED.
                setState(PLAYER_STATE.PLAYBACKCOMPLETED);
                if (looping) {
                    start();
                }
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (stateListener != null) {
                            stateListener.onPositionChanged(getCurrentPosition(), getDuration());
                        }
                        if (completionListener != null) {
                            completionListener.a(InstaAVFramePlayer.this);
                        }
                    }
                });
            }

            @Override
            public void onError(final int error) {
                // The single error code is passed as both the what and the extra value to the
                // callback and to the error listener.
                Log.i(TAG, "onError(what, extra)=(" + error + "," + error + ")");
                setState(PLAYER_STATE.ERROR);
                // CANCELED ends any waitForAction loop on the worker, whatever action it was
                // waiting for.
                setAction(PlayAction.CANCELED);
                if (getCallback() != null) {
                    getCallback().onPlayerError(error, error);
                }
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errorListener != null) {
                            errorListener.a(InstaAVFramePlayer.this, error, error);
                        }
                    }
                });
            }

            @Override
            public void onNewItem(int i) {
                Log.i(TAG, "onNewItem:" + i);
            }

        });

        Log.i(TAG, "init step 3");

        // Set before the thread starts so the loop condition is true on its first check.
        running = true;
        // Worker thread: keeps draining queued tasks until stopped and the queue is empty
        this.thread = new Thread(new Runnable() {
            public void run() {
                // processTasks returns as soon as the queue is empty, and this loop calls it again
                // immediately, without sleeping.
                while (running || !taskQueue.isEmpty()) {
                    processTasks();
                }
            }
        });
        this.thread.start();
        // setDataSource's task calls prepare only from INITIALIZED.
        setState(PLAYER_STATE.INITIALIZED);
    }

    @Override
    public boolean isCompleteState() {
        return state == PLAYER_STATE.PLAYBACKCOMPLETED;
    }

    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;
        if (previewer != null) {
            // Only STARTED yields true; PAUSED and PLAYBACKCOMPLETED fall through to false.
            if (state == PLAYER_STATE.STARTED || state == PLAYER_STATE.PAUSED || state == PLAYER_STATE.PLAYBACKCOMPLETED) {
                if (state == PLAYER_STATE.STARTED) {
                    return true;
                }
            }
        }
        return isPlaying;
    }

    Surface surface;
    GlTarget glTarget;

    @Override
    public void onCreateGLTarget(final GlTarget glTarget) {
        // The queued task reads the field, not the parameter, so if onReleaseGLTarget runs first,
        // the task passes null to the previewer.
        this.glTarget = glTarget;
        enqueue(new PlayerTask() {
            @Override
            protected void execute() {
                if (previewer != null) {
                    Log.i(TAG, "onCreateGLTarget:" + InstaAVFramePlayer.this.glTarget);
                    previewer.setGlTarget(InstaAVFramePlayer.this.glTarget);
                }
            }
        });
    }

    @Override
    public void onCreateSecSurface(Surface surface) {
    }

    @Override
    public void onCreateSurface(final Surface surface) {
        // As with the GL target, the task reads the field when it runs, so a later
        // onReleaseSurface makes it apply null.
        this.surface = surface;
        enqueue(new PlayerTask() {
            @Override
            protected void execute() {
                Log.i(TAG, "onCreateSurface:" + InstaAVFramePlayer.this.surface);
                if (previewer != null) {
                    previewer.setSurface(InstaAVFramePlayer.this.surface);
                }
            }
        });
    }

    @Override
    public void onReleaseGLTarget(GlTarget surface) {
        glTarget = null;
        enqueue(new PlayerTask() {
            @Override
            protected void execute() {
                if (previewer != null) {
                    Log.i(TAG, "onReleaseGLTarget");
                    previewer.setGlTarget(null);
                }
            }
        });
    }

    @Override
    public void onReleaseSecSurface(Surface surface) {
    }

    @Override
    public void onReleaseSurface(Surface surface) {
        this.surface = null;
        enqueue(new PlayerTask() {
            @Override
            protected void execute() {
                Log.i(TAG, "onReleaseSurface");
                if (previewer != null) {
                    previewer.setSurface(null);
                }
            }
        });
    }

    @Override
    public void pause() {

        // The state is checked when the task runs, not when pause is called. A start queued just
        // before succeeds, waits for STARTED, and so lets this pause proceed.
        enqueue(new PlayerTask() {
            @Override
            protected void execute() {
                if (previewer != null) {
                    if (state == PLAYER_STATE.STARTED) {
                        Log.i(TAG, "pause");
                        previewer.pause();
                        waitForAction(PlayAction.PAUSED);
                    } else {
                        logError(" can't to pause!!");
                    }
                }
            }
        });
    }

    @Override
    public boolean readExtras() {
        // Runs synchronously on the caller's thread. For example, a rawPts of 33 is stored as
        // 33000 under "originalPts".
        if (previewer != null) {
            if (state == PLAYER_STATE.PREPARED || state == PLAYER_STATE.PAUSED || state == PLAYER_STATE.PLAYBACKCOMPLETED || state == PLAYER_STATE.STARTED) {
                INSPreviewer.FrameInfo frameInfo = new INSPreviewer.FrameInfo();
                previewer.getFrameInfo(frameInfo);
                extras.putLong("originalPts", frameInfo.rawPts * 1000L);
                return true;
            }
        }
        return false;
    }

    @Override
    public void resume() {
        // Accepts the same states as start() but calls previewer.resume, then waits for STARTED or
        // CANCELED.
        enqueue(new PlayerTask() {
            @Override
            protected void execute() {
                if (previewer != null) {
                    if (state == PLAYER_STATE.PREPARED || state == PLAYER_STATE.PAUSED || state == PLAYER_STATE.PLAYBACKCOMPLETED) {
                        Log.i(TAG, "resume");
                        previewer.resume();
                        waitForAction(PlayAction.STARTED);
                    } else {
                        logError(" can't to resume!!");
                    }
                }
            }
        });
    }

    @Override
    public void run() {
        // Runs on the main looper; the position is reported only when isPlaying is true, that is
        // in STARTED.
        if (stateListener != null) {
            if (isPlaying()) {
                stateListener.onPositionChanged(getCurrentPosition(), getDuration());
            }
        }
        // Reposts itself every time, so the tick continues until destroy removes it from the
        // Handler.
        handler.postDelayed(this, UPDATE_PROGRESS_INTERVAL_MS);
    }

    @Override
    public void seekTo(final int position) {
        // Does not wait; completion reaches the seek listener through onSeekComplete.
        enqueue(new PlayerTask() {
            @Override
            protected void execute() {
                if (previewer != null) {
                    if (state == PLAYER_STATE.PREPARED || state == PLAYER_STATE.STARTED || state == PLAYER_STATE.PAUSED || state == PLAYER_STATE.PLAYBACKCOMPLETED) {
                        Log.i(TAG, "seekTo:" + position);
                        previewer.seekTo(position);
                    } else {
                        logError(" can't seekto position!!");
                    }
                }
            }
        });
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IllegalAccessException {
        Log.i(TAG, "setDataSource :" + uri.toString());
        // Only the String overload of setDataSource is accepted; the URI and FileDescriptor forms
        // always throw.
        throw new IllegalAccessException("INSPreviewer can't support uri!!!");
    }

    public void setDataSource(FileDescriptor fileDescriptor) throws IllegalAccessException {
        Log.i(TAG, "setDataSource :" + fileDescriptor.toString());
        throw new IllegalAccessException("INSPreviewer can't support FileDescriptor!!!");
    }

    @Override
    public void setDataSource(FileDescriptor fileDescriptor, long arg1, long arg2) throws IllegalAccessException {
        Log.i(TAG, "setDataSource :" + fileDescriptor.toString());
        throw new IllegalAccessException("INSPreviewer can't support FileDescriptor!!!");
    }

    @Override
    public void setDataSource(final String path) {
        // The path is written to the item immediately on the caller's thread; the previewer
        // receives it only when the queued task runs.
        for (INSPreviewer.MediaItem item : mediaItems) {
            item.fileUrl = path;
            Log.i(TAG, "setDataSource url:" + path + " range:" + item.startTime + "," + item.endTime);
        }
        enqueue(new PlayerTask() {
            @Override
            protected void execute() {
                Log.i(TAG, "setMediaItems");
                previewer.setMediaItems(mediaItems);
                previewer.setEnableHwaccel(true);
                // A repeated call after preparation still re-sends the media items, but it logs
                // instead of preparing again.
                if (state == PLAYER_STATE.INITIALIZED) {
                    Log.i(TAG, "prepare");
                    previewer.prepare();
                    waitForAction(PlayAction.PREPARED);
                } else {
                    logError(" can't to prepare!!");
                }
            }
        });
    }

    @Override
    public void setLooping(boolean looping) {
        Insta360Log.i(TAG, "setLooping:" + looping);
        this.looping = looping;
    }

    @Override
    public void setOnBufferingUpdateListener(org.rajawali3d.materials.textures.a.a_2 bufferingListener) {
    }

    @Override
    public void setOnCompletionListener(org.rajawali3d.materials.textures.a.b completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void setOnErrorListener(org.rajawali3d.materials.textures.a.c errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setOnInfoListener(org.rajawali3d.materials.textures.a.d_2 infoListener) {
    }

    @Override
    public void setOnPreparedListener(org.rajawali3d.materials.textures.a.e_2 preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override
    public void setOnRendererFpsReportListener(org.rajawali3d.materials.textures.a.f_2 fpsListener) {
    }

    @Override
    public void setOnRenderingFpsUpdateListener(org.rajawali3d.materials.textures.a.g_2 fpsListener) {
    }

    @Override
    public void setOnSeekCompleteListener(org.rajawali3d.materials.textures.a.h_2 seekListener) {
        this.seekListener = seekListener;
    }

    @Override
    public void setOnStateChangedListener(org.rajawali3d.materials.textures.a.i_2 stateChangedListener) {
        this.stateListener = stateChangedListener;
    }

    public void setPlaybackSpeed(double speed) {
        if (previewer != null) {
            if (state == PLAYER_STATE.PREPARED || state == PLAYER_STATE.STARTED || state == PLAYER_STATE.PAUSED || state == PLAYER_STATE.PLAYBACKCOMPLETED) {
                // Applied directly on the caller's thread rather than through the task queue.
                previewer.setPlaybackSpeed(speed);
            } else {
                logError(" can't set playback speed:" + speed);
            }
        }
    }

    @Override
    public void setVolume(float volume) {
        // Only stored, for getVolume to return.
        this.volume = volume;
    }

    @Override
    public void start() {
        enqueue(new PlayerTask() {
            @Override
            protected void execute() {
                if (previewer != null) {
                    if (state == PLAYER_STATE.PREPARED || state == PLAYER_STATE.PAUSED || state == PLAYER_STATE.PLAYBACKCOMPLETED) {
                        Log.i(TAG, "start");
                        previewer.start();
                        waitForAction(PlayAction.STARTED);
                    } else {
                        logError(" can't to start");
                    }
                }
            }
        });
    }

    @Override
    public void stop() {
        Log.i(TAG, "stop");
        // The seek is queued before the pause, so it runs first. The pause acts only if the state
        // is STARTED when its task runs, and state is never set to STOPPED here.
        seekTo(0);
        pause();
        // onStopped is posted at once, without waiting for the queued seek and pause to run.
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onStopped();
                }
            }
        });
    }

    // Blocks until the previewer reports the expected action or the action is canceled
    final boolean waitForAction(PlayAction action) {

        // Polls every 10 ms. It returns true only when the expected action arrived; CANCELED or an
        // interrupt returns false, for example when an error occurs while it waits for PAUSED.
        try {
            while (true) {
                if (this.action == action || this.action == PlayAction.CANCELED) {
                    break;
                }
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return (this.action == action);
    }

    private Thread thread;

    /**
     * A FIFO queue guarded by its own monitor in both enqueue and processTasks; tasks run in the
     * order they were offered.
     */
    private final Queue<PlayerTask> taskQueue;

    /**
     * The current state goes into each message, so a rejected call shows the state that blocked
     * it.
     */
    private void logError(String message) {
        Log.e(TAG, "========================================");
        Log.e(TAG, "====mState: " + state + message);
        Log.e(TAG, "========================================");
    }

    @Override
    public boolean useDualStream() {
        return false;
    }

    @Override
    public boolean useGLTarget() {
        return true;
    }

    @Override
    public String getGyro() {
        return null;
    }

    private void postToMainThread(Runnable task) {
        handler.post(task);
    }

    private void setAction(PlayAction action) {
        this.action = action;
    }


    public PlayerCallback getCallback() {
        return callback;
    }

    private void setState(PLAYER_STATE state) {
        // Once in ERROR, any other target, including the IDLE set by destroy, is only logged.
        if (this.state != PLAYER_STATE.ERROR) {
            this.state = state;
            Log.i(TAG, "mState: " + this.state);
        } else {
            logError(" can't set player state to " + state);
        }
    }

    /**
     * Written by initPlayer and destroy on the caller's thread and read by the worker loop.
     */
    private boolean running;

    protected boolean enqueue(PlayerTask task) {
        synchronized (this.taskQueue) {
            // LinkedList.offer always returns true, so every task is accepted.
            return this.taskQueue.offer(task);
        }
    }

    protected void processTasks() {
        while (true) {
            PlayerTask task;
            synchronized (this.taskQueue) {
                // The task is taken under the lock but run outside it, so other threads can keep
                // enqueuing while a task waits in waitForAction.
                task = this.taskQueue.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }

    /**
     * All four setOption overloads accept any key and ignore the value.
     */
    public void setOption(String key, long value) {
    }

    public void setOption(String key, int value) {
    }

    public void setOption(String key, boolean value) {
    }

    public void setOption(String key, double value) {
    }

}
