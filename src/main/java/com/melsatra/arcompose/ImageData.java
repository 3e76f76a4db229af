package com.melsatra.arcompose;

/**
 * One encoded video packet put into a player: the bytes data[data_offset .. data_offset +
 * data_size), the codec config (csd) sent before the first packet, the gyro matrix and timestamp
 * of the frame, and flags whose bit 1 marks a key frame.
 */
public class ImageData {
    public byte[] data;
    public int data_offset;
    public int data_size;
    public byte[] csd;
    public float[] gyroMatrix;
    public long timestampNs;
    public int flags;
}
