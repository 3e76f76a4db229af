package com.melsatra.arvmedia;

/**
 * A time range in milliseconds played at speed times the normal rate.
 */
public class MediaSpeedSection {
    public long startTime;
    public long endTime;
    public double speed;
}
