/*
 * Static wrappers that pass each tag and message unchanged to android.util.Log at the named
 * priority and return its result, the number of bytes written.
 */
package com.melsatra.nativeutils;

/**
 * The SDK's log, written to android.util.Log.
 */
public class Log {

    public static int v(String tag, String msg) {
        return android.util.Log.v(tag, msg);
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }

    public static int w(String tag, String msg) {
        return android.util.Log.w(tag, msg);
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }
}
