/*
 * Exposes a DirectTextureFilter through methods that take plain int texture-type codes.
 * jniTextureTypeToEnum turns those codes into TextureType values before init reaches the filter.
 */
package com.melsatra.arcompose;

import java.util.Locale;

public class TextureFilterWrapper {
    private static final int GL2_OES_TEXTURE = 0;
    private static final int GL2_2D_TEXTURE = 1;

    private BaseTextureFilter mFilterObject;

    public TextureFilterWrapper(DirectTextureFilter filterObject) {
        mFilterObject = filterObject;
    }

    private int init(
            int width,
            int height,
            int textureType,
            int targetFramebuffer,
            boolean mipmap
    ) {
        return mFilterObject.init(
                width,
                height,
                jniTextureTypeToEnum(textureType),
                targetFramebuffer,
                mipmap);
    }

    private int filter(int textureId, long timestampNs) {
        // The cast holds because the constructor accepts only a DirectTextureFilter.
        return ((DirectTextureFilter) mFilterObject).filterToCurrentFb(textureId, timestampNs);
    }

    private static TextureType jniTextureTypeToEnum(int jniType) {
        switch (jniType) {
            case GL2_OES_TEXTURE:
                return TextureType.GL2_OES;
            case GL2_2D_TEXTURE:
                return TextureType.GL2_2D;
            default:
                // Only codes 0 (OES) and 1 (2D) are accepted; any other value throws
                // IllegalArgumentException.
                throw new IllegalArgumentException(
                        String.format(Locale.getDefault(), "native texture type: %d", jniType));
        }
    }

    private void deInit() {
        mFilterObject.deInit();
    }
}
