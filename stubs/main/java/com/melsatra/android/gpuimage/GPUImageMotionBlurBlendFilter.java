// Stand-in: a GPUImage filter that mixes the frame with the previous frames' blur texture (a
// renderer part); called members only. It keeps what is set.
package com.melsatra.android.gpuimage;

public class GPUImageMotionBlurBlendFilter extends GPUImageFilter {

    private float mixPercent;
    private int blurTexture;

    public GPUImageMotionBlurBlendFilter() {
    }

    public void setMixPercent(float mixPercent) {
        this.mixPercent = mixPercent;
    }

    public void setBlurTexture(int blurTexture) {
        this.blurTexture = blurTexture;
    }
}
