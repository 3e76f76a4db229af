package com.melsatra.arcompose;

/**
 * Format of an encoded audio stream; csd0 is the codec config handed to the muxer.
 */
public class AudioInfo {
    public int channelCount;
    public int sampleRate;
    public byte[] csd0;
}
