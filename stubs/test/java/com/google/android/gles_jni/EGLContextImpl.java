package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for android-all's EGLContextImpl, which makes its GL natively: EGL10's constants
 * (EGL_NO_CONTEXT) are made of it. Like the EGLContext stand-in beside it, it comes first on the
 * tests' class path. It keeps its handle and has no GL.
 */
public class EGLContextImpl extends EGLContext {

    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return null;
    }
}
