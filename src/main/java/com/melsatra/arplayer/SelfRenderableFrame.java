package com.melsatra.arplayer;

/**
 * A frame put into a GlTarget that renders itself: the target's native side calls back into
 * onRelease, with doRender true to show the frame or false to drop it. Subclasses set the buffer
 * size.
 */
public abstract class SelfRenderableFrame {
    protected int width;
    protected int height;

    /**
     * Returns 0, or a negative error when the frame cannot be released (again).
     */
    protected abstract int onRelease(boolean doRender);
}
