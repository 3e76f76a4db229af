/*
 * Wraps a native AR media player behind a state-checked player interface. It keeps its own
 * PLAYER_STATE value and forwards start, pause, seek, prepare and media-info calls only when that
 * state allows them. Construction creates the player with the main looper and starts a 50 ms
 * self-reposting poll that reports position while playing. Player events become state changes,
 * then go to the PlayerCallback and to the listener objects stored by the setOn... methods; start,
 * pause, resume, stop and destroy also post state notices to the main thread. Stop and natural
 * completion rewind and pause rather than stop the player, so it can play again without preparing.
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

import com.melsatra.arplayer.ARPlayer;
import com.melsatra.arplayer.GlTarget;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.sdk.render.player.bgm.IBGMController;

import org.rajawali3d.materials.textures.a;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

/**
 * The class is its own Runnable: run() is the position poll that initPlayer schedules and destroy
 * removes from the handler.
 */
class ARPlayerWrapper implements Runnable, a {

    private static final String TAG_PLAYER = "InstaARPlayer";
    private static final String TAG_ERROR = "error";
    private static final String TAG_MANAGER = "AudioManager";

    private PlayerCallback callback;

    private ARPlayer player;
    /**
     * Read only in the completion handler, so a change takes effect at the next end of playback.
     */
    private boolean looping = false;
    /**
     * Kept even with no player so onPrepared can reapply it; only whether it is above zero reaches
     * the player, see setVolume.
     */
    private float volume = 1.0f;
    private Handler handler;
    /**
     * Every control method checks this before calling into ARPlayer. Through setState, ERROR is
     * sticky; only the direct assignments in initPlayer, destroy and setDataSource move out of it.
     */
    private PLAYER_STATE state = PLAYER_STATE.IDLE;
    /**
     * One Bundle for the wrapper's whole life: readExtras fills it in place and getExtra hands out
     * this same instance.
     */
    private Bundle extra = new Bundle();

    public ARPlayerWrapper(PlayerCallback playerCallback) {
        this.callback = playerCallback;
        // The handler must exist before initPlayer, which posts the poll on it and hands its main
        // looper to the new ARPlayer.
        handler = new Handler(Looper.getMainLooper());
        initPlayer();
    }

