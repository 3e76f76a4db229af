/*
 * Wraps an Android MediaPlayer behind a listener-based player interface and keeps its own
 * PLAYER_STATE copy of the MediaPlayer state machine, so that each control call is checked against
 * that state before it reaches MediaPlayer. The constructor calls initPlayer, which creates the
 * MediaPlayer in INITIALIZED and wires its callbacks to the listener fields and to the
 * PlayerCallback. Calls must then follow this order: setDataSource starts an asynchronous prepare,
 * onPrepared moves to PREPARED, and start, pause, seekTo and stop act from there. State-listener
 * events are posted to a main-looper Handler. The same Handler runs this object every 50 ms to
 * report the playback position until destroy removes it.
 */
package com.melsatra.insta360.sdk.render.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import java.io.IOException;

class InstaMediaPlayer implements org.rajawali3d.materials.textures.a, Runnable {

	private final static String TAG = "InstaMediaPlayer";
	private MediaPlayer mediaPlayer;
	private PlayerCallback callback;

	private b completionListener;
	private c errorListener;
	private a_2 bufferingUpdateListener;
	private e_2 preparedListener;
	private h_2 seekCompleteListener;
	private d_2 infoListener;
	/**
	 * Read only when playback completes, so a change takes effect at the next end of the stream.
	 */
	private boolean looping = false;
	/**
	 * Cached so that onPrepared can apply it again to a freshly prepared player; volumes set
	 * before preparing are not lost.
	 */
	private float volume = 1.0f;

	private i_2 stateListener;
	private Handler handler;
	/**
	 * Mirrors the MediaPlayer state machine. Every gate below reads this field rather than asking
	 * MediaPlayer.
	 */
	private PLAYER_STATE state = PLAYER_STATE.IDLE;

	/**
	 * Returned as is by getExtra; nothing in this class puts values into it.
	 */
	private Bundle extra = new Bundle();

	public InstaMediaPlayer(PlayerCallback callback) {
		this.callback = callback;
		// The handler must exist before initPlayer, which immediately posts the position loop to
		// it.
		handler = new Handler(Looper.getMainLooper());
		initPlayer();
	}

	@Override
	public void setDataSource(String url) throws IOException {
		Insta360Log.i(TAG, "setDataSource :" + url);
		if (null != mediaPlayer) {
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			AudioManager audioManager =
					(AudioManager) callback.getContext().getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			Insta360Log.i("AudioManager", "current:" + currentVolume + " max:" + maxVolume);
			mediaPlayer.setDataSource(url);
			// ERROR is accepted because the error handler resets the MediaPlayer back to an idle
			// player that can take a new source.
			if (state == PLAYER_STATE.INITIALIZED || state == PLAYER_STATE.ERROR) {
				mediaPlayer.prepareAsync();
				state = PLAYER_STATE.PREPARING;
			} else {
				logIllegalState(" can't to prepareAsync!!");
			}
		}
	}

	@Override
	public void setDataSource(Context context, Uri uri) throws IOException {
		Insta360Log.i(TAG, "setDataSource :" + uri.toString());
		if (null != mediaPlayer) {
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			AudioManager audioManager =
					(AudioManager) callback.getContext().getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			Insta360Log.i("AudioManager", "current:" + currentVolume + " max:" + maxVolume);
			mediaPlayer.setDataSource(context, uri);
			if (state == PLAYER_STATE.INITIALIZED || state == PLAYER_STATE.ERROR) {
				mediaPlayer.prepareAsync();
				state = PLAYER_STATE.PREPARING;
			} else {
				logIllegalState(" can't to prepareAsync!!");
			}
		}
	}

