/*
 * Holds one playback position as read from native code: media time, source time and the offset
 * added for repeated playback, all fixed at construction.
 */
package com.melsatra.arvmedia.previewer;

public class PlayPosition {
    private long mediaTime;
    private long srcTime;
    private long repeatMediaTimeOffsetMs;

    public PlayPosition(long mediaTime, long srcTime, long repeatMediaTimeOffsetMs) {
        this.mediaTime = mediaTime;
        this.srcTime = srcTime;
        this.repeatMediaTimeOffsetMs = repeatMediaTimeOffsetMs;
    }

    public long getMediaTime() {
        return mediaTime;
    }

    public long getRepeatMediaTimeOffsetMs() {
        return repeatMediaTimeOffsetMs;
    }

    public long getSrcTime() {
        return srcTime;
    }

}
