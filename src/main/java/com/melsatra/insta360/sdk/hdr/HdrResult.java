package com.melsatra.insta360.sdk.hdr;

/**
 * The picture an HDR merge made in memory: its size and its pixels as RGB bytes, row by row.
 */
public class HdrResult {
    public final int width;
    public final int height;
    public final byte[] rgb;

    public HdrResult(int width, int height, byte[] rgb) {
        this.width = width;
        this.height = height;
        this.rgb = rgb;
    }
}
