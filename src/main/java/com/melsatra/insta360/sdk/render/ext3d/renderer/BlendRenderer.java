package com.melsatra.insta360.sdk.render.ext3d.renderer;

/**
 * Takes the GL buffer handles of a stitch geometry's second lens texture coordinates and blend
 * weights, to bind them as vertex attributes when drawing.
 */
public interface BlendRenderer {

    void setAlphaBufferHandle(int handle);

    void setRightTexCoordBufferHandle(int handle);
}
