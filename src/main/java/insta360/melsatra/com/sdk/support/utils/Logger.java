/*
 * Wraps android.util.Log with a per-instance tag and on/off switch plus a class-wide level
 * threshold; a message is written only when the instance is enabled and the shared LEVEL is at or
 * below the method's own rank, from 1 for v up to 5 for e.
 */
package insta360.melsatra.com.sdk.support.utils;

import android.util.Log;

public class Logger {
    /**
     * Shared by all instances, and the class has no setter for it, so at its value 2 verbose
     * messages are dropped while d, i, w and e pass when enabled.
     */
    private static int LEVEL = 2;
    private static final int LOG_VERBOSE = 1;
    private static final int LOG_DEBUG = 2;
    private static final int LOG_INFORMATION = 3;
    private static final int LOG_WARNING = 4;
    private static final int LOG_ERROR = 5;
    private String mName;
    private boolean mEnabled;

    public Logger(String name, boolean enabled) {
        this.mName = name;
        this.mEnabled = enabled;
    }

    public static Logger getLogger(String name) {
        return new Logger("Logger: " + name, true);
    }

    public static Logger getLogger(String name, boolean enabled) {
        return new Logger("Logger: " + name, enabled);
    }

    public static Logger getLogger(Class object) {
        return new Logger("Logger: " + object.getSimpleName(), true);
    }

    public static Logger getLogger(Class object, boolean enabled) {
        return new Logger("Logger: " + object.getSimpleName(), enabled);
    }

    public void v(String s) {
        if (LEVEL <= 1 && this.mEnabled) {
            Log.v(this.mName, s);
        }

    }

    public void d(String s) {
        if (LEVEL <= 2 && this.mEnabled) {
            Log.d(this.mName, s);
        }

    }

    public void i(String s) {
        if (LEVEL <= 3 && this.mEnabled) {
            Log.i(this.mName, s);
        }

    }

    public void w(String s) {
        if (LEVEL <= 4 && this.mEnabled) {
            Log.w(this.mName, s);
        }

    }

    public void e(String s) {
        if (LEVEL <= 5 && this.mEnabled) {
            Log.e(this.mName, s);
        }

    }
}
