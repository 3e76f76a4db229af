package com.melsatra.insta360.arutils.utils;

import android.util.Log;

public class Insta360Log {

    /**
     * This switch gates only v, i, w and d. Errors are logged even when it is off.
     */
    private static boolean enabled = true;

    /**
     * 日志级别：VERBOSE
     *
     * @param TAG     标签名
     * @param content 日志内容
     */
    public static void v(String TAG, String content) {
        // A null tag or content is dropped without logging.
        if (enabled && TAG != null && content != null) {
            Log.v(TAG, content);
        }
    }

    /**
     * 日志级别：INFO
     *
     * @param TAG     标签名
     * @param content 日志内容
     */
    public static void i(String TAG, String content) {
        if (enabled && TAG != null && content != null) {
            Log.i(TAG, content);
        }
    }

    /**
     * 日志级别：WARNING
     *
     * @param TAG     标签名
     * @param content 日志内容
     */
    public static void w(String TAG, String content) {
        if (enabled && TAG != null && content != null) {
            Log.w(TAG, content);
        }
    }

    /**
     * 日志级别：DEBUG
     *
     * @param TAG     标签名
     * @param content 日志内容
     */
    public static void d(String TAG, String content) {
        if (enabled && TAG != null && content != null) {
            Log.d(TAG, content);
        }
    }

    /**
     * 日志级别：ERROR
     *
     * @param TAG     标签名
     * @param content 日志内容
     */
    public static void e(String TAG, String content) {
        // The enabled flag is not checked, so errors are always written.
        if (TAG != null && content != null) {
            Log.e(TAG, content);
        }
    }

    public static void printStackTrace(String TAG) {
    }

    public static void setEnabled(boolean en) {
        enabled = en;
    }

}
