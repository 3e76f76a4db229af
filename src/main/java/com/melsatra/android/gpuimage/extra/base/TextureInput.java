package com.melsatra.android.gpuimage.extra.base;

/**
 * One input texture of a multi-input filter, by where its image comes from: a file path, or
 * "res_" followed by a resource id.
 */
public class TextureInput {

    private final String source;

    public TextureInput(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
