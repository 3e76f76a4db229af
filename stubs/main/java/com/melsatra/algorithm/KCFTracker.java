/*
 * Stand-in: the native KCF object tracker (a native library that is not in the checkout).
 * Called members only; the tracking stays native.
 */
package com.melsatra.algorithm;

import android.graphics.Rect;

public class KCFTracker {

    /** A frame to track in: width x height pixels as read back from GL (RGBA bytes). */
    public static class TrackerImage {
        public int width;
        public int height;
        public byte[] data;
    }

    /** Starts tracking what lies in rect of image. */
    public native void init(TrackerImage image, Rect rect);

    /** Finds the tracked object in image and puts its rectangle in rect; false when lost. */
    public native boolean update(TrackerImage image, Rect rect);

    public native void deinit();
}
