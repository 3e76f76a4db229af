/*
 * Wraps a SeamlessBlender that blends left and right images, and caches three maps it produces so
 * they can be sampled by UV coordinate. Setup depends on order. setEnabled(true) comes first. Then
 * init or reinit creates the blender, with a blend angle picked from the lens type in the offset
 * string. Then setImageSource, setImageBitmap or setImageData passes pixels to the blender and
 * fills the maps. canUseSeamless is true only once the maps are ready and the worker is enabled,
 * and release drops the blender, maps, sizes and cached source key.
 */
package com.melsatra.insta360.sdk.render.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.melsatra.algorithm.SeamlessBlender;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.LENSTYPE;

import k.a.t.j_2;

public class SeamlessWorker {

    private final String tag = "SeamlessWorker";
    SeamlessBlender blender;
    int width;
    int height;
    /**
     * Maps fetched from the blender and read by leftMap, rightMap and leftAlphaMap; they are null
     * until initMaps runs and again after release.
     */
    SeamlessBlender.BlenderMap leftMap;
    SeamlessBlender.BlenderMap rightMap;
    SeamlessBlender.BlenderMap leftAlpha;
    /**
     * Kept so reinit can tell whether the offset changed.
     */
    String offset;
    boolean enabled = false;
    /**
     * Key of the last source loaded; setImageSource skips a source with the same key while leftMap
     * exists.
     */
    private String imageSourceKey;
    /**
     * Set by initMaps and cleared only by release.
     */
    boolean mapsReady;

    public SeamlessWorker() {
    }

    // Bilinear sampling of a map with the given number of channels, wrapping at the right and bottom edges
    private float[] sampleMap(float px, float py, SeamlessBlender.BlenderMap map, int channels) {
        int x0 = (int) px;
        int y0 = (int) py;
        int x1 = x0 + 1;
        int y1 = y0 + 1;

        // At the last column or row the neighbour wraps to index 0, so the edge blends with the
        // opposite edge.
        if (x1 >= map.width) {
            x1 = 0;
        }
        if (y1 >= map.height) {
            y1 = 0;
        }
        // u and v weight toward x0 and y0: px = 2.25 gives x0 = 2 and u = 0.75.
        float u = 1 - px + x0;
        float v = 1 - py + y0;

        // These weights apply to corners (x0,y0), (x1,y0), (x0,y1) and (x1,y1); with u = 0.75 and
        // v = 0.5 they are 0.375, 0.125, 0.375 and 0.125, summing to 1.
        float w0 = u * v;
        float w1 = v - w0;
        float w2 = u - w0;
        float w3 = 1 - u - v + w0;

        // Pixel indices are row-major, and each pixel holds channels consecutive floats in data.
        int c0 = y0 * map.width + x0;
        int c1 = y0 * map.width + x1;
        int c2 = y1 * map.width + x0;
        int c3 = y1 * map.width + x1;

        float[] result = new float[channels];

        for (int i = 0; i < channels; i++) {
            result[i] = map.data[channels * c0 + i] * w0 + map.data[channels * c1 + i] * w1 + map.data[channels * c2 + i] * w2 + map.data[channels * c3 + i] * w3;
        }

        return result;

    }


    public int blendImage(String leftFilePath, String rightFilePath, int mOffsetX, int mOffsetY) {

        // Returns -1 when there is no blender (before init or after release) or either path is
        // empty; otherwise it returns the blender's own result.
        if (blender != null && (!TextUtils.isEmpty(leftFilePath) && !TextUtils.isEmpty(rightFilePath))) {
            return blender.blendImage(leftFilePath, rightFilePath, mOffsetX, mOffsetY);
        }
        return -1;
    }

    public int blendImageWithNotSetImage(String leftFilePath, String rightFilePath, int mOffsetX, int mOffsetY) {

        if (blender != null && (!TextUtils.isEmpty(leftFilePath) && !TextUtils.isEmpty(rightFilePath))) {
            return blender.blendImageWithNotSetImage(leftFilePath, rightFilePath, mOffsetX, mOffsetY);
        }
        return -1;
    }


    public boolean canUseSeamless() {
        return mapsReady && enabled;
    }

    public void cancelBlend() {
        if (blender != null) {
            blender.cancelBlend();
        }
    }


    /**
     * Each getter allocates a new BlenderMap and lets the blender fill it.
     */
    public SeamlessBlender.BlenderMap getLeftAlpha(SeamlessBlender blender) {
        SeamlessBlender.BlenderMap temp_left_alpha = new SeamlessBlender.BlenderMap();
        blender.getLeftAlpha(temp_left_alpha);
        return temp_left_alpha;
    }

    public SeamlessBlender.BlenderMap getLeftMap(SeamlessBlender blender) {
        SeamlessBlender.BlenderMap temp_left_map = new SeamlessBlender.BlenderMap();
        blender.getLeftMap(temp_left_map);
        return temp_left_map;
    }

    public SeamlessBlender.BlenderMap getRightMap(SeamlessBlender blender) {
        SeamlessBlender.BlenderMap temp_right_map = new SeamlessBlender.BlenderMap();
        blender.getRightMap(temp_right_map);
        return temp_right_map;
    }


