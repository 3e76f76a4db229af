package com.melsatra.insta360.sdk.render.util;

/**
 * Derives the video form of a fragment shader from its image form. A video frame arrives as an
 * external OES texture, so the video form enables GL_OES_EGL_image_external and samples through
 * samplerExternalOES where the image form uses sampler2D; the rest of the source, with the
 * uniforms the models set by name, stays as it is.
 */
public class ShaderUtil {

    private static final String EXTERNAL_EXTENSION = "#extension GL_OES_EGL_image_external : require\n";

    /**
     * Used for the video materials of the single-lens models.
     */
    public static String toVideoShader(String imageShader) {
        return EXTERNAL_EXTENSION + imageShader.replace("sampler2D", "samplerExternalOES");
    }

    /**
     * Used for the video materials of the planar models that may carry a second texture.
     */
    public static String toDualSource(String imageShader) {
        return toVideoShader(imageShader);
    }

    /**
     * Used for the video materials of the planar stitch models (dual_uv_alpha_blend shader).
     */
    public static String createDualShader(String imageShader) {
        return toVideoShader(imageShader);
    }

    /**
     * Used for the video materials of the spherical stitch models (alpha blend shader).
     */
    public static String toAlphaShader(String imageShader) {
        return toVideoShader(imageShader);
    }
}
