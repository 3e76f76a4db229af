package com.melsatra.insta360.sdk.render.ext3d.shader;

import com.melsatra.insta360.sdk.render.ext3d.renderer.BlendRenderer;

/**
 * The vertex shader of the stitch models: besides the first lens texture coordinates it passes
 * the second lens coordinates (aSecondTextureCoord) and the blend weights (aAlpha) on to the
 * fragment shader, from the buffers a stitch geometry hands over.
 */
public class StitchVertexShader extends SecondUvAlphaShader implements BlendRenderer {

    @Override
    public void setAlphaBufferHandle(int handle) {
        setAlphaBuffer(handle);
    }

    @Override
    public void setRightTexCoordBufferHandle(int handle) {
        setSecondTexCoordBuffer(handle);
    }
}
