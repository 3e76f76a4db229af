/*
 * Describes a drawing unit that splits the render view into RenderLayer rectangles and draws the
 * renderer's scene into each one. For each layer, onRenderBefore points the GL viewport at the
 * rectangle and calls the camera with the rectangle's size. onRender then draws the whole scene,
 * so the viewport decides which part of the target receives it. The base never builds layers;
 * subclasses fill renderLayers from the size stored by onSizeChanged.
 */
package com.melsatra.insta360.sdk.render.renderer.screen;

import android.opengl.GLES20;

import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseScreen绘制单元
 * 1、可以定义自己的渲染范围大小[w, h]
 * 2、可以定义自己的渲染逻辑onRenderBefore, onRender
 *
 * 例：普通渲染，[w, h]对应着Render View的大小
 */
public abstract class BaseScreen {

    public static final int TYPE_NORMAL = 0; // 标准的
    public static final int TYPE_VR = 1; // VR

    protected int width; // 渲染范围宽
    protected int height; // 渲染范围高

    /**
     * Added to every layer's x or y when the viewport is set, which moves all layers together; a
     * layer at x=960 with an offset of 100 gets a viewport starting at 1060.
     */
    public int mViewportOffsetX = 0;
    public int mViewportOffsetY = 0;

    public int getViewportOffsetX() {
        return mViewportOffsetX;
    }

    public void setViewportOffsetX(int viewportOffsetX) {
        this.mViewportOffsetX = viewportOffsetX;
    }

    public int getViewportOffsetY() {
        return mViewportOffsetY;
    }

    public void setViewportOffsetY(int viewportOffsetY) {
        this.mViewportOffsetY = viewportOffsetY;
    }

    /**
     * Stays empty in the base class; subclasses replace it on resize, and release empties it.
     */
    List<RenderLayer> renderLayers = new ArrayList<>(); // 当前Screen绘制范围集合
    protected OnScreenChangedListener screenChangedListener = null;

    public BaseScreen() {
    }

    public List<RenderLayer> getRenderLayers() {
        return renderLayers;
    }

    /**
     * 开始渲染数据
     *
     * @param layerIndex 渐进式渲染的分为多Layer 渲染
     */
    public void onRender(int layerIndex, BasePanoRenderer renderer, RenderLayer layer, k.a.m.a renderContext) {
        renderer.getRenderModelScene().renderChildren(renderContext);
    }

    /**
     * 渐进式渲染的分为多Layer 渲染 Layer定义渲染范围 onRenderBefore 渲染之前，设置通用环境
     */
    public void onRenderBefore(int layerIndex, BasePanoRenderer renderer, RenderLayer layer, k.a.i.a camera) {
        //设置GL-viewport
        GLES20.glViewport(layer.x + mViewportOffsetX, layer.y + mViewportOffsetY, layer.width, layer.height);
        //设置相机参数
        camera.t(layer.width, layer.height);
    }

    public void onRenderAfter(int layerIndex) {
    }

    /**
     * Only stores the size, so an override calls this first and then rebuilds renderLayers from
     * width and height.
     */
    public void onSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void release() {
        renderLayers.clear();
    }

    public void setOnScreenChangedListener(OnScreenChangedListener screenChangedListener) {
        this.screenChangedListener = screenChangedListener;
    }

    public int getScreenType() {
        return TYPE_NORMAL;
    }

    public interface OnScreenChangedListener {
        void onChanged(int screenType);
    }

    /**
     * Rectangle in glViewport pixels, with the origin at the lower left, plus a visible flag; the
     * fields are package-private so screens in this package can change them.
     */
    public static class RenderLayer {

        int x;
        int y;
        int width;
        int height;

        boolean visible = true;

        public RenderLayer(int x, int y, int width, int height) {
            this(x, y, width, height, true);
        }

        public RenderLayer(int x, int y, int width, int height, boolean visible) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.visible = visible;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public boolean isVisible()
        {
            return visible;
        }

        public void setVisible(boolean vis)
        {
            visible = vis;
        }
    }
}
