/*
 * Stand-in: the native seamless blender of the two lens pictures (a native library that is not
 * in the checkout). Called members only, in plain Java: no served package blends a lens seam, so a
 * blend writes the input picture to the output as it is, and the maps show the picture as it is
 * (texture coordinates equal to the place, all of it from the left lens). init keeps the size and
 * offset, release drops them.
 */
package com.melsatra.algorithm;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SeamlessBlender {

    /** A blend map: width x height texels, data row by row with the channels interleaved. */
    public static class BlenderMap {
        public int width;
        public int height;
        public float[] data;
    }

    private final int mode;
    private int blendAngle;
    private int width;
    private int height;
    private String offset;

    public SeamlessBlender(int mode) {
        this.mode = mode;
    }

    public void setBlendAngle(int blendAngle) {
        this.blendAngle = blendAngle;
    }

    public void init(int width, int height, String offset) {
        this.width = width;
        this.height = height;
        this.offset = offset;
    }

    /** The maps do not depend on the picture. */
    public void setImageData(int[] argb) {
    }

    public void getLeftAlpha(BlenderMap map) {
        fill(map, 1, 1, 1);
    }

    public void getLeftMap(BlenderMap map) {
        fill(map, 2, 2, 0, 0, 1, 0, 0, 1, 1, 1);
    }

    public void getRightMap(BlenderMap map) {
        fill(map, 2, 2, 0, 0, 1, 0, 0, 1, 1, 1);
    }

    /** Writes the picture at leftFilePath to rightFilePath: 0, or -1 when it cannot. */
    public int blendImage(String leftFilePath, String rightFilePath, int offsetX, int offsetY) {
        try (InputStream in = new FileInputStream(leftFilePath);
             OutputStream out = new FileOutputStream(rightFilePath)) {
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, count);
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public int blendImageWithNotSetImage(String leftFilePath, String rightFilePath, int offsetX, int offsetY) {
        return blendImage(leftFilePath, rightFilePath, offsetX, offsetY);
    }

    /** A blend runs to its end on the caller's thread: nothing to cancel. */
    public void cancelBlend() {
    }

    public void release() {
        width = 0;
        height = 0;
        offset = null;
    }

    private static void fill(BlenderMap map, int width, int height, float... data) {
        map.width = width;
        map.height = height;
        map.data = data;
    }
}
