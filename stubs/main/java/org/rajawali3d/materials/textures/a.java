// Stand-in for the SDK's 3D engine (a modified Rajawali): the fork's media-player interface (the SDK's players implement it) and its listeners; calls no GL, keeps what is set. Called members only.
package org.rajawali3d.materials.textures;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;

import com.melsatra.arplayer.GlTarget;
import com.melsatra.insta360.sdk.render.player.bgm.IBGMController;

import java.io.FileDescriptor;
import java.io.IOException;

public interface a {
    interface a_2 {
        void a(a player, int percent);
    }

    interface b {
        void a(a player);
    }

    interface c {
        void a(a player, int what, int extra);
    }

    interface d_2 {
        void a(a player, int what, int extra);
    }

    interface e_2 {
        void onPrepared(a player);
    }

    interface f_2 {
        void a(a player, double fps);
    }

    interface g_2 {
        void a(a player, int fps);
    }

    interface h_2 {
        void a(a player);
    }

    interface i_2 {
        void onPaused();

        void onPlaying();

        void onPositionChanged(long position, long duration);

        void onStopped();
    }

    void initPlayer();

    void setDataSource(String path) throws IOException, IllegalAccessException;

    void setDataSource(Context context, Uri uri) throws IOException, IllegalAccessException;

    void setDataSource(FileDescriptor fd) throws IOException, IllegalAccessException;

    void setDataSource(FileDescriptor fd, long offset, long length) throws IOException, IllegalAccessException;

    void start();

    void pause();

    void resume();

    void stop();

    void destroy();

    void seekTo(int position);

    void setLooping(boolean looping);

    void setVolume(float volume);

    float getVolume();

    void setPlaybackSpeed(double speed);

    boolean isPlaying();

    boolean isCompleteState();

    int getCurrentPosition();

    long getDuration();

    Bundle getExtra();

    boolean readExtras();

    String getGyro();

    boolean useGLTarget();

    boolean useDualStream();

    IBGMController getBGMController();

    void setOption(String name, boolean value);

    void setOption(String name, long value);

    void setOption(String name, int value);

    void setOption(String name, double value);

    void onCreateSurface(Surface surface);

    void onReleaseSurface(Surface surface);

    void onCreateSecSurface(Surface surface);

    void onReleaseSecSurface(Surface surface);

    void onCreateGLTarget(GlTarget target);

    void onReleaseGLTarget(GlTarget target);

    void setOnPreparedListener(e_2 listener);

    void setOnCompletionListener(b listener);

    void setOnSeekCompleteListener(h_2 listener);

    void setOnErrorListener(c listener);

    void setOnInfoListener(d_2 listener);

    void setOnBufferingUpdateListener(a_2 listener);

    void setOnRendererFpsReportListener(f_2 listener);

    void setOnRenderingFpsUpdateListener(g_2 listener);

    void setOnStateChangedListener(i_2 listener);
}
