/*
 * Logo variant of the planar sticker. On the first initModel call it clones the render model's pre
 * and post matrices before building the mesh, and it reports logo mode as true.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import org.rajawali3d.materials.textures.ATexture;

/**
 * 平面固定Logo
 */
public class PlanarLogoModel extends PlanarStickerModel {

    private static final String TAG = PlanarLogoModel.class.getSimpleName();

    public PlanarLogoModel(String stickerName, int width, int height, int circleWidth, int circleHeight, float circleRadius, double angle, float rotation, float alpha, ATexture texture) {
        super(stickerName, width, height, circleWidth, circleHeight, circleRadius, angle, rotation, alpha, texture);
    }

    @Override
    public void initModel(RenderModel renderModel) {
        if (!modelInitialized) {
            // The matrices are taken once, at first init; later changes to the render model's
            // matrices reach the logo only through setPreMatrix or setPostMatrix.
            preMatrix = renderModel.getPreMatrix().clone();
            postMatrix = renderModel.getPostMatrix().clone();
            buildGeometry();
            modelInitialized = true;
        }
    }

    @Override
    public boolean isLogoMode() {
        return true;
    }
}
