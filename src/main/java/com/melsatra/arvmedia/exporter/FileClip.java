package com.melsatra.arvmedia.exporter;

/**
 * One clip of an export, read by native code: the file URLs, the range in milliseconds and the
 * sections whose time is scaled.
 */
public class FileClip {
    private String[] mUrl;
    private long mStartMs;
    private long mEndMs;
    private TimeScale[] mTimeScales;

    public String[] getmUrl() {
        return mUrl;
    }

    public void setmUrl(String[] url) {
        mUrl = url;
    }

    public void setmStartMs(long startMs) {
        mStartMs = startMs;
    }

    public void setmEndMs(long endMs) {
        mEndMs = endMs;
    }

    public void setmTimeScales(TimeScale[] timeScales) {
        mTimeScales = timeScales;
    }

    /**
     * A range in milliseconds whose duration is multiplied by factor (0.5 plays it twice as fast).
     */
    public static class TimeScale {
        private long startTimeMs;
        private long endTimeMs;
        private double factor;

        public void setStartTimeMs(long startTimeMs) {
            this.startTimeMs = startTimeMs;
        }

        public void setEndTimeMs(long endTimeMs) {
            this.endTimeMs = endTimeMs;
        }

        public void setFactor(double factor) {
            this.factor = factor;
        }
    }
}