	/**
	 * Same sequence as the String overload, for an open file descriptor.
	 */
	public void setDataSource(FileDescriptor fd) throws IOException {
		Insta360Log.i(TAG, "setDataSource :" + fd.toString());
		if (null != mediaPlayer) {
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			AudioManager audioManager =
					(AudioManager) callback.getContext().getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			Insta360Log.i("AudioManager", "current:" + currentVolume + " max:" + maxVolume);
			mediaPlayer.setDataSource(fd);
			if (state == PLAYER_STATE.INITIALIZED || state == PLAYER_STATE.ERROR) {
				mediaPlayer.prepareAsync();
				state = PLAYER_STATE.PREPARING;
			} else {
				logIllegalState(" can't to prepareAsync!!");
			}
		}
	}

	@Override
	public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
		Insta360Log.i(TAG, "setDataSource :" + fd.toString());
		if (null != mediaPlayer) {
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			AudioManager audioManager =
					(AudioManager) callback.getContext().getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			Insta360Log.i("AudioManager", "current:" + currentVolume + " max:" + maxVolume);
			mediaPlayer.setDataSource(fd, offset, length);
			if (state == PLAYER_STATE.INITIALIZED || state == PLAYER_STATE.ERROR) {
				mediaPlayer.prepareAsync();
				state = PLAYER_STATE.PREPARING;
			} else {
				logIllegalState(" can't to prepareAsync!!");
			}
		}
	}

	@Override
	public Bundle getExtra() {
		return extra;
	}

	/**
	 * These return fixed answers: no GL target, gyro string, extras or dual stream, and no
	 * background-music controller.
	 */
	@Override
	public boolean useGLTarget() {
		return false;
	}

	@Override
	public String getGyro() {
		return null;
	}

	@Override
	public boolean readExtras() {
		return false;
	}

	@Override
	public boolean useDualStream() {
		return false;
	}

	public IBGMController getBGMController() {
		return null;
	}

	/**
	 * The option and playback-speed setters accept their arguments and do nothing with them.
	 */
	public void setOption(String key, long value) {
	}

	public void setOption(String key, int value) {
	}

	public void setOption(String key, double value) {
	}

	public void setOption(String key, boolean value) {
	}

	public void setPlaybackSpeed(double speed) {
	}

	@Override
	public int getCurrentPosition() {
		int position = 0;
		if (null != mediaPlayer && (state == PLAYER_STATE.STARTED ||
				state == PLAYER_STATE.PAUSED ||
				state == PLAYER_STATE.PLAYBACKCOMPLETED)) {
			position = mediaPlayer.getCurrentPosition();
		}
		return position;
	}

	@Override
	public long getDuration() {
		int duration = 0;
		if (null != mediaPlayer && (state == PLAYER_STATE.STARTED ||
				state == PLAYER_STATE.PAUSED ||
				state == PLAYER_STATE.PLAYBACKCOMPLETED)) {
			duration = mediaPlayer.getDuration();
		}
		return duration;
	}

	@Override
	public boolean isCompleteState() {
		return state == PLAYER_STATE.PLAYBACKCOMPLETED;
	}

	@Override
	public boolean isPlaying() {
		boolean isPlaying = false;
		// The state gate keeps MediaPlayer.isPlaying from being called in states where it is
		// illegal. Any throwable it still raises is swallowed and reported as not playing.
		if (null != mediaPlayer && (state == PLAYER_STATE.STARTED ||
				state == PLAYER_STATE.PAUSED ||
				state == PLAYER_STATE.PLAYBACKCOMPLETED)) {
			try {
				isPlaying = mediaPlayer.isPlaying();
			} catch (Throwable ignore) {
			}
		}
		return isPlaying;
	}

	@Override
	public void onCreateGLTarget(GlTarget glTarget) {
	}

	@Override
	public void onCreateSecSurface(Surface surface) {
	}

	/**
	 * Requires a live MediaPlayer; after destroy the field is null.
	 */
	@Override
	public void onCreateSurface(Surface surface) {
		Log.i(TAG, "onCreateSurface :" + surface);
		mediaPlayer.setSurface(surface);
	}

	@Override
	public void onReleaseGLTarget(GlTarget glTarget) {
	}

	@Override
	public void onReleaseSecSurface(Surface surface) {
	}

	@Override
	public void onReleaseSurface(Surface surface) {
		Log.i(TAG, "onReleaseSurface :" + surface);
		mediaPlayer.setSurface(null);
	}

	@Override
	public void pause() {
		if (null != mediaPlayer) {
			// Only a STARTED player can pause here; onPaused is posted to the main thread after
			// the state is already PAUSED.
			if (state == PLAYER_STATE.STARTED) {
				mediaPlayer.pause();
				state = PLAYER_STATE.PAUSED;
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if (stateListener != null) {
							stateListener.onPaused();
						}
					}
				});
			} else {
				logIllegalState(" can't to pause!!");
			}
		}
	}

	@Override
	public void resume() {
		// Like start(), this posts onPlaying only when the state allows starting, but it logs
		// nothing.
		Insta360Log.i(TAG, "resume");
		if (null != mediaPlayer) {
			if (state == PLAYER_STATE.PREPARED ||
					state == PLAYER_STATE.PAUSED ||
					state == PLAYER_STATE.PLAYBACKCOMPLETED) {
				mediaPlayer.start();
				state = PLAYER_STATE.STARTED;
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if (stateListener != null) {
							stateListener.onPlaying();
						}
					}
				});
			}
		}
	}

	@Override
	public void run() {
		// Runs on the main looper every 50 ms and reports the position only while MediaPlayer says
		// it is playing. For a 10,000 ms clip at 2.5 s this sends onPositionChanged(2500, 10000).
		// The repost on the last line keeps the loop alive until destroy removes it.
		if (stateListener != null && isPlaying()) {
			stateListener.onPositionChanged(getCurrentPosition(), getDuration());
		}
		handler.postDelayed(this, 50);
	}

	@Override
	public void seekTo(int msec) {
		Insta360Log.i(TAG, "seekTo :" + msec);
		if (null != mediaPlayer) {
			// MediaPlayer.seekTo is asynchronous, so the position logged just after may still be
			// the old one. Completion arrives through onSeekComplete and the seek-complete
			// listener.
			if (state == PLAYER_STATE.PREPARED ||
					state == PLAYER_STATE.STARTED ||
					state == PLAYER_STATE.PAUSED ||
					state == PLAYER_STATE.PLAYBACKCOMPLETED) {
				Insta360Log.i(TAG, "onPositionChanged seekTo" + msec);
				mediaPlayer.seekTo(msec);
				Insta360Log.i(TAG, "onPositionChanged getCurrentPosition" + mediaPlayer.getCurrentPosition());
			} else if (state == PLAYER_STATE.INITIALIZED) {
				Insta360Log.i("error", "mState:" + state + " can't seekto position!!");
			} else {
				logIllegalState(" can't seekto position!!");
			}
		}
	}

	@Override
	public void setLooping(boolean looping) {
		Insta360Log.i(TAG, "setLooping:" + looping);
		this.looping = looping;
	}

	@Override
	public void setOnBufferingUpdateListener(a_2 listener) {
		this.bufferingUpdateListener = listener;
	}

	@Override
	public void setOnCompletionListener(b listener) {
		this.completionListener = listener;
	}

	@Override
	public void setOnErrorListener(c listener) {
		this.errorListener = listener;
	}

	@Override
	public void setOnPreparedListener(e_2 listener) {
		this.preparedListener = listener;
	}

	@Override
	public void setOnRendererFpsReportListener(f_2 listener) {
		Insta360Log.e(TAG, "this player does not implement this interface!!");
	}

	@Override
	public void setOnRenderingFpsUpdateListener(g_2 listener) {
		Insta360Log.e(TAG, "this player does not implement this interface!!");
	}

	@Override
	public void setOnSeekCompleteListener(h_2 listener) {
		this.seekCompleteListener = listener;
	}

	@Override
	public void setOnInfoListener(d_2 listener) {
		this.infoListener = listener;
	}

	@Override
	public void setOnStateChangedListener(i_2 listener) {
		this.stateListener = listener;
	}

	@Override
	public void setVolume(float volume) {
		Insta360Log.i(TAG, "setVolume");
		Insta360Log.i("AudioManager", "setVolume:" + volume);
		this.volume = volume;
		if (null != mediaPlayer) {
			// The same value goes to the left and right channels.
			mediaPlayer.setVolume(volume, volume);
		}
	}

	@Override
	public float getVolume() {
		Insta360Log.i(TAG, "getVolume");
		Insta360Log.i("AudioManager", "getVolume:" + volume);
		return this.volume;
	}

	@Override
	public void start() {
		Insta360Log.i(TAG, "start");
		if (null != mediaPlayer) {
			// Starting is allowed from PREPARED, PAUSED or PLAYBACKCOMPLETED. onPlaying is posted
			// after the state becomes STARTED.
			if (state == PLAYER_STATE.PREPARED ||
					state == PLAYER_STATE.PAUSED ||
					state == PLAYER_STATE.PLAYBACKCOMPLETED) {
				mediaPlayer.start();
				state = PLAYER_STATE.STARTED;
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if (stateListener != null) {
							stateListener.onPlaying();
						}
					}
				});
			} else {
				logIllegalState(" can't to start!!");
			}
		}
	}

	@Override
	public void stop() {
		Insta360Log.i(TAG, "stop");
		if (null != mediaPlayer) {
			// Rewinds first, so a later start() plays from 0. The state ends as PAUSED rather than
			// STOPPED, which keeps the player startable without preparing again.
			seekTo(0);
			// pause() acts only in STARTED, so the state is forced here to make it pause the
			// player in any state where pausing is legal. Listeners then get onPaused followed by
			// onStopped.
			if (state == PLAYER_STATE.STARTED ||
					state == PLAYER_STATE.PAUSED ||
					state == PLAYER_STATE.PLAYBACKCOMPLETED) {
				state = PLAYER_STATE.STARTED;
				pause();
				state = PLAYER_STATE.PAUSED;
			}
			// onStopped is posted whenever a player exists, including from PREPARED where no pause
			// happens.
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if (stateListener != null) {
						stateListener.onStopped();
					}
				}
			});
		}
	}

	private void logIllegalState(String str) {
		Insta360Log.e("error", "========================================");
		Insta360Log.e("error", "====mState:" + state + str);
		Insta360Log.e("error", "========================================");
	}

	private void runOnMainThread(Runnable runnable) {
		// Posting even when already on the main thread defers the listener until the caller has
		// finished updating state.
		handler.post(runnable);
	}

	@Override
	public void initPlayer() {
		// Starts the 50 ms position loop described in run().
		handler.postDelayed(this, 50);
		// An existing player is stopped and released first. A failure there is only logged, and a
		// new player is still created below.
		if (null != mediaPlayer) {
			try {
				mediaPlayer.stop();
				state = PLAYER_STATE.STOPPED;
				mediaPlayer.release();
				mediaPlayer = null;
				if (callback != null) {
					callback.onPlayerDestroy(this);
				}
			} catch (Exception e) {
				Insta360Log.e("error", "MediaPlayer release has error !!!");
			}
		}
		mediaPlayer = new MediaPlayer();
		// onPlayerInit runs before the MediaPlayer callbacks below are attached.
		state = PLAYER_STATE.INITIALIZED;
		if (callback != null) {
			callback.onPlayerInit(this);
		}
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Insta360Log.i(TAG, "(what, extra)=(" + what + "," + extra + ")");
				state = PLAYER_STATE.ERROR;
				// Reset so a new data source can be set and prepared from ERROR.
				mp.reset();
				if (callback != null) {
					// The PlayerCallback is notified before the error listener.
					callback.onPlayerError(what, extra);
				}
				if (errorListener != null) {
					errorListener.a(InstaMediaPlayer.this, what, extra);
				}
				// Returning true marks the error handled, so MediaPlayer does not follow with
				// onCompletion and the ERROR state stays.
				return true;
			}
		});

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				Insta360Log.i(TAG, "onCompletion:" + isPlaying());
				// Setting PLAYBACKCOMPLETED first lets start() accept the call in the looping
				// branch.
				state = PLAYER_STATE.PLAYBACKCOMPLETED;
				if (looping) {
					start();
					state = PLAYER_STATE.STARTED;
				} else {
					// The non-looping case parks in PAUSED, so start or resume can replay and
					// getDuration still returns the real length. For a 10,000 ms clip the next
					// call reports onPositionChanged(10000, 10000), marking the end.
					state = PLAYER_STATE.PAUSED;
					runOnMainThread(new Runnable() {
						@Override
						public void run() {
							if (stateListener != null) {
								stateListener.onPaused();
							}
						}
					});
					if (stateListener != null) {
						// Unlike the posted onPaused, this call runs directly on the thread
						// delivering onCompletion.
						stateListener.onPositionChanged(getDuration(), getDuration());
					}
					if (completionListener != null) {
						completionListener.a(InstaMediaPlayer.this);
					}
				}
			}
		});

		mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

			@Override
			public void onSeekComplete(MediaPlayer mp) {
				Insta360Log.i(TAG, "onSeekComplete:" + isPlaying());
				if (seekCompleteListener != null) {
					seekCompleteListener.a(InstaMediaPlayer.this);
				}
			}
		});

		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				Insta360Log.i(TAG, "setOnPreparedListener:" + isPlaying());
				state = PLAYER_STATE.PREPARED;
				// Reapplies the cached volume, since a setVolume made while no source was prepared
				// may not have reached this player.
				mediaPlayer.setVolume(volume, volume);
				if (callback != null) {
					callback.onPlayerPrepareOK();
				}
				if (preparedListener != null) {
					preparedListener.onPrepared(InstaMediaPlayer.this);
				}
			}
		});

		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (infoListener != null) {
					infoListener.a(InstaMediaPlayer.this, what, extra);
				}
				// Returning false leaves the info event unhandled from MediaPlayer's point of
				// view; the info listener is notified first regardless.
				return false;
			}
		});

		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (bufferingUpdateListener != null) {
					bufferingUpdateListener.a(InstaMediaPlayer.this, percent);
				}
			}
		});
	}

	@Override
	public void destroy() {
		Insta360Log.i(TAG, "destroy");
		if (null != mediaPlayer) {
			if (null != handler) {
				// Removing the 50 ms loop first stops run() from querying a player that is about
				// to be released.
				handler.removeCallbacks(this);
			}
			try {
				mediaPlayer.stop();
				state = PLAYER_STATE.STOPPED;
				// The MediaPlayer callbacks are cleared before release so that no late event
				// reaches this object after the player is gone.
				mediaPlayer.setOnPreparedListener(null);
				mediaPlayer.setOnErrorListener(null);
				mediaPlayer.setOnCompletionListener(null);
				mediaPlayer.setOnSeekCompleteListener(null);
				mediaPlayer.setOnInfoListener(null);
				mediaPlayer.setOnBufferingUpdateListener(null);

				mediaPlayer.release();
				state = PLAYER_STATE.IDLE;
				mediaPlayer = null;
				if (callback != null) {
					callback.onPlayerDestroy(this);
				}
			} catch (Exception e) {
				Insta360Log.e("error", "MediaPlayer release has error !!!");
			}
			// onStopped is posted even when the release above threw.
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if (stateListener != null) {
						stateListener.onStopped();
					}
				}
			});
		}
	}
}
