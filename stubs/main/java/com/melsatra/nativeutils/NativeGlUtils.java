// Stand-in: GL helpers in the SDK's native library (native_utils, loaded by ARPlayer); called
// members only. There is no EGL context here, so the current one's handle is 0 (none).
package com.melsatra.nativeutils;

public class NativeGlUtils {

    public static long getCurrentEglContextNativeHandle() {
        return 0;
    }
}
