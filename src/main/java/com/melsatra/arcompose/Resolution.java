/*
 * Fixed pixel size; width and height cannot change after construction.
 */
package com.melsatra.arcompose;

public class Resolution {
    public final int width;
    public final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
