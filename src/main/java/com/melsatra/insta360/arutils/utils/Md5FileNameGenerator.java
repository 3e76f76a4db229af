package com.melsatra.insta360.arutils.utils;

import okio.ByteString;

/**
 * Names a file (or a cache entry) after a url or any text: the MD5 of the text, in hex.
 */
public class Md5FileNameGenerator {
    public String generate(String text) {
        return ByteString.encodeUtf8(text).md5().hex();
    }
}
