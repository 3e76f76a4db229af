// Stand-in: arcompose's JNI helpers (native code that reads the current EGL context's handle and
// sets a Surface's buffer size); called members only. No EGL context is ever current here (EglCore
// is a stand-in too), so the handle is 0, and no buffer size is set.
package com.melsatra.arcompose;

import android.view.Surface;

public class JniUtils {

    public static long getCurrentEglContextNativeHandle() {
        return 0;
    }

    public static void setSurfaceBufferSize(Surface surface, int width, int height) {
    }
}
