package com.melsatra.arplayer;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.metadata.ARMetadtaUtils;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.VideoSource;

import java.io.File;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in (robolectric.properties) for the maker's native player behind ARPlayer, which cannot be
 * had here: a plain player that plays the file it is given by the clock (SystemClock) and draws
 * nothing. Preparing reads the file's duration, size and frame rate as its video metadata is read
 * (ARMetadtaUtils), then notifies prepared through ARPlayer's own notification path, its metadata
 * saying it can seek and pause; a file that cannot be read is notified as an error. Started, the
 * position moves with the clock, and each frame it reaches is reported to the GL target it was
 * given, holding no picture; paused, the position holds; a seek moves it and is notified; at the
 * end completion is notified. The gyro data of its current frame is empty (the renderer reads it
 * on every frame).
 */
@Implements(ARPlayer.class)
public class ShadowARPlayer {

    /** ARPlayer's notification codes. */
    private static final int PREPARED = 1;
    private static final int COMPLETION = 2;
    private static final int ERROR = 3;
    private static final int SEEK_COMPLETE = 5;

    @RealObject
    private ARPlayer player;
    private final Runnable frame = this::frame;
    private String path;
    private GlTarget glTarget;
    private int width;
    private int height;
    private int duration;
    private long frameMs;
    private boolean started;
    /** The position at {@code since} (uptime ms). */
    private int position;
    private long since;

    @Implementation
    protected ByteBuffer nativeGetGyro() {
        return ByteBuffer.allocate(0);
    }

    @Implementation
    protected void nativeSetDataSource(String path) {
        this.path = path;
    }

    @Implementation
    protected void nativeSetGlTarget(GlTarget glTarget) {
        this.glTarget = glTarget;
    }

    @Implementation
    protected void nativePrepareAsync(Bundle options) {
        ISource source = new VideoSource(new File(path));
        duration = (int) ARMetadtaUtils.getDuration(source);
        if (duration <= 0) {
            notifyEvent(ERROR, SourceException.ERROR_DECODE_FAILED, 0);
            return;
        }
        width = ARMetadtaUtils.getWidth(source);
        height = ARMetadtaUtils.getHeight(source);
        frameMs = Math.round(1000 / ARMetadtaUtils.getFps(source));
        notifyEvent(PREPARED, 0, 0);
    }

    @Implementation
    protected Bundle nativeGetMetadata() {
        Bundle metadata = new Bundle();
        metadata.putString("canSeek", "true");
        metadata.putString("canPause", "true");
        return metadata;
    }

    @Implementation
    protected int nativeGetDuration() {
        return duration;
    }

    @Implementation
    protected int nativeGetVideoWidth() {
        return width;
    }

    @Implementation
    protected int nativeGetVideoHeight() {
        return height;
    }

    @Implementation
    protected int nativeGetCurrentPosition() {
        return started ? (int) Math.min(duration, position + SystemClock.uptimeMillis() - since) : position;
    }

    @Implementation
    protected void nativeStart() {
        if (!started) {
            since = SystemClock.uptimeMillis();
            started = true;
            handler().post(frame);
        }
    }

    @Implementation
    protected void nativePause() {
        position = nativeGetCurrentPosition();
        started = false;
        handler().removeCallbacks(frame);
    }

    @Implementation
    protected void nativeSeekTo(int msec) {
        position = Math.max(0, Math.min(duration, msec));
        since = SystemClock.uptimeMillis();
        notifyEvent(SEEK_COMPLETE, 0, 0);
        if (started) {
            handler().removeCallbacks(frame);
            handler().post(frame);
        }
    }

    @Implementation
    protected void nativeStop() {
        nativePause();
    }

    @Implementation
    protected void nativeReset() {
        nativePause();
    }

    @Implementation
    protected void nativeRelease() {
        nativePause();
    }

    /** Reports the frame at the position, then waits for the next one, or notifies the end. */
    private void frame() {
        int now = nativeGetCurrentPosition();
        if (glTarget != null) {
            ShadowTexture texture = ReflectionHelpers.callStaticMethod(ShadowTexture.class, "createShadowTexture",
                    from(long.class, 0L), from(int.class, width), from(int.class, height),
                    from(long.class, now * 1000L), from(long.class, 0L), from(long.class, 0L));
            ReflectionHelpers.callInstanceMethod(glTarget, "notifyFrameRender", from(ShadowTexture.class, texture));
        }
        if (now < duration) {
            handler().postDelayed(frame, Math.min(frameMs, duration - now));
        } else {
            notifyEvent(COMPLETION, 0, 0);
        }
    }

    /** The handler that ARPlayer notifies on: the frames are timed on its looper. */
    private Handler handler() {
        return ReflectionHelpers.getField(player, "mNotificationHandler");
    }

    private void notifyEvent(int what, int arg1, int arg2) {
        ReflectionHelpers.callInstanceMethod(player, "notifyEvent",
                from(int.class, what), from(int.class, arg1), from(int.class, arg2));
    }
}
