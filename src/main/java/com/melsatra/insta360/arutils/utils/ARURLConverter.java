package com.melsatra.insta360.arutils.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Makes a url safe to hand to the native readers: characters outside a url's own (spaces,
 * non-ASCII letters, ...) are percent-encoded, its separators are kept.
 */
public class ARURLConverter {
    public static String getURLEncoderString(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8")
                    .replace("%3A", ":")
                    .replace("%2F", "/")
                    .replace("%3F", "?")
                    .replace("%3D", "=")
                    .replace("%26", "&")
                    .replace("%25", "%")
                    .replace("%23", "#")
                    .replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }
}
