package com.melsatra.arcompose;

/**
 * A filter that draws each frame texture into the framebuffer current at the call.
 */
public interface DirectTextureFilter extends BaseTextureFilter {
    int filterToCurrentFb(int textureId, long timestampNs);
}
