/*
 * Stand-in: the native seamless blender of the two lens pictures (a native library that is not
 * in the checkout). Called members only; what it computes stays native, what is set is kept.
 */
package com.melsatra.algorithm;

public class SeamlessBlender {

    /** A blend map: width x height texels, data row by row with the channels interleaved. */
    public static class BlenderMap {
        public int width;
        public int height;
        public float[] data;
    }

    private final int mode;
    private int blendAngle;

    public SeamlessBlender(int mode) {
        this.mode = mode;
    }

    public void setBlendAngle(int blendAngle) {
        this.blendAngle = blendAngle;
    }

    public native void init(int width, int height, String offset);

    public native void setImageData(int[] argb);

    public native void getLeftAlpha(BlenderMap map);

    public native void getLeftMap(BlenderMap map);

    public native void getRightMap(BlenderMap map);

    public native int blendImage(String leftFilePath, String rightFilePath, int offsetX, int offsetY);

    public native int blendImageWithNotSetImage(String leftFilePath, String rightFilePath, int offsetX, int offsetY);

    public native void cancelBlend();

    public native void release();
}
