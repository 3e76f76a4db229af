// Stand-in: a GPUImage filter that samples extra input textures loaded from images (a renderer
// part); called members only. It keeps where each input's image comes from and loads none.
package com.melsatra.android.gpuimage.extra.base;

import android.content.res.Resources;

import com.melsatra.android.gpuimage.GPUImageFilter;

import java.util.ArrayList;
import java.util.List;

public class GPUImageMultiInputFilter extends GPUImageFilter {

    private final List<TextureInput> textureInputs = new ArrayList<>();

    public GPUImageMultiInputFilter() {
    }

    public void setBitmapByIndex(String path, int index) {
        setInput(new TextureInput(path), index);
    }

    public void setBitmapByIndex(Resources resources, int resId, int index) {
        setInput(new TextureInput("res_" + resId), index);
    }

    public List<TextureInput> getTextureInputList() {
        return textureInputs;
    }

    private void setInput(TextureInput input, int index) {
        while (textureInputs.size() <= index) {
            textureInputs.add(new TextureInput(null));
        }
        textureInputs.set(index, input);
    }
}
