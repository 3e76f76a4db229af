package com.melsatra.insta360.sdk.render.player.bgm;

/**
 * Background music played along with a video (times in milliseconds).
 */
public interface IBGMController {

    void pause();

    void seekTo(long timestamp);

    void setDataSource(String url, double weight, long timestampOffsetMs);

    void setWeight(double volumeWeight);

    void start(long timestamp);
}
