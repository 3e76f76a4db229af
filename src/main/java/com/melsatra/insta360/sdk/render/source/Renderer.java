package com.melsatra.insta360.sdk.render.source;

/**
 * What SourceManager asks of the renderer when the current source changes.
 */
public interface Renderer {

    /**
     * Reload the texture from the current source; false if that could not start.
     */
    boolean setTextureDirty();

    /**
     * Rebuild the model for the current source.
     */
    boolean setModelDirty();
}
