// Stand-in: the EGL holder (an EGL display, a context shared with another one, and the window and
// pbuffer surfaces made on it); called members only. It makes no EGL calls: its context and
// surfaces are plain tokens, and making one current or swapping buffers does nothing.
package com.melsatra.arcompose;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

public class EglCore {

    private final EGLContext mContext = new EGLContext() {
        @Override
        public GL getGL() {
            return null;
        }
    };

    public EglCore(EGLContext sharedContext, boolean recordable) {
    }

    public EGLContext getEGLContext() {
        return mContext;
    }

    public EGLSurface createWindowSurface(Object surface) {
        return new EGLSurface() {
        };
    }

    public EGLSurface createOffscreenSurface(int width, int height) {
        return new EGLSurface() {
        };
    }

    public void makeCurrent(EGLSurface drawSurface, EGLSurface readSurface) {
    }

    public void swapBuffers(EGLSurface surface) {
    }

    public void destroyEglSurface(EGLSurface surface) {
    }

    public void release() {
    }
}
