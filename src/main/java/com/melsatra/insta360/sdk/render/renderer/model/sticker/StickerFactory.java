/*
 * Builds sticker models for the renderer from an Android drawable resource, an image file or a
 * ready texture, and packs sticker settings into StickerInfo records. The short overloads fill in
 * defaults and forward to one full method per image source and shape. The defaults are a 4 by 2
 * grid for planar models, the negative Y axis as rotation center, a fade rate of 0 when none is
 * given and a scale of 1. Each full method gets the image size, derives a projection radius from
 * it and picks the logo or plain variant of the planar or spherical model. It then turns on
 * transparency and blending before returning the model.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import org.rajawali3d.math.vector.Vector3;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.c;

public class StickerFactory {

    /**
     * Reads only the resource's width and height. inJustDecodeBounds makes BitmapFactory fill
     * outWidth and outHeight without allocating pixels, and they are -1 when the data can't be
     * decoded. Returns {width, height}.
     */
    public static int[] getImageOptions(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        return new int[] {options.outWidth, options.outHeight};
    }

    /**
     * Same size-only read for a path on disk; the path itself is not checked here.
     */
    public static int[] getImageOptions(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return new int[] {options.outWidth, options.outHeight};
    }

    /**
     * Planar sticker from a resource with the default grid, rotation center on the negative Y axis
     * and a scale of 1.
     */
    public static ISticker createPlanarSticker(Context context, String name, int resId, double degAngle, float fadeRate, boolean logoMode) {
        int columns = 4;
        int rows = 2;
        return createPlanarSticker(context, name, columns, rows, resId, degAngle, Vector3.NEG_Y, fadeRate, 1.0f, logoMode);
    }

    /**
     * Same, with no fade: fadeRate 0 and scale 1.
     */
    public static ISticker createPlanarSticker(Context context, String name, int resId, double degAngle, boolean logoMode) {
        return createPlanarSticker(context, name, resId, degAngle, 0.0f, 1.f, logoMode);
    }

    /**
     * Caller chooses the scale; grid and rotation center keep their defaults.
     */
    public static ISticker createPlanarSticker(Context context, String name, int resId, double degAngle, float fadeRate, float scaleRatio, boolean logoMode) {
        int columns = 4;
        int rows = 2;
        return createPlanarSticker(context, name, columns, rows, resId, degAngle, Vector3.NEG_Y, fadeRate, scaleRatio, logoMode);
    }

    /**
     * Caller chooses the rotation center; only the grid stays at 4 by 2.
     */
    public static ISticker createPlanarSticker(Context context, String name, int resId, double degAngle, Vector3 center, float fadeRate, float scaleRatio, boolean logoMode) {
        int columns = 4;
        int rows = 2;
        return createPlanarSticker(context, name, columns, rows, resId, degAngle, center, fadeRate, scaleRatio, logoMode);
    }

    /**
     * Full planar method for a resource. The radius is half the image diagonal, e.g. a 400x300
     * image gives sqrt(200*200 + 150*150) = 250, and it is passed to the model with the pixel
     * size.
     */
    public static ISticker createPlanarSticker(Context context, String stickerName, int columns, int rows, int resId, double degAngle, Vector3 center, float fadeRate, float scaleRatio, boolean logoMode) {
        int imgW;
        int imgH;
        {
            int[] options = getImageOptions(context, resId);
            imgW = options[0];
            imgH = options[1];
        }
        // A resId of -1 means no resource and is rejected before a bitmap or model is built.
        if (resId == -1) {
            throw new RuntimeException("the resId is null!!!");
        }
        // 计算球上图片能投影到的最大半径
        float sRadius = (float) Math.sqrt(imgW / 2.0 * imgW / 2.0 + imgH / 2.0 * imgH / 2.0);
        // The texture name ends in the current time in milliseconds, so stickers made at different
        // times get distinct names, but two made within the same millisecond share one. The full
        // bitmap is decoded here, apart from the size-only pass.
        ATexture texture = new c(stickerName, "sticker_p_" + System.currentTimeMillis(), BitmapFactory.decodeResource(context.getResources(), resId));
        texture.O(true);

        ISticker model;
        // logoMode picks the logo variant; both variants take the same arguments.
        if (logoMode) {
            model = new PlanarLogoModel(stickerName, columns, rows, imgW, imgH, sRadius, degAngle, fadeRate, scaleRatio, texture);
        } else {
            model = new PlanarStickerModel(stickerName, columns, rows, imgW, imgH, sRadius, degAngle, fadeRate, scaleRatio, texture);
        }
        model.setRotationCenter(center);
        model.setTransparent(true);
        model.setBlendingEnabled(true);
        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA adds the source color unscaled and scales what lies
        // behind by one minus the source alpha, the blend for colors already multiplied by their
        // alpha.
        model.setBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        return model;
    }

    /**
     * Planar sticker from an existing texture; no bitmap is read, so the caller must give its
     * pixel size.
     */
    public static ISticker createPlanarSticker(Context context, String name, ATexture texture, int width, int height, double degAngle, Vector3 center, float fadeRate, float scaleRatio, boolean logoMode) {
        int columns = 4;
        int rows = 2;
        return createPlanarSticker(context, name, columns, rows, texture, width, height, degAngle, center, fadeRate, scaleRatio, logoMode);
    }

    /**
     * File-based counterparts of the resource overloads above, with the same defaults.
     */
    public static ISticker createPlanarSticker(Context context, String name, String filePath, double degAngle, float fadeRate, boolean logoMode) {
        return createPlanarSticker(context, name, 4, 2, filePath, degAngle, Vector3.NEG_Y, fadeRate, 1.0f, logoMode);
    }

    public static ISticker createPlanarSticker(Context context, String name, String filePath, double degAngle, boolean logoMode) {
        return createPlanarSticker(context, name, filePath, degAngle, 0.0f, 1.f, logoMode);
    }

    public static ISticker createPlanarSticker(Context context, String name, String filePath, double degAngle, float fadeRate, float scaleRatio, boolean logoMode) {
        int columns = 4;
        int rows = 2;
        return createPlanarSticker(context, name, columns, rows, filePath, degAngle, Vector3.NEG_Y, fadeRate, scaleRatio, logoMode);
    }

    public static ISticker createPlanarSticker(Context context, String name, String filePath, double degAngle, Vector3 center, float fadeRate, float scaleRatio, boolean logoMode) {
        int columns = 4;
        int rows = 2;
        return createPlanarSticker(context, name, columns, rows, filePath, degAngle, center, fadeRate, scaleRatio, logoMode);
    }

    /**
     * Full planar method for an image file.
     */
    public static ISticker createPlanarSticker(Context context, String stickerName, int columns, int rows, String filePath, double degAngle, Vector3 center, float fadeRate, float scaleRatio, boolean logoMode) {

        int imgW;
        int imgH;
        {
            int[] options = getImageOptions(filePath);
            imgW = options[0];
            imgH = options[1];
        }
        // Throws when the path is empty or names no existing file, before any texture or model is
        // built.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            throw new RuntimeException("filePath is null!");
        }

        // 计算球上图片能投影到的最大半径
        float sRadius = (float) Math.sqrt(imgW / 2.0 * imgW / 2.0 + imgH / 2.0 * imgH / 2.0);
        ATexture texture = new c(stickerName, "sticker_p_" + System.currentTimeMillis(), BitmapFactory.decodeFile(filePath));
        texture.O(true);
        ISticker model;

        if (logoMode) {
            model = new PlanarLogoModel(stickerName, columns, rows, imgW, imgH, sRadius, degAngle, fadeRate, scaleRatio, texture);
        } else {
            model = new PlanarStickerModel(stickerName, columns, rows, imgW, imgH, sRadius, degAngle, fadeRate, scaleRatio, texture);
        }
        model.setRotationCenter(center);
        model.setTransparent(true);
        model.setBlendingEnabled(true);
        model.setBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        return model;
    }

    /**
     * Full planar method for a ready texture: the given imgW and imgH feed the radius, e.g.
     * 1920x1080 gives sqrt(960*960 + 540*540), about 1101.4.
     */
    public static ISticker createPlanarSticker(Context context, String stickerName, int columns, int rows, ATexture texture, int imgW, int imgH, double degAngle, Vector3 center, float fadeRate, float scaleRatio, boolean logoMode) {
        // A null texture is rejected before anything is logged or built.
        if (texture == null) {
            throw new RuntimeException("filePath is null!");
        }
        Log.i("tttt", "imageWidth:" + imgW
                + " imageHeight:" + imgH);
        // 计算球上图片能投影到的最大半径
        float sRadius = (float) Math.sqrt(imgW / 2.0 * imgW / 2.0 + imgH / 2.0 * imgH / 2.0);
        texture.O(true);
        ISticker model;

        if (logoMode) {
            model = new PlanarLogoModel(stickerName, columns, rows, imgW, imgH, sRadius, degAngle, fadeRate, scaleRatio, texture);
        } else {
            model = new PlanarStickerModel(stickerName, columns, rows, imgW, imgH, sRadius, degAngle, fadeRate, scaleRatio, texture);
        }
        model.setRotationCenter(center);
        model.setTransparent(true);
        model.setBlendingEnabled(true);
        model.setBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        return model;
    }

    /**
     * Spherical overloads fill in the negative Y rotation center and a scale of 1 where not given,
     * and a fade rate of 0 when none is given.
     */
    public static ISticker createSphericalSticker(Context context, String name, int resId, double degAngle, float fadeRate, boolean logoMode) {
        return createSphericalSticker(context, name, resId, degAngle, Vector3.NEG_Y, fadeRate, 1.f, logoMode);
    }

    public static ISticker createSphericalSticker(Context context, String name, int resId, double degAngle, boolean logoMode) {
        return createSphericalSticker(context, name, resId, degAngle, Vector3.NEG_Y, 0.0f, 1.f, logoMode);
    }

    public static ISticker createSphericalSticker(Context context, String name, int resId, double degAngle, float fadeRate, float scaleRatio, boolean logoMode) {
        return createSphericalSticker(context, name, resId, degAngle, Vector3.NEG_Y, fadeRate, scaleRatio, logoMode);
    }

    /**
     * Full spherical method for a resource. Unlike the planar one, it rejects a resId of -1 before
     * reading the size, and the models get the fixed values 800 and 100 instead of a grid.
     */
    public static ISticker createSphericalSticker(Context context, String stickerName, int resId, double degAngle, Vector3 center, float fadeRate, float scaleRatio, boolean logoMode) {
        Log.i("StickerFactory", "resId:" + resId);
        if (resId == -1) {
            throw new RuntimeException("the resId is null!!!");
        }
        int[] options = getImageOptions(context, resId);

        // 计算球上图片能投影到的最大半径
        float sRadius = (float) Math.sqrt(options[0] / 2.0 * options[0] / 2.0 + options[1] / 2.0 * options[1] / 2.0);
        // The sticker_s_ prefix keeps spherical texture names apart from planar ones, which use
        // sticker_p_.
        ATexture texture = new c(stickerName, "sticker_s_" + System.currentTimeMillis(), BitmapFactory.decodeResource(context.getResources(), resId));
        texture.O(true);
        ISticker model;

        if (logoMode) {
            model = new SphericalLogoModel(stickerName, 800.f, 100, options[0], options[1], sRadius, degAngle, fadeRate, scaleRatio, texture);
        } else {
            model = new SphericalStickerModel(stickerName, 800.f, 100, options[0], options[1], sRadius, degAngle, fadeRate, scaleRatio, texture);
        }
        model.setRotationCenter(center);
        model.setTransparent(true);
        model.setBlendingEnabled(true);
        model.setBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        return model;
    }

    public static ISticker createSphericalSticker(Context context, String name, String filePath, double degAngle, float fadeRate, boolean logoMode) {
        return createSphericalSticker(context, name, filePath, degAngle, Vector3.NEG_Y, fadeRate, 1.f, logoMode);
    }

    public static ISticker createSphericalSticker(Context context, String name, String filePath, double degAngle, boolean logoMode) {
        return createSphericalSticker(context, name, filePath, degAngle, Vector3.NEG_Y, 0.0f, 1.f, logoMode);
    }

    public static ISticker createSphericalSticker(Context context, String name, String filePath, double degAngle, float fadeRate, float scaleRatio, boolean logoMode) {
        return createSphericalSticker(context, name, filePath, degAngle, Vector3.NEG_Y, fadeRate, scaleRatio, logoMode);
    }

    /**
     * Full spherical method for an image file; the path is checked before its size is read.
     */
    public static ISticker createSphericalSticker(Context context, String stickerName, String filePath, double degAngle, Vector3 center, float fadeRate, float scaleRatio, boolean logoMode) {
        Log.i("StickerFactory", "filePath:" + filePath);
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            throw new RuntimeException("filePath is null!!");
        }
        int[] options = getImageOptions(filePath);
        Log.i("tttt", "imageWidth:" + options[0]
                + " imageHeight:" + options[1]);
        // 计算球上图片能投影到的最大半径
        float sRadius = (float) Math.sqrt(options[0] / 2.0 * options[0] / 2.0 + options[1] / 2.0 * options[1] / 2.0);
        ATexture texture = new c(stickerName, "sticker_s_" + System.currentTimeMillis(), BitmapFactory.decodeFile(filePath));
        texture.O(true);
        ISticker model;

        if (logoMode) {
            model = new SphericalLogoModel(stickerName, 800.f, 100, options[0], options[1], sRadius, degAngle, fadeRate, scaleRatio, texture);
        } else {
            model = new SphericalStickerModel(stickerName, 800.f, 100, options[0], options[1], sRadius, degAngle, fadeRate, scaleRatio, texture);
        }
        model.setRotationCenter(center);
        model.setTransparent(true);
        model.setBlendingEnabled(true);
        model.setBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        return model;
    }

    /**
     * Records a resource sticker's settings without loading anything. xSize is stored as the angle
     * and ySize as the rotation, and when no fade rate is given the alpha is 1.
     */
    public static StickerInfo createStickerInfo(int resId, int xSize, int ySize, boolean logoMode) {
        return createStickerInfo(resId, xSize, Vector3.NEG_Y, ySize, logoMode);
    }

    public static StickerInfo createStickerInfo(int resId, int xSize, int ySize, float fadeRate, boolean logoMode) {
        return createStickerInfo(resId, xSize, Vector3.NEG_Y, ySize, fadeRate, logoMode);
    }

    public static StickerInfo createStickerInfo(int resId, int xSize, Vector3 center, int ySize, boolean logoMode) {
        return new StickerInfo(resId, xSize, center, ySize, 1.0f, logoMode);
    }

    /**
     * Both resource overloads end here; center may be any vector the caller passes.
     */
    public static StickerInfo createStickerInfo(int resId, int xSize, Vector3 center, int ySize, float fadeRate, boolean logoMode) {
        return new StickerInfo(resId, xSize, center, ySize, fadeRate, logoMode);
    }

    /**
     * File-path variants follow the same mapping and defaults as the resource ones.
     */
    public static StickerInfo createStickerInfo(String filePath, int xSize, int ySize, boolean logoMode) {
        return createStickerInfo(filePath, xSize, Vector3.NEG_Y, ySize, logoMode);
    }

    public static StickerInfo createStickerInfo(String filePath, int xSize, Vector3 center, int ySize, boolean logoMode) {
        return new StickerInfo(filePath, xSize, center, ySize, 1.0f, logoMode);
    }

    public static StickerInfo createStickerInfo(String filePath, int xSize, int ySize, float fadeRate, boolean logoMode) {
        return createStickerInfo(filePath, xSize, Vector3.NEG_Y, ySize, fadeRate, logoMode);
    }

    public static StickerInfo createStickerInfo(String filePath, int xSize, Vector3 center, int ySize, float fadeRate, boolean logoMode) {
        return new StickerInfo(filePath, xSize, center, ySize, fadeRate, logoMode);
    }
}
