package com.melsatra.arcompose;

import android.content.Context;

/**
 * Holds the context ImagePipeline was given, for renderers created later without one.
 */
public class AppContextStab {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
