package com.melsatra.arcompose;

/**
 * A texture filter native code drives through TextureFilterWrapper; init and deInit run on the
 * GL thread.
 */
public interface BaseTextureFilter {
    int init(int width, int height, TextureType type, int targetFramebuffer, boolean isYRotated);

    void deInit();
}
