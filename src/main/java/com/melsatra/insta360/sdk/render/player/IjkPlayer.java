/*
 * Wraps an ijkplayer IjkMediaPlayer behind the player interface it implements, and keeps its own
 * playback state in playerState so that every control call checks that state before it reaches the
 * native player. The constructor creates the native player and starts a 50 ms progress loop on a
 * main-looper Handler. While the player is playing, run() re-posts itself and pushes the position
 * to the state listener. Native callbacks for prepare, error, completion, seek, info and buffering
 * update the state and pass the event on to the PlayerCallback and to the listeners registered
 * through the setOn... methods. The expected order of calls is: construct, set a data source
 * (which also starts async preparation), wait for prepared, then start, pause, seekTo or stop, and
 * finally destroy.
 */
package com.melsatra.insta360.sdk.render.player;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.melsatra.arplayer.GlTarget;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.sdk.render.player.bgm.IBGMController;

import java.io.FileDescriptor;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Implements Runnable so that the instance itself can be posted as the periodic progress task.
 * destroy cancels that task with removeCallbacks(this).
 */
class IjkPlayer implements Runnable, org.rajawali3d.materials.textures.a {

    /**
     * Created on the main looper. Notifications sent through postToHandler and every progress tick
     * from run() execute on that thread.
     */
    private Handler handler;
    /**
     * Called from onCompletion only when looping is off, after the state listener has received a
     * final position equal to the duration.
     */
    private org.rajawali3d.materials.textures.a.b completionListener;

    /**
     * Receives init, prepare-OK, error and destroy events. Each setDataSource overload calls
     * getContext() on it without a null check, so it must be non-null before a source is set.
     */
    private PlayerCallback callback;
    /**
     * 监听器们
     */
    private org.rajawali3d.materials.textures.a.c errorListener;

    /**
     * Notified in onPrepared before the stored volume is applied to the native player.
     */
    private org.rajawali3d.materials.textures.a.e_2 preparedListener;

    private org.rajawali3d.materials.textures.a.h_2 seekCompleteListener;

    /**
     * Receives buffering percentages exactly as the native player reports them.
     */
    private org.rajawali3d.materials.textures.a.a_2 bufferingListener;

    /**
     * Forwarded info events never mark the event as consumed, because onInfo always returns false.
     */
    private org.rajawali3d.materials.textures.a.d_2 infoListener;

    /**
     * Gets onPlaying, onPaused and onStopped through the main Handler, and onPositionChanged from
     * run() and onCompletion. Every call site checks it for null, so it may stay unset.
     */
    private org.rajawali3d.materials.textures.a.i_2 stateListener;

    /**
     * Read only in onCompletion. When it is true, playback restarts from the completion callback
     * and no completion is reported. No native looping flag is set.
     */
    private boolean looping = false;

    /**
     * Applied to both channels. It is reapplied in onPrepared, so a value set through setVolume at
     * any earlier time ends up on the prepared player. getVolume returns this field, not a value
     * read back from the native player.
     */
    private float volume = 1.0F;

    /**
     * Set to null by destroy. Most public methods do nothing while it is null.
     */
    private IjkMediaPlayer mediaPlayer;

    /**
     * getExtra returns this same instance. Nothing in this class writes to it.
     */
    private Bundle extra = new Bundle();

    /**
     * State mirror kept by this class. start, pause, resume, seekTo, stop, setDataSource and the
     * position getters consult it, and the native callbacks move it to PREPARED, PLAYBACKCOMPLETED
     * or ERROR.
     */
    private PLAYER_STATE playerState = PLAYER_STATE.IDLE;

    /**
     * The handler is created before initPlayer runs, because initPlayer immediately posts the
     * progress task to it.
     */
    public IjkPlayer(PlayerCallback callback) {
        this.callback = callback;
        this.handler = new Handler(Looper.getMainLooper());
        initPlayer();
    }

