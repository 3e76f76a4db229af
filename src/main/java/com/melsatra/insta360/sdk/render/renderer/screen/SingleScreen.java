/*
 * Keeps the screen's layout as exactly one full-size layer, rebuilt on every size change so it
 * always matches the latest view.
 */
package com.melsatra.insta360.sdk.render.renderer.screen;

import java.util.ArrayList;
import java.util.List;

/**
 * One layer that covers the whole render view.
 */
public class SingleScreen extends BaseScreen {

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // A new list replaces renderLayers instead of changing it in place; the layer is sized
        // from this.width and this.height, read after the superclass call.
        List<RenderLayer> layers = new ArrayList<>();
        layers.add(new RenderLayer(0, 0, this.width, this.height));
        renderLayers = layers;
    }
}
