/*
 * Shared base for plane-textured models: stores the plane width and height, a camera from
 * CameraFactory and a StickerManager, and re-applies pre- and post-matrices to sticker children so
 * they follow the plane. typeEquals compares exact class and exact size.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerManager;
import com.melsatra.insta360.sdk.render.util.CameraFactory;

import k.a.c;
import org.rajawali3d.math.Matrix4;

/**
 * A common class for models which renders plane texture.
 */
public abstract class PlanarRenderModel extends RenderModel {
    private StickerManager stickerManager;
    protected float height = 0;
    protected float width = 0;

    /**
     * Width is always twice height, a 2:1 plane; the camera size is cast to int, so height 1.5
     * gives width 3 and a 3x1 camera.
     */
    public PlanarRenderModel(String tag, float height) {
        super(tag, 1);
        this.height = height;
        width = 2 * height;
        camera = CameraFactory.createCamera(tag, (int) width, (int) height);
        stickerManager = new StickerManager(this);
    }

    /**
     * The camera is built from radius and angles instead, so width and height here only size the
     * plane.
     */
    public PlanarRenderModel(String tag, float width, float height, double radius, double startAngle, double latAngle, double lonAngle) {
        super(tag, 1);
        this.width = width;
        this.height = height;
        camera = CameraFactory.createCameraWithAngles(tag, radius, startAngle, lonAngle, latAngle);
        stickerManager = new StickerManager(this);
    }

    public PlanarRenderModel(String tag, float width, float height, int cameraWidth, int cameraHeight) {
        super(tag, 1);
        this.width = width;
        this.height = height;
        camera = CameraFactory.createCamera(tag, cameraWidth, cameraHeight);
        stickerManager = new StickerManager(this);
    }

    public float getHeight() {
        return height;
    }

    @Override
    public StickerManager getStickerManager() {
        return stickerManager;
    }

    public float getWidth() {
        return width;
    }

    /**
     * Casts camera to k.a.i.b, so a camera of another type throws ClassCastException.
     */
    public void setCameraAutoAdaptive(boolean adapt) {
        ((k.a.i.b) camera).x(adapt);
    }

    @Override
    public void setPostMatrix(Matrix4 mat) {
        super.setPostMatrix(mat);
        // Only the direct children of the last layer are checked; an empty layers list makes
        // get(-1) throw.
        c parent = layers.get(layers.size() - 1);
        int count = parent.getNumChildren();
        for (int i = 0; i < count; i++) {
            c child = parent.getChildAt(i);
            if (child instanceof ISticker) {
                ISticker sticker = (ISticker) child;
                sticker.setPostMatrix(mat);
                // Marking UVs dirty makes the sticker pick up the new matrix rather than keep its
                // old mapping.
                sticker.setUVsDirty(true);
            }
        }
    }

    @Override
    public void setPreMatrix(Matrix4 mat) {
        super.setPreMatrix(mat);
        c parent = layers.get(layers.size() - 1);
        int count = parent.getNumChildren();
        for (int i = 0; i < count; i++) {
            c child = parent.getChildAt(i);
            if (child instanceof ISticker) {
                ISticker sticker = (ISticker) child;
                // Same forwarding as setPostMatrix, with the pre-matrix.
                sticker.setPreMatrix(mat);
                sticker.setUVsDirty(true);
            }
        }
    }

    /**
     * Models match only when the runtime classes are identical and width and height are exactly
     * equal floats; a null model throws on getClass().
     */
    @Override
    public boolean typeEquals(RenderModel model) {
        if (this.getClass().equals(model.getClass())) {
            PlanarRenderModel planarModel = (PlanarRenderModel) model;
            if (this.width == planarModel.width && this.height == planarModel.height) {
                return true;
            }
        }
        return false;
    }

}
