/*
 * Immutable holder: every field is final and set only by the constructor, and each getter returns
 * its field unchanged, so a built config can be passed along freely.
 */
package com.melsatra.insta360.sdk.render.util;

import android.graphics.Bitmap;

/**
 * What Insta360PanoRenderer.captureScreen reads: the region (surface pixels, from the top left),
 * the scale the surface is divided by, the bitmap format, the optional blur and the callback.
 */
public class CaptureConfig {

    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final int scale;
    private final Bitmap.Config config;
    private final boolean needBlur;
    /**
     * The radius is stored even when needBlur is false.
     */
    private final int radius;
    private final CaptureScreenCallback callback;

    /**
     * No argument is checked here: zero or negative sizes, a zero scale, a null config or a null
     * callback are stored as given, and any check falls to the code that reads them.
     */
    public CaptureConfig(int x, int y, int width, int height, int scale, Bitmap.Config config,
                         boolean needBlur, int radius, CaptureScreenCallback callback) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.config = config;
        this.needBlur = needBlur;
        this.radius = radius;
        this.callback = callback;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getScale() {
        return scale;
    }

    public Bitmap.Config getConfig() {
        return config;
    }

    public boolean isNeedBlur() {
        return needBlur;
    }

    public int getRadius() {
        return radius;
    }

    public CaptureScreenCallback getCallback() {
        return callback;
    }
}
