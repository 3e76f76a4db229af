package com.melsatra.extradata;

/**
 * Called on ARObject's worker thread when an async parse has finished, whether or not it found
 * data.
 */
public interface AsyncCallback {
    void finish();
}
