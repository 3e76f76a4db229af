// Stand-in: a GPUImage filter that draws an image (the watermark) over the frame inside a border
// (a renderer part); called members only. It keeps the border it is given.
package com.melsatra.android.gpuimage;

import com.melsatra.android.gpuimage.extra.base.GPUImageMultiInputFilter;
import com.melsatra.insta360.arutils.utils.CropRect;

public class GPUImageSourceOverBlendFilter extends GPUImageMultiInputFilter {

    private CropRect boarder;

    public GPUImageSourceOverBlendFilter() {
    }

    public CropRect getBoader() {
        return boarder;
    }

    public void setBoarder(CropRect boarder) {
        this.boarder = boarder;
    }
}
