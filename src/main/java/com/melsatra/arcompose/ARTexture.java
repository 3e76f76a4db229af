package com.melsatra.arcompose;

import javax.microedition.khronos.egl.EGLContext;

/**
 * A texture handed between GL threads: its id and target, the texture and gyro matrices, the EGL
 * context it lives in (as object and native handle) and its time on the System.nanoTime() clock.
 */
public class ARTexture implements Cloneable {

    public enum Type {
        GLES2_2D,
        GLES2_OES
    }

    public static final float[] IDENTITY_MATRIX = {
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1};

    public final int textureId;
    public final Type type;
    public final float[] matrix;
    public final float[] gyroMatrix;
    public final EGLContext eglContext;
    public final long nativeEglContext;
    public final long timestampNsSysClock;

    public ARTexture(int textureId, Type type, float[] matrix, float[] gyroMatrix, EGLContext eglContext,
                     long nativeEglContext, long timestampNsSysClock) {
        this.textureId = textureId;
        this.type = type;
        this.matrix = matrix;
        this.gyroMatrix = gyroMatrix;
        this.eglContext = eglContext;
        this.nativeEglContext = nativeEglContext;
        this.timestampNsSysClock = timestampNsSysClock;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
