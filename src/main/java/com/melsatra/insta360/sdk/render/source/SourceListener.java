package com.melsatra.insta360.sdk.render.source;

/**
 * Implemented by a renderer that draws the sources of a SourceManager.
 */
public interface SourceListener extends Renderer {
}
