package com.melsatra.extradata;

import okio.ByteString;

/**
 * Turns a work's joined extra-data values into a short id: the MD5 of the text, in hex.
 */
public class StringIdHasher {
    public String hash(String text) {
        return ByteString.encodeUtf8(text).md5().hex();
    }
}
