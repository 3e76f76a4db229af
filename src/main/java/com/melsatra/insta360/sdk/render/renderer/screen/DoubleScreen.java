/*
 * Lays out one full-screen layer in single mode or two half-screen layers in VR mode, and for 3D
 * models shows only one of two child spheres per layer. setSingle and switchSideBySide flip a
 * flag, rebuild the layout through onSizeChanged with the stored size, then pass the screen type
 * to the listener. The viewport and the drawing itself still come from BaseScreen.
 */
package com.melsatra.insta360.sdk.render.renderer.screen;

import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 单屏/双屏（VR）渲染单元，双屏时使用2层Layer渲染
 */
public class DoubleScreen extends BaseScreen {

    private boolean single = false;
    private boolean sideBySide = false;

    public DoubleScreen(boolean single) {
        super();
        this.single = single;
    }

    /**
     * Each child is looked up by name and skipped when absent, so a model that lacks a sphere does
     * not throw.
     */
    private void showFirstSphereOnly(RenderModel renderModel){
        if (renderModel.getChildByName("sphere." + 0) != null) {
            renderModel.getChildByName("sphere." + 0).setVisible(true);
        }
        if (renderModel.getChildByName("sphere." + 1) != null) {
            renderModel.getChildByName("sphere." + 1).setVisible(false);
        }
    }

    private void showSecondSphereOnly(RenderModel renderModel){
        if (renderModel.getChildByName("sphere." + 0) != null) {
            renderModel.getChildByName("sphere." + 0).setVisible(false);
        }
        if (renderModel.getChildByName("sphere." + 1) != null) {
            renderModel.getChildByName("sphere." + 1).setVisible(true);
        }
    }

    @Override
    public int getScreenType() {
        return single ? super.getScreenType() : TYPE_VR;
    }

    public boolean isSingle() {
        return single;
    }

    @Override
    public void onRender(int layerIndex, BasePanoRenderer renderer, RenderLayer layer, k.a.m.a renderContext) {
        RenderModel renderModel = renderer.getRenderModel();
        // Visibility is set on the shared model right before each layer draws: single mode and
        // layer 0 show sphere.0, and layer 1 shows sphere.1. A null or non-3D model draws
        // unchanged.
        if(isSingle())  {
            if(renderModel != null && renderModel.is3DModel()) {
                showFirstSphereOnly(renderModel);
            }
        }else {
            if(renderModel != null && renderModel.is3DModel()) {
                if (layerIndex == 0)
                    showFirstSphereOnly(renderModel);
                else
                    showSecondSphereOnly(renderModel);
            }
        }

        super.onRender(layerIndex, renderer, layer, renderContext);
    }

    @Override
    public void onRenderAfter(int layerIndex) {
        super.onRenderAfter(layerIndex);
    }

    @Override
    public void onRenderBefore(int layerIndex, BasePanoRenderer renderer, RenderLayer layer, k.a.i.a camera) {
        // Called before the base sets the viewport, with true whenever two layers are in use.
        camera.v(!single);
        super.onRenderBefore(layerIndex, renderer, layer, camera);
    }


    @Override
    public synchronized void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // The layout is built in a local list and assigned in one step, so anyone still holding
        // the old list never sees a half-filled one.
        List<RenderLayer> tempLayer = new ArrayList<>();
        if (isSingle()) {
            tempLayer.add(new RenderLayer(0, 0, this.width, this.height));
        } else {
            // A screen wider than tall splits into left and right halves; otherwise, including a
            // square screen, it splits into top and bottom. Example 1920x1080: w=960, layer 0 at
            // x=0 and layer 1 at x=960, both 960x1080, and sideBySide swaps the halves. An odd
            // width leaves one pixel column uncovered.
            if (this.width > this.height) {
                int w = this.width / 2;

                int h = this.height;
                if (!sideBySide) {
                    tempLayer.add(new RenderLayer(0, 0, w, h));
                    tempLayer.add(new RenderLayer(w, 0, w, this.height));
                } else {
                    tempLayer.add(new RenderLayer(w, 0, w, h));
                    tempLayer.add(new RenderLayer(0, 0, w, this.height));
                }
            } else {
                int w = this.width;
                int h = this.height / 2;
                if (!sideBySide) {
                    // GL counts y from the bottom, so for 1080x1920 layer 0 is the upper half
                    // (0,960,1080,960) and layer 1 the lower half (0,0,1080,960).
                    tempLayer.add(new RenderLayer(0, h, w, h));
                    tempLayer.add(new RenderLayer(0, 0, this.width, h));
                } else {
                    tempLayer.add(new RenderLayer(0, 0, w, h));
                    tempLayer.add(new RenderLayer(0, h, this.width, h));
                }
            }
        }
        renderLayers = tempLayer;
    }

    public void setSingle(boolean single) {
        this.single = single;
        onSizeChanged(width, height);
        if (screenChangedListener != null) {
            screenChangedListener.onChanged(getScreenType());
        }
    }

    public void switchSideBySide()
    {
        sideBySide = !sideBySide;
        // The listener fires here even though the screen type is unchanged.
        onSizeChanged(width, height);
        if (screenChangedListener != null) {
            screenChangedListener.onChanged(getScreenType());
        }
    }
}
