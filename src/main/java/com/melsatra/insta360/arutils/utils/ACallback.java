package com.melsatra.insta360.arutils.utils;

/**
 * Called when a piece of work (a download, a model swap) is done.
 */
public interface ACallback {
    void callback();
}
