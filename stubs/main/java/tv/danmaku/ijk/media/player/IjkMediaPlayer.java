// Stand-in: ijkplayer's IjkMediaPlayer, a native (FFmpeg) media player that is not served, with
// only the members that the bundled SDK's IjkPlayer calls. It decodes nothing and never reports
// prepared, so its listeners are never called; it keeps the position and the playing state that
// it is given and gives them back.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import java.io.FileDescriptor;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_PLAYER = 4;

    private long position;
    private boolean playing;

    public void setOption(int category, String name, long value) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
    }

    public void setOnInfoListener(OnInfoListener listener) {
    }

    public void setSurface(Surface surface) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setDataSource(Context context, Uri uri) {
    }

    public void setDataSource(FileDescriptor fd) {
    }

    public void setDataSource(String path) {
    }

    public void prepareAsync() {
    }

    public void setVolume(float leftVolume, float rightVolume) {
    }

    public void start() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long msec) {
        position = msec;
    }

    public long getCurrentPosition() {
        return position;
    }

    public long getDuration() {
        return 0;
    }

    public void release() {
        playing = false;
    }
}
