package com.melsatra.arvmedia;

/**
 * One clip of a media file to play or export: its URLs (two for a dual-stream file), the time
 * range in milliseconds and the sections played at another speed.
 */
public class MediaItem {
    public String[] fileUrl;
    public long startTime;
    public long endTime;
    public MediaSpeedSection[] speedSections;
}
