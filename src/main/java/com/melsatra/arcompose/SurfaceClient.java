package com.melsatra.arcompose;

/**
 * A player that draws into a surface and tells which frame it shows.
 */
public interface SurfaceClient {

    /**
     * Info of the frame shown last, or null when none is shown yet.
     */
    ImageInfo getImageInfo();

    class ImageInfo {
        public long timestampNs;
        public float[] gyroMatrix;
        /**
         * MediaCodec.BUFFER_FLAG_KEY_FRAME for a key frame, else 0.
         */
        public int mIFrame;
    }
}
