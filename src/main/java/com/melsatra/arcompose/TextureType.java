package com.melsatra.arcompose;

/**
 * GLES2 texture targets a renderer or filter samples from.
 */
public enum TextureType {
    GL2_OES,
    GL2_2D
}
