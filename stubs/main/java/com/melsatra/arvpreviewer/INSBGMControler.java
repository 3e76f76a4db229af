// Stand-in: the native background-music player an INSPreviewer mixes in; called members only. It
// plays nothing: the item and weight set are kept, the rest does nothing.
package com.melsatra.arvpreviewer;

public class INSBGMControler {

    private String mUrl;
    private double mWeight;
    private long mTimestampOffsetMs;

    public void init() {
    }

    public void release() {
    }

    public void setItem(String url, double weight, long timestampOffsetMs) {
        mUrl = url;
        mWeight = weight;
        mTimestampOffsetMs = timestampOffsetMs;
    }

    public void setWeight(double weight) {
        mWeight = weight;
    }

    public void startPlay(long timestamp) {
    }

    public void pausePlay() {
    }

    public void seekTo(long timestamp) {
    }
}
