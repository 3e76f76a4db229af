/*
 * Stand-in: the native KCF object tracker (a native library that is not in the checkout).
 * Called members only, in plain Java: nothing is tracked, the object stays where init put it.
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

    private Rect tracked;

    /** Starts tracking what lies in rect of image. */
    public void init(TrackerImage image, Rect rect) {
        tracked = new Rect(rect);
    }

    /** Puts the tracked object's rectangle, where init put it, in rect; false when none is tracked. */
    public boolean update(TrackerImage image, Rect rect) {
        if (tracked == null) {
            return false;
        }
        rect.set(tracked);
        return true;
    }

    public void deinit() {
        tracked = null;
    }
}
