package com.melsatra.insta360.playstate;

/**
 * A key frame of a recorded playback: the view (StatePoint) at a time of the video, in ms.
 */
public class PlayState {
    private final long timeMs;
    private final StatePoint point;

    public PlayState(long timeMs, StatePoint point) {
        this.timeMs = timeMs;
        this.point = point;
    }

    public long getTimeMs() {
        return timeMs;
    }

    public StatePoint getPoint() {
        return point;
    }
}
