package com.melsatra.arveditor.filter;

/**
 * The filter the editor's native renderer draws each exported frame through, on its GL thread.
 */
public interface TextureFilter {

    int init(int inputWidth, int inputHeight, boolean oesSrc, int targetFramebuffer, boolean dstYRotated);

    int filter(Frame frame);

    /**
     * One frame to draw, filled by native code: its texture, its time in the source and its
     * presentation time in the output.
     */
    class Frame {
        public int textureId;
        public long rawPtsMs;
        public long ptsUs;
    }
}