    public void init(int width, int height, String offset) {
        // Does nothing unless enabled, both sizes are positive and offset is non-empty, so
        // setEnabled(true) must come first.
        if (this.enabled && width > 0 && height > 0 && !TextUtils.isEmpty(offset)) {
            Log.i(tag, " init: "+width +", "+height +", "+offset);
            blender = new SeamlessBlender(0);
            this.width = width;
            this.height = height;
            this.offset = offset;
            if (offset != null) {
                // The first lens's version picks the angle: 12 for ONE, 10 for ONEX, and 8 for the
                // waterproof and diving types; any other type sets no angle.
                FishEyeMode fishEyeMode = FishEyeMode.parseOffset(offset);

                if (fishEyeMode.getLens(0).getLenVersion() == LENSTYPE.ONE.getType()) {
                    blender.setBlendAngle(12);
                } else if (fishEyeMode.getLens(0).getLenVersion() == LENSTYPE.ONE_WATERPROOF.getType()) {
                    blender.setBlendAngle(8);
                } else if (fishEyeMode.getLens(0).getLenVersion() == LENSTYPE.ONEX.getType()) {
                    blender.setBlendAngle(10);
                } else if (fishEyeMode.getLens(0).getLenVersion() == LENSTYPE.ONEXDIVING_WATER.getType()) {
                    blender.setBlendAngle(8);
                } else if (fishEyeMode.getLens(0).getLenVersion() == LENSTYPE.ONEXWATERPROOF.getType()) {
                    blender.setBlendAngle(8);
                }
            }
            blender.init(this.width, this.height, this.offset);

        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public float[] leftAlphaMap(float fU, float fV) {
        // Coordinates in [0, 1] map onto the whole grid, 1 landing on the last row or column; call
        // only once canUseSeamless is true, as the maps are null before.
        return sampleMap(fU * (leftAlpha.width - 1), fV * (leftAlpha.height - 1), leftAlpha, 1);

    }

    public float[] leftMap(float fU, float fV) {

        return sampleMap(fU * (leftMap.width - 1), fV * (leftMap.height - 1), leftMap, 2);

    }

    public void reinit(int width, int height, String offset) {
        if (this.enabled && width > 0 && height > 0 && !TextUtils.isEmpty(offset)) {

            // On the first call the width differs from the stored 0, so the offset comparison is
            // not reached before init has set it.
            if(width != this.width || height != this.height || !this.offset.equals(offset)){
                Log.i(tag, " reinit: "+width +", "+height +", "+offset);
                // The old blender is released before init replaces it, with the blend angle of
                // the new offset.
                if (blender != null) {
                    blender.release();
                    blender = null;
                }

                init(width, height, offset);
            }
        }
    }

    /**
     * enabled is left as it is, so init can run again after release.
     */
    public void release() {
        imageSourceKey = null;
        mapsReady =false;
        if (blender != null) {
            blender.release();
            blender = null;
        }
        leftMap = null;
        rightMap = null;
        leftAlpha = null;
        height = 0;
        width = 0;
    }

    public float[] rightMap(float fU, float fV) {

        return sampleMap(fU * (rightMap.width - 1), fV * (rightMap.height - 1), rightMap, 2);

    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setImageBitmap(Bitmap bitmap) {
        // Null or recycled bitmaps are ignored; the pixels are copied row by row as packed ARGB
        // ints, width * height of them.
        if (blender != null && bitmap != null && !bitmap.isRecycled()) {
            Log.i(tag, " setImageBitmap: " + bitmap);

            int[] rgb = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(rgb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

            setImageData(rgb);


        }
    }

    public void setImageData(int[] rgb) {
        if (blender != null && rgb != null) {
            Log.i(tag, " setImageData: " + rgb);
            blender.setImageData(rgb);
            // Each new image refetches all three maps from the blender.
            initMaps();
        }
    }


    public void setImageSource(ImageSource imageSource) {
        // imageSource must not be null, because getData is called on it before any other check.
        if (this.imageSourceKey != null && this.imageSourceKey.equals(imageSource.getData().toString())) {
            if(this.leftMap != null ){
                return;
            }
        }

        // The enabled check comes after the key comparison but before any loading.
        if(!enabled){
            return;
        }

        try {
            // The key is stored only after loading succeeds, so a retry after a failure still
            // reloads.
            String key = imageSource.getData().toString();
            Log.i(tag, " setImageSource: "+key);
            Bitmap bitmap = imageSource.getBitmapRef();
            if(bitmap != null){
                setImageBitmap(bitmap);
            }  else {
                // Fallback: a bitmap is loaded from the source, its pixels are copied by
                // setImageBitmap, and it is recycled straight away.
                Bitmap temp =imageSource.getBitmapByUrl(j_2.b.get());
                setImageBitmap(temp);
                temp.recycle();
            }
            this.imageSourceKey = key;


        } catch (Throwable throwable) {
            // Failures are printed, not rethrown.
            throwable.printStackTrace();
        }

    }

    private void initMaps() {
        if (blender != null && this.enabled) {
            Log.i(tag, "initMaps");
            long start = System.currentTimeMillis();
            leftMap = getLeftMap(blender);
            Log.i(tag, "getLeftMap :" + leftMap.width + "," + leftMap.height + " length:" + leftMap.data.length);
            rightMap = getRightMap(blender);
            Log.i(tag, "mRightMap :" + rightMap.width + "," + rightMap.height + " length:" + rightMap.data.length);
            leftAlpha = getLeftAlpha(blender);
            Log.i(tag, "mLeftAlphaMap :" + leftAlpha.width + "," + leftAlpha.height + " length:" + leftAlpha.data.length);
            Log.i(tag, "Seamless initMaps :" + (System.currentTimeMillis() - start) + " MS");
            // mapsReady turns true only when all three maps are present.
            if (leftMap != null && rightMap != null && leftAlpha != null) {
                mapsReady = true;
            }
        }
    }
}
