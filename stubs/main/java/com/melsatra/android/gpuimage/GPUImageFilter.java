// Stand-in: the SDK's GPUImage filter base, a GL program that draws a texture into a frame
// buffer (a renderer part; the served jp.co.cyberagent GPUImage lacks init(), setTargetFb,
// setRotated and the extras); called members only. It keeps what is set and draws nothing.
package com.melsatra.android.gpuimage;

import java.nio.FloatBuffer;
import java.util.Map;

public class GPUImageFilter {

    protected int outputWidth;
    protected int outputHeight;
    protected int targetFb;
    protected boolean rotated;

    public GPUImageFilter() {
    }

    public void init() {
    }

    public void destroy() {
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setTargetFb(int targetFb) {
        this.targetFb = targetFb;
    }

    public void setRotated(boolean rotated) {
        this.rotated = rotated;
    }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
    }

    /**
     * Writes the filter's settings into extras, to be given back to getExtras of a new filter.
     */
    public void putExtras(Map<String, Object> extras) {
    }

    /**
     * Takes the settings that putExtras wrote.
     */
    public void getExtras(Map<String, Object> extras) {
    }
}
