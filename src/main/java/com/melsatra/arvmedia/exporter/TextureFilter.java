package com.melsatra.arvmedia.exporter;

/**
 * The filter an export's native renderer draws each frame through. init and deinit run once on
 * the export's GL thread, filter once per frame.
 */
public interface TextureFilter {

    int init(int width, int height, int targetWidth, int targetHeight, boolean oesTexture, int defaultFramebuffer,
             boolean yRotate);

    void deinit();

    int filter(Frame frame);

    /**
     * One frame to draw, filled by native code: the textures of the first and second stream, the
     * frame's time in the source, whether the watermark is off, and the motion blur target and
     * index.
     */
    class Frame {
        public int textureId;
        public int secTextureId;
        public long rawPtsMs;
        public boolean waterMarkOff;
        public boolean renderTarget;
        public int blurIndex;
    }
}
