package com.melsatra.arcompose;

/**
 * Draws a source texture into the target framebuffer. init, render, setTargetFb and deInit run on
 * the thread whose GL context is current.
 */
public interface Renderer {
    int init();

    void deInit();

    int render(int textureId, float[] stMatrix, float[] IMUMatrix);

    void setTargetFb(int targetFb);
}
