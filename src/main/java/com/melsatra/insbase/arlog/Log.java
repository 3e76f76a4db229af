package com.melsatra.insbase.arlog;

/**
 * The SDK's log, written to android.util.Log.
 */
public class Log {

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }
}
