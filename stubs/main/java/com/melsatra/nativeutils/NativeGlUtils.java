// Stand-in: GL helpers in the SDK's native library (native_utils, loaded by ARPlayer); called
// members only. The method stays native and no library is made for it.
package com.melsatra.nativeutils;

public class NativeGlUtils {

    public static native long getCurrentEglContextNativeHandle();
}
