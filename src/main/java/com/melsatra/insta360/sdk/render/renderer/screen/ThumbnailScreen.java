/*
 * Draws the main scene into a full-screen layer 0 and a separate model, thumbHolder, into a
 * thumbnail layer. For the thumbnail, onRenderBefore builds the holder's model lazily from the
 * renderer's current source, keeps its texture in step with the renderer's, and sets the viewport.
 * onRender then draws the holder with the holder's own camera. onSizeChanged always yields exactly
 * two layers.
 */
package com.melsatra.insta360.sdk.render.renderer.screen;

import android.opengl.GLES20;

import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.util.ArrayList;
import java.util.List;

/**
 *  缩略图的渲染单元
 */
public class ThumbnailScreen extends BaseScreen {

    private OnCustomLayersCallback customLayersCallback;

    private RenderModel thumbHolder;

    public void setThumbHolder(RenderModel thumbHolder) {
        this.thumbHolder = thumbHolder;
    }

    @Override
    public void onRender(int layerIndex, BasePanoRenderer renderer, RenderLayer layer, k.a.m.a renderContext) {
        // Layer 0 goes through the base; every other layer draws thumbHolder, returning early when
        // the holder is null or unbuilt, and only this branch checks the layer's visible flag.
        if (layerIndex == 0) {
            super.onRender(layerIndex, renderer, layer, renderContext);
        } else {
            // 缩略图也可以自定义绘制单元
            if (thumbHolder == null || !thumbHolder.hasBuild()) return;

            org.rajawali3d.math.Matrix4 perspec = thumbHolder.getCamera().o();
            org.rajawali3d.math.Matrix4 view = thumbHolder.getCamera().m();
            if(layer.isVisible()) {
                thumbHolder.render(thumbHolder.getCamera(), view, perspec, null, renderContext);
            }
        }
    }

    @Override
    public void onRenderBefore(int layerIndex, BasePanoRenderer renderer, RenderLayer layer, k.a.i.a camera) {
        if (layerIndex == 0) {
            super.onRenderBefore(layerIndex, renderer, layer, camera);
        } else {
            if(thumbHolder == null) return;
            
            // Building is retried each frame until a current source exists.
            if (!thumbHolder.hasBuild() && renderer.getSourceManager().getCurrentSource() != null) {
                thumbHolder.buildModel(renderer, renderer.getSourceManager().getCurrentSource());
            }

            // The texture is pushed again whenever the renderer's primary texture is non-null and
            // not equal to the holder's, and the secondary texture goes along with it.
            if (renderer.getTextureHolder().getTexture() != null && (thumbHolder.getCurTexture() == null
                    || !thumbHolder.getCurTexture().equals(renderer.getTextureHolder().getTexture()))) {
                thumbHolder.updateTexture(renderer.getTextureHolder().getTexture(), renderer.getTextureHolder().getSecondaryTexture());
            }
            // With no built model the viewport is left unchanged, which matches onRender skipping
            // the draw.
            if(thumbHolder.hasBuild()) {
                //设置GL-viewport
                GLES20.glViewport(layer.x + mViewportOffsetX, layer.y + mViewportOffsetY, layer.width, layer.height);
                //设置相机参数
                thumbHolder.getCamera().t(layer.width, layer.height);
            }
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        List<RenderLayer> tempLayer = new ArrayList<>();

        tempLayer.add(new RenderLayer(0, 0, this.width, this.height));
        RenderLayer thumbRenderLayer = null;
        if (customLayersCallback != null) {
            thumbRenderLayer = customLayersCallback.createThumbLayer(width, height);
            if (thumbRenderLayer != null) {
                // Turns a y measured from the top into GL's bottom origin: with height 1000, y=50
                // and a layer height of 200, y becomes 750. The callback's object is changed in
                // place.
                thumbRenderLayer.y = height - thumbRenderLayer.y - thumbRenderLayer.height;
            }
        }
        //确保缩略图的RenderLayer不为空
        if(thumbRenderLayer == null) {
            // The default covers the full width and the bottom third; a height of 900 gives a
            // 300-pixel strip.
            thumbRenderLayer = new RenderLayer(0, 0, width, height/3);
        }
        tempLayer.add(thumbRenderLayer);
        renderLayers = tempLayer;
    }

    @Override
    public void release() {
        super.release();
        // After release, both thumbnail paths return early because the holder is null.
        thumbHolder = null;
    }

    /**
     * 自定义缩略图尺寸回调，若返回null，则使用默认的缩略图层
     */
    public interface OnCustomLayersCallback {
        /**
         * 获取自定义的缩略图层RenderLayer
         *
         * @param width  容器宽度
         * @param height 容器高度
         * @return 缩略图层RenderLayer，可为null
         */
        RenderLayer createThumbLayer(int width, int height);
    }

    public void setOnCustomLayersCallback(OnCustomLayersCallback customLayersCallback) {
        this.customLayersCallback = customLayersCallback;
    }
}
