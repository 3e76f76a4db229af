/*
 * Declares what a renderable sticker must offer: a name and an opaque tag, its current texture and
 * three ways to replace it (from a file path, from a raw resource id, or from a ready texture with
 * its size), one-time model and material setup, and render-state setters for transparency,
 * blending, rotation centre, dirty flags and pre and post matrices.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import android.content.Context;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

import org.rajawali3d.materials.textures.ATexture;

public interface ISticker {
    String getName();

    ATexture getTexture();

    ATexture updateTexture(String stickerFilePath);

    ATexture updateTexture(Context context, int stickerRawId);

    void initModel(RenderModel renderModel);

    void initMaterial();

    boolean isLogoMode();

    ATexture updateTexture(ATexture texture, int width, int height);

    void setTransparent(boolean transparent);

    void setRotationCenter(Vector3 ray);

    void setVerticesDirty(boolean dirty);

    void setUVsDirty(boolean dirty);

    void setBlendingEnabled(boolean enabled);

    void setBlendFunc(int src, int dst);

    void setTag(Object tag);

    Object getTag();

    void setPreMatrix(Matrix4 matrix);

    void setPostMatrix(Matrix4 matrix);
}
