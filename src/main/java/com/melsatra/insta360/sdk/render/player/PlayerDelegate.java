/*
 * Holds one optional instance of a in a single field and forwards playback commands, queries and
 * listener registrations to it. Every method checks that field for null first: commands then do
 * nothing, and queries return fixed fallbacks (null gyro, volume 1.0, duration and position -1,
 * not playing, not complete). start, resume, pause and stop first ask isPlaying, so each only
 * forwards when the playing state calls for it. setPlayer must run before any listener setter,
 * because registrations made while the field is null are dropped and never replayed.
 */
package com.melsatra.insta360.sdk.render.player;

import android.util.Log;

import com.melsatra.insta360.arutils.utils.Insta360Log;

import org.rajawali3d.materials.textures.a;

public class PlayerDelegate {

    private static final String TAG = "PlayerDelegate";

    /**
     * The only state here. It stays null until setPlayer runs, and replacing it neither destroys
     * the previous instance nor moves its listeners over.
     */
    private a player;

    public PlayerDelegate() {
    }

    public void setPlayer(a player) {
        this.player = player;
    }

    public a getPlayer() {
        return player;
    }

    /**
     * Forwards destroy but keeps the reference, so later calls still reach the same instance.
     */
    public void destroy() {
        Insta360Log.i(TAG, "destroy");
        if (this.player != null) {
            this.player.destroy();
            return;
        }
        // The null case is reported through Log.e, unlike the Insta360Log info lines used
        // elsewhere.
        Log.e(TAG, "destroy error: mPlayer is null");
    }

    public void pause() {
        Insta360Log.i(TAG, "pause");
        // Only forwards while playing; isPlaying is already false for a null field, so the inner
        // null check never changes the outcome here.
        if (isPlaying()) {
            a arPlayerWrapper = this.player;
            if (arPlayerWrapper != null) {
                arPlayerWrapper.pause();
            }
        }
    }

    public void resume() {
        Insta360Log.i(TAG, "resume");
        // With a null field isPlaying reports false, so this branch is entered and the inner null
        // check is what prevents the call.
        if (!isPlaying()) {
            a arPlayerWrapper = this.player;
            if (arPlayerWrapper != null) {
                arPlayerWrapper.resume();
            }
        }
    }

    /**
     * msec is passed through unchanged, with no range check against getDuration.
     */
    public void seekTo(int msec) {
        Insta360Log.i(TAG, "seekTo");
        Insta360Log.i(TAG, "onPositionChanged seekTo" + msec);
        a arPlayerWrapper = this.player;
        if (arPlayerWrapper != null) {
            arPlayerWrapper.seekTo(msec);
        }
    }

    public void setLooping(boolean isLooping) {
        Insta360Log.i(TAG, "setLooping");
        a arPlayerWrapper = this.player;
        if (arPlayerWrapper != null) {
            arPlayerWrapper.setLooping(isLooping);
        }
    }

    public void setVolume(float leftVolume) {
        Insta360Log.i(TAG, "setVolume");
        a arPlayerWrapper = this.player;
        if (arPlayerWrapper != null) {
            arPlayerWrapper.setVolume(leftVolume);
        }
    }

    public void start() {
        Insta360Log.i(TAG, "start");
        if (!isPlaying()) {
            a arPlayerWrapper = this.player;
            if (arPlayerWrapper != null) {
                arPlayerWrapper.start();
            }
        }
    }

    public void stop() {
        Insta360Log.i(TAG, "stop");
        // When not playing, this rewinds instead of stopping: for a paused instance, stop()
        // becomes seekTo(0) and the instance's own stop is not called.
        if (isPlaying()) {
            a arPlayerWrapper = this.player;
            if (arPlayerWrapper != null) {
                arPlayerWrapper.stop();
            }
        } else {
            a arPlayerWrapper2 = this.player;
            if (arPlayerWrapper2 != null) {
                arPlayerWrapper2.seekTo(0);
            }
        }
    }

