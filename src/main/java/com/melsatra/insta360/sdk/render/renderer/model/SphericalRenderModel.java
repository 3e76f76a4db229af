/*
 * Base for spherical models. It holds one StickerManager bound to this model. Whenever the pre or
 * post matrix changes, it forwards the new matrix to each ISticker child of the last layer and
 * flags that child's vertices dirty so they are rebuilt. Children of earlier layers, and children
 * that are not stickers, are left alone.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerManager;

import java.util.List;

import k.a.c;
import org.rajawali3d.math.Matrix4;

public abstract class SphericalRenderModel extends RenderModel {
    private StickerManager stickerManager = new StickerManager(this);

    public SphericalRenderModel(String resourceName, int childCount) {
        super(resourceName, childCount);
    }

    public SphericalRenderModel(String resourceName) {
        super(resourceName);
    }

    @Override
    public StickerManager getStickerManager() {
        return stickerManager;
    }

    @Override
    public void setPostMatrix(Matrix4 matrix) {
        super.setPostMatrix(matrix);
        // layers must be non-empty. With an empty list, size() - 1 is -1 and get throws.
        List<c> layers = this.layers;
        c holder = layers.get(layers.size() - 1);
        int childCount = holder.getNumChildren();
        for (int i = 0; i < childCount; ++i) {
            c child = holder.getChildAt(i);
            if (child instanceof ISticker) {
                ISticker sticker = (ISticker) child;
                sticker.setPostMatrix(matrix);
                sticker.setVerticesDirty(true);
            }
        }
    }

    @Override
    public void setPreMatrix(Matrix4 matrix) {
        // Same propagation as setPostMatrix, applied to the pre matrix.
        super.setPreMatrix(matrix);
        List<c> layers = this.layers;
        c holder = layers.get(layers.size() - 1);
        int childCount = holder.getNumChildren();
        for (int i = 0; i < childCount; ++i) {
            c child = holder.getChildAt(i);
            if (child instanceof ISticker) {
                ISticker sticker = (ISticker) child;
                sticker.setPreMatrix(matrix);
                sticker.setVerticesDirty(true);
            }
        }
    }

    /**
     * SphericalStitchModel overrides this. Here no position is computed and callers get null.
     */
    public synchronized org.rajawali3d.math.vector.Vector3 uvTo3DPosition(float u, float v) {
        return null;
    }
}
