package com.melsatra.arveditor.strategy;

/**
 * Exports clips of the input, in order, with an optional background music.
 */
public class StrategyExport extends Strategy {

    /**
     * A range of the input in milliseconds, played at playbackSpeed times the normal rate.
     */
    public static class MediaItem {
        public enum Align {
            Video
        }

        public long startTime;
        public long endTime;
        public double playbackSpeed;
        public Align align;
        public boolean enableOST;
    }

    /**
     * Background music: file, start offset in milliseconds and mix weight.
     */
    public static class BGM {
        public String fileUrl;
        public long offset;
        public float weight;
    }

    protected MediaItem[] mMediaItems;
    protected BGM mBGM;

    public void setMediaItems(MediaItem[] mediaItems) {
        mMediaItems = mediaItems;
    }

    public void setBGM(BGM bgm) {
        mBGM = bgm;
    }
}