    public String getGyro() {
        a arPlayerWrapper = this.player;
        if (arPlayerWrapper != null) {
            return arPlayerWrapper.getGyro();
        }
        // Callers must handle null, which is returned both for a missing instance and for whatever
        // null the instance itself returns.
        return null;
    }

    public float getVolume() {
        a arPlayerWrapper = this.player;
        if (arPlayerWrapper != null) {
            return arPlayerWrapper.getVolume();
        }
        // 1.0 is returned when nothing is attached, so a caller cannot tell full volume from no
        // player.
        return 1.0f;
    }

    public long getDuration() {
        a arPlayerWrapper = this.player;
        if (arPlayerWrapper != null) {
            return arPlayerWrapper.getDuration();
        }
        // -1 marks "no instance", which keeps it distinct from a real duration of 0.
        return -1;
    }

    public int getCurrentPosition() {
        a arPlayerWrapper = this.player;
        if (arPlayerWrapper != null) {
            return arPlayerWrapper.getCurrentPosition();
        }
        return -1;
    }

    /**
     * Like every listener setter below, this is silently ignored when no instance is set yet.
     */
    public void setOnStateChangedListener(a.i_2 listener) {
        a arPlayerWrapper = this.player;
        if (arPlayerWrapper != null) {
            arPlayerWrapper.setOnStateChangedListener(listener);
        }
    }

    public boolean isPlaying() {
        a arPlayerWrapper = this.player;
        // The && short-circuits, so isPlaying is never called on a null field.
        return arPlayerWrapper != null && arPlayerWrapper.isPlaying();
    }

    /**
     * A null field counts as not complete, the same answer as an instance that has not finished.
     */
    public boolean isCompleteState() {
        a arPlayerWrapper = this.player;
        if (arPlayerWrapper != null) {
            return arPlayerWrapper.isCompleteState();
        }
        return false;
    }

    public void setOnPreparedListener(a.e_2 listener) {
        a arPlayerWrapper = this.player;
        if (arPlayerWrapper != null) {
            arPlayerWrapper.setOnPreparedListener(listener);
        }
    }

    public void setOnSeekCompleteListener(a.h_2 listener) {
        a arPlayerWrapper = this.player;
        if (arPlayerWrapper != null) {
            arPlayerWrapper.setOnSeekCompleteListener(listener);
        }
    }

    public void setOnBufferingUpdateListener(a.a_2 listener) {
        a arPlayerWrapper = this.player;
        if (arPlayerWrapper != null) {
            arPlayerWrapper.setOnBufferingUpdateListener(listener);
        }
    }

    public void setOnCompletionListener(a.b listener) {
        a arPlayerWrapper = this.player;
        if (arPlayerWrapper != null) {
            arPlayerWrapper.setOnCompletionListener(listener);
        }
    }

    public void setOnErrorListener(a.c listener) {
        a arPlayerWrapper = this.player;
        if (arPlayerWrapper != null) {
            arPlayerWrapper.setOnErrorListener(listener);
        }
    }

    public void setOnInfoListener(a.d_2 listener) {
        a arPlayerWrapper = this.player;
        if (arPlayerWrapper != null) {
            arPlayerWrapper.setOnInfoListener(listener);
        }
    }

    public void setOnRenderingFpsUpdateListener(a.g_2 listener) {
        a arPlayerWrapper = this.player;
        if (arPlayerWrapper != null) {
            arPlayerWrapper.setOnRenderingFpsUpdateListener(listener);
        }
    }

    /**
     * The last setter follows the same rule: the listener is dropped if setPlayer has not run.
     */
    public void setOnRendererFpsReportListener(a.f_2 listener) {
        a arPlayerWrapper = this.player;
        if (arPlayerWrapper != null) {
            arPlayerWrapper.setOnRendererFpsReportListener(listener);
        }
    }
}
