package com.melsatra.arcompose;

/**
 * What a worker's pipeline tells its filter: the framebuffer to render into, whether the input
 * texture is OES, and whether the result must be flipped vertically.
 */
public class BatchPipelineInfo {
    public int filterRenderFBO;
    public boolean isOesTexture;
    public boolean renderResultNeedReverse;
}