    @Override
    public void destroy() {
        Insta360Log.i(TAG_PLAYER, "destroy");
        if (player != null) {
            if (handler != null) {
                handler.removeCallbacks(this);
            }
            try {
                player.stop();
                player.setOnPreparedListener(null);
                player.setOnErrorListener(null);
                player.setOnCompletionListener(null);
                player.setOnSeekCompleteListener(null);
                player.setOnInfoListener(null);
                player.setOnRenderingFpsUpdateListener(null);
                player.setOnBufferingUpdateListener(null);
                player.release();
                state = PLAYER_STATE.IDLE;
                player = null;
                if (getCallback() != null) {
                    getCallback().onPlayerDestroy(this);
                }

            } catch (Exception e) {
                Insta360Log.e(TAG_ERROR, "InstaARPlayer release has error !!!");
            }
            post(new Runnable() {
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
        // Returns 0 when no player exists, for example after destroy; the player's position is
        // narrowed to int.
        return player != null ? (int) player.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        // Returns 0 without a player.
        return player != null ? (int) player.getDuration() : 0;
    }

    @Override
    public Bundle getExtra() {
        return extra;
    }

    @Override
    public String getGyro() {
        // Returns null without a player or when the gyro bytes are not valid UTF-8.
        if (player != null) {
            return decodeUtf8(player.getGyro());
        }
        return null;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public void initPlayer() {
        handler.postDelayed(this, 50);
        if (player != null) {
            try {
                player.stop();
                setState(PLAYER_STATE.STOPPED);
                player.release();
                player = null;
                if (getCallback() != null) {
                    getCallback().onPlayerDestroy(this);
                }
            } catch (Exception e) {
                Insta360Log.e(TAG_ERROR, "InstaARPlayer release has error !!!");
            }
        }
        player = new ARPlayer(null, handler.getLooper());
        player.setOption("output_renderer_fps", true);
        state = PLAYER_STATE.INITIALIZED;
        if (getCallback() != null) {
            getCallback().onPlayerInit(this);
        }
        player.setOnErrorListener(new ARPlayer.OnErrorListener() {
            @Override
            public void onError(ARPlayer player, int what, int extra) {
                Insta360Log.i(TAG_PLAYER, "(what, extra)=(" + what + "," + extra + ")");
                setState(PLAYER_STATE.ERROR);
                if (getCallback() != null) {
                    getCallback().onPlayerError(what, extra);
                }
                if (errorListener != null) {
                    errorListener.a(ARPlayerWrapper.this, what, extra);
                }
            }
        });
        player.setOnCompletionListener(new ARPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(ARPlayer arPlayer) {
                Insta360Log.i(TAG_PLAYER, "onCompletion:" + arPlayer.isPlaying());
                setState(PLAYER_STATE.PLAYBACKCOMPLETED);
                if (looping) {
                    seekTo(0);
                    setState(PLAYER_STATE.STARTED);
                } else {
                    // Without looping, the end of playback rewinds to 0, pauses and stays in
                    // PLAYBACKCOMPLETED (start, resume and seekTo go on from there). The state is
                    // forced to STARTED first because pause() only acts from STARTED.
                    if (player != null) {
                        seekTo(0);
                        setState(PLAYER_STATE.STARTED);
                        pause();
                        setState(PLAYER_STATE.PLAYBACKCOMPLETED);
                    }
                    if (stateListener != null) {
                        // Reports position equal to duration, for example (12000, 12000) for a
                        // duration of 12000, so the listener sees the end even though the player
                        // was just rewound to 0.
                        stateListener.onPositionChanged(getDuration(), getDuration());
                    }
                    if (completionListener != null) {
                        completionListener.a(ARPlayerWrapper.this);
                    }
                }
            }
        });
        player.setOnSeekCompleteListener(new ARPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(ARPlayer arPlayer) {
                // Only forwarded; a seek changes no wrapper state.
                Insta360Log.i(TAG_PLAYER, "onSeekComplete:" + arPlayer.isPlaying());
                if (seekCompleteListener != null) {
                    seekCompleteListener.a(ARPlayerWrapper.this);
                }
            }
        });
        player.setOnPreparedListener(new ARPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(ARPlayer arPlayer) {
                Insta360Log.i(TAG_PLAYER, "setOnPreparedListener:" + arPlayer.isPlaying());
                // PREPARED is the first state in which start, seekTo and readExtras are accepted.
                setState(PLAYER_STATE.PREPARED);
                if (getCallback() != null) {
                    getCallback().onPlayerPrepareOK();
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared(ARPlayerWrapper.this);
                }
                // Reapplies the stored volume's mute setting once the media is prepared.
                setVolume(volume);
            }
        });
        player.setOnInfoListener(new ARPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(ARPlayer arPlayer, int what, int extra) {
                if (infoListener != null) {
                    infoListener.a(ARPlayerWrapper.this, what, extra);
                }
                return false;
            }
        });
        player.setOnBufferingUpdateListener(new ARPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(ARPlayer arPlayer, int i) {
                if (bufferingUpdateListener != null) {
                    bufferingUpdateListener.a(ARPlayerWrapper.this, i);
                }
            }
        });
        player.setOnRenderingFpsUpdateListener(new ARPlayer.OnRenderingFpsUpdateListener() {
            @Override
            public void onRenderingFpsUpdate(ARPlayer arPlayer, int i) {
                if (renderingFpsListener != null) {
                    renderingFpsListener.a(ARPlayerWrapper.this, i);
                }
            }
        });
        player.setOnRendererFpsReportListener(new ARPlayer.OnRendererFpsReportListener() {
            @Override
            public void onRendererFpsReport(ARPlayer arPlayer, double v) {
                if (rendererFpsReportListener != null) {
                    rendererFpsReportListener.a(ARPlayerWrapper.this, v);
                }
            }
        });
    }

    @Override
    public boolean isCompleteState() {
        return state == PLAYER_STATE.PLAYBACKCOMPLETED;
    }

    @Override
    public boolean isPlaying() {
        // True only when the player reports playing and the wrapper is in STARTED, PAUSED or
        // PLAYBACKCOMPLETED; PREPARED, STOPPED, ERROR and earlier states always give false. run()
        // uses this to decide whether to report position.
        return player != null && (state == PLAYER_STATE.STARTED ||
                state == PLAYER_STATE.PAUSED || state == PLAYER_STATE.PLAYBACKCOMPLETED) && player
                .isPlaying();
    }

    @Override
    public void onCreateGLTarget(GlTarget glTarget) {
        Log.i(TAG_PLAYER, "onCreateGLTarget :" + glTarget);
        if (player != null) {
            // The new target replaces any previous one on the current player; nothing happens when
            // there is no player.
            player.setGlTarget(glTarget);
        }
    }

    @Override
    public void onCreateSecSurface(Surface surface) {

    }

    @Override
    public void onCreateSurface(Surface surface) {
        Log.i(TAG_PLAYER, "onCreateSurface :" + surface);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onReleaseGLTarget(GlTarget glTarget) {
        Log.i(TAG_PLAYER, "onReleaseGLTarget :" + glTarget);
        if (player != null) {
            // Detaches by passing null, without comparing against the target that was given.
            player.setGlTarget(null);
        }
    }

    @Override
    public void onReleaseSecSurface(Surface surface) {

    }

    @Override
    public void onReleaseSurface(Surface surface) {
    }

    @Override
    public void pause() {
        if (player != null) {
            if (state == PLAYER_STATE.STARTED) {
                if (player.canPause()) {
                    Insta360Log.i(TAG_PLAYER, "pause");
                    player.pause();
                    setState(PLAYER_STATE.PAUSED);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (stateListener != null) {
                                stateListener.onPaused();
                            }
                        }
                    });
                } else {
                    logError(" can't to pause!!");
                }
            } else {
                logError(" can't to pause!!");
            }
        }
    }

    @Override
    public boolean readExtras() {
        // Fills the shared extra Bundle from the player's media info in any state from PREPARED
        // on, including STOPPED. Returns false without a player, before preparation, or in ERROR.
        boolean res = false;
        if (player != null) {
            if (state == PLAYER_STATE.PREPARED || state == PLAYER_STATE.PAUSED || state == PLAYER_STATE
                    .PLAYBACKCOMPLETED || state == PLAYER_STATE.STARTED || state == PLAYER_STATE.STOPPED) {
                Log.i(TAG_PLAYER, "getExtras");
                res = player.getMediaInfo(extra);
            }
        }
        return res;
    }

    @Override
    public void resume() {
        Insta360Log.i(TAG_PLAYER, "resume");
        if (player != null) {
            if (state == PLAYER_STATE.PREPARED || state == PLAYER_STATE.PAUSED || state == PLAYER_STATE
                    .PLAYBACKCOMPLETED) {
                player.start();
                setState(PLAYER_STATE.STARTED);
            } else {
                return;
            }
            post(new Runnable() {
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
    public void run() {
        if (stateListener != null && isPlaying()) {
            stateListener.onPositionChanged(getCurrentPosition(), getDuration());
        }
        handler.postDelayed(this, 50);
    }

    @Override
    public void seekTo(int pos) {
        Insta360Log.i(TAG_PLAYER, "pre seekTo :" + pos);
        if (player != null) {
            if (state == PLAYER_STATE.PREPARED || state == PLAYER_STATE.STARTED || state == PLAYER_STATE.PAUSED ||
                    state == PLAYER_STATE.PLAYBACKCOMPLETED) {
                if (player.canSeekBackward()) {
                    Insta360Log.i(TAG_PLAYER, "seekTo :" + pos);
                    Insta360Log.i(TAG_PLAYER, "onPositionChanged seekTo" + pos);
                    player.seekTo(pos);
                    Insta360Log.i(TAG_PLAYER, "onPositionChanged getCurrentPosition" + player.getCurrentPosition());
                } else {
                    logError(" can't seekto position!!" + pos);
                }
            } else if (state == PLAYER_STATE.INITIALIZED) {
                Insta360Log.e(TAG_ERROR, "mState:" + state + " can't seekto position!!" + pos);
            } else {
                logError(" can't seekto position!!" + pos);
            }
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        Insta360Log.i(TAG_PLAYER, "setDataSource :" + uri.toString());
        if (player != null) {
            if (getCallback() != null) {
                Context context1 = getCallback().getContext();
                AudioManager audioManager = (AudioManager) context1.getSystemService(Context.AUDIO_SERVICE);
                int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                Insta360Log.i(TAG_MANAGER, "current:" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + " " +
                        "max:" + streamMaxVolume);
            }
            player.setDataSource(context, uri);
            if (state == PLAYER_STATE.INITIALIZED || state == PLAYER_STATE.ERROR) {
                player.prepareAsync();
                state = PLAYER_STATE.PREPARING;
            } else {
                logError(" can't to prepareAsync!!");
            }
        }
    }

    /**
     * Same flow as the Uri overload, with a plain file descriptor.
     */
    public void setDataSource(FileDescriptor fd) {
        Insta360Log.i(TAG_PLAYER, "setDataSource :" + fd.toString());
        if (player != null) {
            if (getCallback() != null) {
                Context context1 = getCallback().getContext();
                AudioManager audioManager = (AudioManager) context1.getSystemService(Context.AUDIO_SERVICE);
                int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                Insta360Log.i(TAG_MANAGER, "current:" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + " " +
                        "max:" + streamMaxVolume);
            }
            player.setDataSource(fd);
            if (state == PLAYER_STATE.INITIALIZED || state == PLAYER_STATE.ERROR) {
                player.prepareAsync();
                state = PLAYER_STATE.PREPARING;
            } else {
                logError(" can't to prepareAsync!!");
            }
        }
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) {
        Insta360Log.i(TAG_PLAYER, "setDataSource :" + fd.toString());
        if (player != null) {
            if (getCallback() != null) {
                Context context1 = getCallback().getContext();
                AudioManager audioManager = (AudioManager) context1.getSystemService(Context.AUDIO_SERVICE);
                int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                Insta360Log.i(TAG_MANAGER, "current:" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + " " +
                        "max:" + streamMaxVolume);
            }
            player.setDataSource(fd, offset, length);
            if (state == PLAYER_STATE.INITIALIZED || state == PLAYER_STATE.ERROR) {
                player.prepareAsync();
                state = PLAYER_STATE.PREPARING;
            } else {
                logError(" can't to prepareAsync!!");
            }
        }
    }

    @Override
    public void setDataSource(String path) {
        Insta360Log.i(TAG_PLAYER, "setDataSource :" + path);
        if (player != null) {
            if (getCallback() != null) {
                Context context1 = getCallback().getContext();
                AudioManager audioManager = (AudioManager) context1.getSystemService(Context.AUDIO_SERVICE);
                int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                Insta360Log.i(TAG_MANAGER, "current:" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + " " +
                        "max:" + streamMaxVolume);
            }
            player.setDataSource(path);
            if (state == PLAYER_STATE.INITIALIZED || state == PLAYER_STATE.ERROR) {
                player.prepareAsync();
                state = PLAYER_STATE.PREPARING;
            } else {
                logError(" can't to prepareAsync!!");
            }
        }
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
    public void setLooping(boolean looping) {
        Insta360Log.i(TAG_PLAYER, "setLooping:" + looping);
        this.looping = looping;
    }

    @Override
    public void setOnBufferingUpdateListener(a_2 bufferingUpdateListener) {
        this.bufferingUpdateListener = bufferingUpdateListener;
    }

    @Override
    public void setOnCompletionListener(b completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void setOnErrorListener(c errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setOnInfoListener(d_2 infoListener) {
        this.infoListener = infoListener;
    }

    @Override
    public void setOnPreparedListener(e_2 preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override
    public void setOnRendererFpsReportListener(f_2 rendererFpsReportListener) {
        this.rendererFpsReportListener = rendererFpsReportListener;
    }

    @Override
    public void setOnRenderingFpsUpdateListener(g_2 renderingFpsListener) {
        this.renderingFpsListener = renderingFpsListener;
    }

    @Override
    public void setOnSeekCompleteListener(h_2 seekCompleteListener) {
        this.seekCompleteListener = seekCompleteListener;
    }

    @Override
    public void setOnStateChangedListener(i_2 stateListener) {
        this.stateListener = stateListener;
    }

    public void setPlaybackSpeed(double speed) {

    }

    @Override
    public void setVolume(float volume) {
        Insta360Log.i(TAG_PLAYER, "setVolume");
        Insta360Log.i(TAG_MANAGER, "setVolume:" + volume);
        this.volume = volume;
        if (player != null) {
            if (volume <= 0) {
                player.setMute(true);
            } else {
                player.setMute(false);
            }
        }
    }

    @Override
    public void start() {
        Insta360Log.i(TAG_PLAYER, "start");
        if (player != null) {
            if (state == PLAYER_STATE.PREPARED || state == PLAYER_STATE.PAUSED ||
                    state == PLAYER_STATE.PLAYBACKCOMPLETED) {
                player.start();
                setState(PLAYER_STATE.STARTED);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (stateListener != null) {
                            stateListener.onPlaying();
                        }
                    }
                });
            } else {
                logError(" can't to start!!");
            }
        }
    }

    @Override
    public void stop() {
        Log.i(TAG_PLAYER, "stop");
        if (player != null) {
            // Same rewind-and-pause sequence as natural completion: the player is not stopped, so
            // it can be started again without preparing. setState(STARTED) exists only to get past
            // pause()'s state check, in the states where pausing is legal.
            seekTo(0);
            if (state == PLAYER_STATE.PREPARED
                    || state == PLAYER_STATE.STARTED
                    || state == PLAYER_STATE.PAUSED
                    || state == PLAYER_STATE.PLAYBACKCOMPLETED) {
                setState(PLAYER_STATE.STARTED);
                pause();
                setState(PLAYER_STATE.PAUSED);
            }
            post(new Runnable() {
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
     * May return null; every use in this class checks for that.
     */
    public PlayerCallback getCallback() {
        return callback;
    }

    public IBGMController getBGMController() {
        return null;
    }

    public void setOption(String name, boolean value) {
        // Options are dropped without notice when there is no player, and they apply only to the
        // current player. A later initPlayer builds a new player with only output_renderer_fps
        // set.
        if (player != null) {
            player.setOption(name, value);
        }
    }

    public void setOption(String name, int value) {
        if (player != null) {
            player.setOption(name, value);
        }
    }

    private void setState(PLAYER_STATE state) {
        // ERROR is sticky. Once it is entered, every other state request is refused and logged, so
        // the completion path's state changes do nothing and start, pause and seekTo stay refused
        // until a direct assignment clears it.
        if (this.state != PLAYER_STATE.ERROR) {
            this.state = state;
        } else {
            logError(" can't set player state to " + state);
        }
    }

    public void setOption(String name, long value) {
        if (player != null) {
            player.setOption(name, value);
        }
    }

    private static String decodeUtf8(ByteBuffer src) {
        // newDecoder reports malformed input instead of replacing it, so bad bytes throw and the
        // method returns null.
        try {
            Charset cs = Charset.forName("UTF-8");
            CharsetDecoder decoder = cs.newDecoder();
            CharBuffer buf = decoder.decode(src);
            ((Buffer) src).flip();
            return buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setOption(String name, double value) {
        if (player != null) {
            player.setOption(name, value);
        }
    }

    private void logError(String msg) {
        // Brackets the message with separator lines and prefixes the current state, so each
        // refused call shows which state caused it.
        Insta360Log.e(TAG_ERROR, "========================================");
        Insta360Log.e(TAG_ERROR, "====mState:" + state + msg);
        Insta360Log.e(TAG_ERROR, "========================================");
    }

    private void post(Runnable runnable) {
        // Queues on the main-looper handler instead of running inline, so the notice runs later on
        // the main thread and never inside the calling method.
        handler.post(runnable);
    }

    /**
     * One field per event kind, filled by the setOn... methods; each is null until set, and every
     * forward checks for null.
     */
    private b completionListener;
    private c errorListener;
    private a_2 bufferingUpdateListener;
    private g_2 renderingFpsListener;
    private f_2 rendererFpsReportListener;
    private e_2 preparedListener;
    private d_2 infoListener;
    private h_2 seekCompleteListener;
    private i_2 stateListener;
}
