// Stand-in: arcompose's native image decoder (one H.264 or JPEG frame to RGBA pixels); called
// members only. It decodes nothing: decode answers null.
package com.melsatra.arcompose;

public class ImageDecoder {

    public static class RawImg {
        public int width;
        public int height;
        public byte[] data;
    }

    public static RawImg decode(byte[] data, int offset, int size, String format, int width, int height, int flags) {
        return null;
    }
}
