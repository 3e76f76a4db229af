package com.melsatra.insta360.sdk.render.util;

/**
 * Shader source conversions for the loop stitch models; the same conversion as ShaderUtil.
 */
public class ShaderConverter {

    public static String toVideoShader(String imageShader) {
        return ShaderUtil.toVideoShader(imageShader);
    }
}
