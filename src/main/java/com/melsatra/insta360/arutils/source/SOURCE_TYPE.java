package com.melsatra.insta360.arutils.source;

/**
 * What a source holds.
 */
public enum SOURCE_TYPE {
    UNKNOWN,
    IMAGE,
    VIDEO,
    LIVE_STREAM,
    BITMAP,
    TEXTURE
}