    @Override
    public void destroy() {
        Insta360Log.i("InstaIJKPlayer", "destroy");
        // Cancels the pending progress tick first so that no further ticks are scheduled. It then
        // stops the player, clears every native listener, releases and nulls the player, and
        // reports onPlayerDestroy.
        if (mediaPlayer != null) {
            if (handler != null) {
                handler.removeCallbacks(this);
            }
            try {
                mediaPlayer.stop();
                playerState = PLAYER_STATE.STOPPED;
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.setOnErrorListener(null);
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.setOnSeekCompleteListener(null);
                mediaPlayer.setOnInfoListener(null);
                mediaPlayer.setOnBufferingUpdateListener(null);
                mediaPlayer.release();
                playerState = PLAYER_STATE.IDLE;
                mediaPlayer = null;
                if (callback != null) {
                    callback.onPlayerDestroy(IjkPlayer.this);
                }
            } catch (Exception e) {
                Log.e("error", "IJKPlayer release has error !!!");
            }
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    if (stateListener != null) {
                        stateListener.onStopped();
                    }
                }
            });
        }
    }

    @Override
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            // Queries the native player only in STARTED, PAUSED or PLAYBACKCOMPLETED. In
            // INITIALIZED, PREPARING and PREPARED, and after destroy, it reports 0.
            if (playerState == PLAYER_STATE.STARTED
                    || playerState == PLAYER_STATE.PAUSED
                    || playerState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                return (int) mediaPlayer.getCurrentPosition();
            }
            return 0;
        } else {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        if (mediaPlayer != null) {
            // Uses the same state gate as getCurrentPosition. For example, a 10 s clip that is
            // prepared but not yet started reports 0 until start() moves the state to STARTED.
            if (playerState == PLAYER_STATE.STARTED
                    || playerState == PLAYER_STATE.PAUSED
                    || playerState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                return (int) mediaPlayer.getDuration();
            }
            return 0;
        } else {
            return 0;
        }
    }

    @Override
    public Bundle getExtra() {
        return extra;
    }

    @Override
    public float getVolume() {
        Insta360Log.i("InstaIJKPlayer", "getVolume");
        Insta360Log.i("AudioManager", "getVolume:" + volume);
        return volume;
    }

    @Override
    public void initPlayer() {
        // Schedules the first progress tick 50 ms out. run() keeps re-posting itself after that.
        handler.postDelayed(this, 50);
        // An existing player is torn down first. The owner therefore gets onPlayerDestroy for the
        // old player before onPlayerInit for the new one.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                playerState = PLAYER_STATE.STOPPED;
                mediaPlayer.release();
                mediaPlayer = null;
                if (callback != null) {
                    callback.onPlayerDestroy(IjkPlayer.this);
                }
            } catch (Exception e) {
                Insta360Log.e("error", "IJKPlayer release has error !!!");
            }
        }

        mediaPlayer = new IjkMediaPlayer();
        // INITIALIZED is one of the two states in which setDataSource will call prepareAsync.
        playerState = PLAYER_STATE.INITIALIZED;
        if (callback != null) {
            callback.onPlayerInit(IjkPlayer.this);
        }
        // Options are set before any data source. mediacodec=1 asks ijkplayer for hardware
        // decoding, and start-on-prepared=0 keeps the player idle after preparation, so start() is
        // required to begin playback.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "mediacodec", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);

        mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Insta360Log.i("InstaIJKPlayer", "(what, extra)=(" + what + "," + extra + ")");
                // ERROR is also accepted by setDataSource, so a new source can be prepared on the
                // same player after a failure.
                playerState = PLAYER_STATE.ERROR;
                if (callback != null) {
                    callback.onPlayerError(what, extra);
                }

                if (errorListener != null) {
                    errorListener.a(IjkPlayer.this, what, extra);
                }
                // Handled, so no onCompletion follows to overwrite the ERROR state.
                return true;
            }
        });
        mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                Insta360Log.i("InstaIJKPlayer", "onCompletion:" + isPlaying());
                // PLAYBACKCOMPLETED is set before start() because start only runs from PREPARED,
                // PAUSED or PLAYBACKCOMPLETED. start then sets STARTED and posts onPlaying.
                playerState = PLAYER_STATE.PLAYBACKCOMPLETED;
                if (looping) {
                    start();
                    playerState = PLAYER_STATE.STARTED;
                } else {
                    if (stateListener != null) {
                        // Reports a final position equal to the duration, e.g. (12000, 12000) for
                        // a 12 s clip. The polling loop stops reporting once isPlaying turns
                        // false, so it would not send this value itself. getDuration works here
                        // because the state is already PLAYBACKCOMPLETED.
                        stateListener.onPositionChanged(getDuration(), getDuration());
                    }
                    if (completionListener != null) {
                        completionListener.a(IjkPlayer.this);
                    }
                }
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                Insta360Log.i("InstaIJKPlayer", "onSeekComplete:" + isPlaying());
                if (seekCompleteListener != null) seekCompleteListener.a(IjkPlayer.this);
            }
        });
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                Insta360Log.i("InstaIJKPlayer", "setOnPreparedListener:" + isPlaying());
                // Moving to PREPARED enables start, resume and seekTo. The position getters still
                // report 0 until playback starts.
                playerState = PLAYER_STATE.PREPARED;
                if (callback != null) {
                    callback.onPlayerPrepareOK();
                }

                if (preparedListener != null) {
                    preparedListener.onPrepared(IjkPlayer.this);
                }
                // Applies the stored volume once preparation finishes, after both prepare
                // notifications have run.
                mediaPlayer.setVolume(volume, volume);
            }
        });
        mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (infoListener != null) {
                    infoListener.a(IjkPlayer.this, what, extra);
                }
                // Returning false tells the native player that this callback did not handle the
                // info event.
                return false;
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                if (bufferingListener != null) {
                    bufferingListener.a(IjkPlayer.this, percent);
                }
            }
        });
    }

    @Override
    public boolean isCompleteState() {
        // Stays true after completion until start or resume moves the state to STARTED. With
        // looping on, it is true only briefly inside onCompletion.
        return playerState == PLAYER_STATE.PLAYBACKCOMPLETED;
    }

    @Override
    public boolean isPlaying() {
        // Asks the native player directly rather than checking playerState, so it can differ from
        // the tracked state.
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    @Override
    public void onCreateGLTarget(GlTarget glTarget) {
        // 暂不支持
    }

    @Override
    public void onCreateSecSurface(Surface second) {
        // 暂不支持
    }

    @Override
    public void onCreateSurface(Surface first) {
        Log.i("InstaIJKPlayer", "onCreateSurface :" + first);
        // Video frames are rendered to this Surface. onReleaseSurface detaches it by passing null.
        mediaPlayer.setSurface(first);
    }

    @Override
    public void onReleaseGLTarget(GlTarget glTarget) {
        // 暂不支持
    }

    @Override
    public void onReleaseSecSurface(Surface second) {
        // 暂不支持
    }

    @Override
    public void onReleaseSurface(Surface first) {
        Log.i("InstaIJKPlayer", "onReleaseSurface :" + first);
        mediaPlayer.setSurface(null);
    }

    @Override
    public void pause() {
        Insta360Log.i("InstaIJKPlayer", "pause");
        if (mediaPlayer != null) {
            // Only STARTED can be paused. A call in PAUSED or any other state logs a state error
            // and posts nothing.
            if (playerState == PLAYER_STATE.STARTED) {
                mediaPlayer.pause();
                playerState = PLAYER_STATE.PAUSED;
                postToHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (stateListener != null) {
                            stateListener.onPaused();
                        }
                    }
                });
            } else {
                logStateError(" can't to pause!!");
            }
        }
    }

    @Override
    public boolean readExtras() {
        return false;
    }

    @Override
    public void resume() {
        Insta360Log.i("InstaIJKPlayer", "resume");
        if (mediaPlayer != null) {
            // Accepts the same states as start(). Unlike start, any other state returns silently
            // without logging.
            if (playerState == PLAYER_STATE.PREPARED
                    || playerState == PLAYER_STATE.PAUSED
                    || playerState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                mediaPlayer.start();
                playerState = PLAYER_STATE.STARTED;
            } else {
                return;
            }
            // onPlaying is posted only when the state check above started playback.
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    if (stateListener != null) {
                        stateListener.onPlaying();
                    }
                }
            });
        }
    }

    // 每50毫秒向状态监听器报告播放进度
    @Override
    public void run() {
        // Position updates are skipped while the player is not playing, but the loop keeps
        // re-posting itself until destroy removes it.
        if (stateListener != null && isPlaying()) {
            stateListener.onPositionChanged(getCurrentPosition(), getDuration());
        }
        handler.postDelayed(this, 50);
    }

    @Override
    public void seekTo(int msec) {
        Insta360Log.i("InstaIJKPlayer", "seekTo :" + msec);
        if (mediaPlayer != null) {
            // PREPARED is allowed here but not in getCurrentPosition. A seek before start is
            // therefore applied, yet the position reads 0 until start. Seek completion arrives
            // asynchronously through onSeekComplete.
            if (playerState == PLAYER_STATE.PREPARED
                    || playerState == PLAYER_STATE.STARTED
                    || playerState == PLAYER_STATE.PAUSED
                    || playerState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                Insta360Log.i("InstaIJKPlayer", "onPositionChanged seekTo" + msec);
                mediaPlayer.seekTo(msec);
                Insta360Log.i("InstaIJKPlayer", "onPositionChanged getCurrentPosition" + mediaPlayer.getCurrentPosition());
            } else {
                // Seeking in INITIALIZED logs a single line instead of the error banner that
                // logStateError prints.
                if (playerState == PLAYER_STATE.INITIALIZED) {
                    Insta360Log.i("error", "mState:" + playerState + " can't seekto position!!");
                } else {
                    logStateError(" can't seekto position!!");
                }
            }
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        Insta360Log.i("InstaIJKPlayer", "setDataSource :" + uri.toString());
        // Each overload follows the same sequence: enable screen-on, select the music stream, log
        // the current and maximum system music volume, set the source, then start async
        // preparation. onPrepared later moves the state to PREPARED.
        if (mediaPlayer != null) {
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AudioManager am = (AudioManager) callback.getContext().getSystemService(Context.AUDIO_SERVICE);
            int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            Insta360Log.i("AudioManager", "current:" + current + " max:" + max);
            mediaPlayer.setDataSource(context, uri);
            // In any state other than INITIALIZED or ERROR, the source is handed to the player but
            // preparation is not started.
            if (playerState == PLAYER_STATE.INITIALIZED
                    || playerState == PLAYER_STATE.ERROR) {
                mediaPlayer.prepareAsync();
                playerState = PLAYER_STATE.PREPARING;
            } else {
                logStateError(" can't to prepareAsync!!");
            }
        }
    }

    public void setDataSource(FileDescriptor fd) {
        Insta360Log.i("InstaIJKPlayer", "setDataSource :" + fd.toString());
        if (mediaPlayer != null) {
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AudioManager am = (AudioManager) callback.getContext().getSystemService(Context.AUDIO_SERVICE);
            int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            Insta360Log.i("AudioManager", "current:" + current + " max:" + max);
            mediaPlayer.setDataSource(fd);
            if (playerState == PLAYER_STATE.INITIALIZED
                    || playerState == PLAYER_STATE.ERROR) {
                mediaPlayer.prepareAsync();
                playerState = PLAYER_STATE.PREPARING;
            } else {
                logStateError(" can't to prepareAsync!!");
            }
        }
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) {
        Insta360Log.i("InstaIJKPlayer", "setDataSource :" + fd.toString());

        if (mediaPlayer != null) {
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AudioManager am = (AudioManager) callback.getContext().getSystemService(Context.AUDIO_SERVICE);
            int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            Insta360Log.i("AudioManager", "current:" + current + " max:" + max);
            mediaPlayer.setDataSource(fd);
            if (playerState == PLAYER_STATE.INITIALIZED
                    || playerState == PLAYER_STATE.ERROR) {
                mediaPlayer.prepareAsync();
                playerState = PLAYER_STATE.PREPARING;
            } else {
                logStateError(" can't to prepareAsync!!");
            }
        }
    }

    @Override
    public void setDataSource(String path) {
        Insta360Log.i("InstaIJKPlayer", "setDataSource :" + path);
        if (mediaPlayer != null) {
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AudioManager am = (AudioManager) callback.getContext().getSystemService(Context.AUDIO_SERVICE);
            int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            Insta360Log.i("AudioManager", "current:" + current + " max:" + max);
            mediaPlayer.setDataSource(path);

            if (playerState == PLAYER_STATE.INITIALIZED
                    || playerState == PLAYER_STATE.ERROR) {
                mediaPlayer.prepareAsync();
                playerState = PLAYER_STATE.PREPARING;
            } else {
                logStateError(" can't to prepareAsync!!");
            }
        }
    }

    @Override
    public void setLooping(boolean looping) {
        Insta360Log.i("InstaIJKPlayer", "setLooping:" + looping);
        // Takes effect at the next completion, because it is read only inside onCompletion.
        this.looping = looping;
    }

    @Override
    public void setOnBufferingUpdateListener(org.rajawali3d.materials.textures.a.a_2 bufferingListener) {
        this.bufferingListener = bufferingListener;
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
        this.infoListener = infoListener;
    }

    @Override
    public void setOnPreparedListener(org.rajawali3d.materials.textures.a.e_2 preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override
    public void setOnRendererFpsReportListener(org.rajawali3d.materials.textures.a.f_2 fpsReportListener) {
        // 暂不支持
        Insta360Log.e("InstaIJKPlayer", "this player does not implement this interface!!");
    }

    @Override
    public void setOnRenderingFpsUpdateListener(org.rajawali3d.materials.textures.a.g_2 fpsUpdateListener) {
        Insta360Log.e("InstaIJKPlayer", "this player does not implement this interface!!");
    }

    @Override
    public void setOnSeekCompleteListener(org.rajawali3d.materials.textures.a.h_2 seekCompleteListener) {
        this.seekCompleteListener = seekCompleteListener;
    }

    @Override
    public void setOnStateChangedListener(org.rajawali3d.materials.textures.a.i_2 listener) {
        stateListener = listener;
    }

    public void setOption(String key, double value) {
        // 暂不支持
    }

    public void setOption(String key, int value) {
        // 暂不支持
    }

    public void setOption(String key, long value) {
        // 暂不支持
    }

    public void setOption(String key, boolean value) {
        // 暂不支持
    }

    public void setPlaybackSpeed(double speed) {
        // 暂不支持
    }

    @Override
    public void setVolume(float volume) {
        Insta360Log.i("InstaIJKPlayer", "setVolume");
        Insta360Log.i("AudioManager", "setVolume:" + volume);

        // Stored even when there is no player, and reapplied in onPrepared.
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void start() {
        Insta360Log.i("InstaIJKPlayer", "start");
        if (mediaPlayer != null) {
            // PREPARED, PAUSED and PLAYBACKCOMPLETED can start. Calling start while already
            // STARTED logs a state error and posts no onPlaying.
            if (playerState == PLAYER_STATE.PREPARED
                    || playerState == PLAYER_STATE.PAUSED
                    || playerState == PLAYER_STATE.PLAYBACKCOMPLETED
            ) {
                mediaPlayer.start();
                playerState = PLAYER_STATE.STARTED;
                postToHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (stateListener != null) {
                            stateListener.onPlaying();
                        }
                    }
                });

            } else {
                logStateError(" can't to start!!");
            }
        }
    }

    @Override
    public String getGyro() {
        return null;
    }

    @Override
    public boolean useGLTarget() {
        return false;
    }

    @Override
    public boolean useDualStream() {
        return false;
    }

    public IBGMController getBGMController() {
        return null;
    }

    @Override
    public void stop() {
        Insta360Log.i("InstaIJKPlayer", "stop");
        if (mediaPlayer != null) {
            // seekTo(0) runs before the state check, so it rewinds in every state seekTo accepts
            // and only logs in the others.
            seekTo(0);
            if (playerState == PLAYER_STATE.PREPARED
                    || playerState == PLAYER_STATE.STARTED
                    || playerState == PLAYER_STATE.PAUSED
                    || playerState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                // 暂时置为STARTED，以便pause()生效
                playerState = PLAYER_STATE.STARTED;
                pause();
                playerState = PLAYER_STATE.PAUSED;
            }
            // When it ran, pause() already posted onPaused. The handler runs posts in order, so
            // listeners get onPaused first and then onStopped.
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    if (stateListener != null) {
                        stateListener.onStopped();
                    }
                }
            });
        }
    }

    /**
     * Writes the current playerState and the message between two separator lines at error level.
     */
    private void logStateError(String message) {
        Insta360Log.e("error", "========================================");
        Insta360Log.e("error", "====mState:" + playerState + message);
        Insta360Log.e("error", "========================================");
    }

    /**
     * Every listener notification from play, pause, stop and destroy goes through here. They run
     * on the main looper in posting order, even when the control call came from another thread.
     */
    private void postToHandler(Runnable runnable){
        handler.post(runnable);
    }
}
