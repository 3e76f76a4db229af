/*
 * Chooses and builds a GL renderer for a frame layout, then forwards lifecycle and draw calls to
 * it. Callers resolve output dimensions with getOutputSize and obtain an instance from
 * createRenderer. They can pass enums directly or go through the private integer overload, which
 * maps codes to those enums. The bridge keeps no state beyond the wrapped renderer, and init,
 * render, setTargetFb and deInit pass straight through to it.
 */
package com.melsatra.arcompose;

import android.content.Context;
import android.text.TextUtils;

import com.melsatra.arcompose.Insta360Renderer.PlanarStitchingRenderer;
import com.melsatra.nativeutils.Log;

public class RendererBridge {
    /**
     * Fills in any output dimension left as zero; other dimensions, and all other render ways,
     * come back unchanged. PlanarKeep keeps the source aspect ratio: for a 1920x1080 source with
     * outHeight 720, the width is 720 * 1920 / 1080 = 1280, using integer division that truncates.
     */
    public static Resolution getOutputSize(RenderWay renderWay, int srcWidth, int srcHeight, int outWidth, int outHeight) {
        if (renderWay == RenderWay.PlanarKeep) {
                if (outWidth == 0 || outHeight == 0) {
                    if (outWidth == 0 && outHeight == 0) {
                        outWidth = srcWidth;
                        outHeight = srcHeight;
                    } else if (outWidth == 0) {
                        outWidth = outHeight * srcWidth / srcHeight;
                    } else { // outHeight == 0
                        outHeight = outWidth * srcHeight / srcWidth;
                    }
                }
        } else if (renderWay == RenderWay.DualFishEyeStitchingPlanar) {
                // Stitched output is 2:1. With both dimensions zero, a 1440-high source gives
                // 2880x1440, and a given width of 3000 yields a height of 1500.
                if (outWidth == 0 || outHeight == 0) {
                    if (outWidth == 0 && outHeight == 0) {
                        outWidth = srcHeight * 2;
                        outHeight = srcHeight;
                    } else if (outWidth == 0) {
                        outWidth = outHeight * 2;
                    } else { // outHeight == 0
                        outHeight = outWidth / 2;
                    }
                }
        }

        return new Resolution(outWidth, outHeight);
    }

    public static RendererBridge createRenderer(RenderWay renderWay,
                                                String jsonRenderParams,
                                                boolean isOES,
                                                int outputWidth,
                                                int outputHeight,
                                                boolean isGpuFlipV,
                                                GyroType gyroType) {
        // Stitching needs the JSON parameters, so when they are null or empty any requested way is
        // replaced by PlanarKeep.
        if (TextUtils.isEmpty(jsonRenderParams) && renderWay != RenderWay.PlanarKeep) {
            Log.w("Insta360", "RendererBridge: offset empty, fallback renderer to PlanarKeep");
            renderWay = RenderWay.PlanarKeep;
        }

        Renderer mImpl;
        if (renderWay == RenderWay.PlanarKeep) {
            // PlanarKeep draws the texture without stitching, sampling it as an external OES or an
            // ordinary 2D texture depending on isOES.
            mImpl = new DefaultTexRenderer(isOES ? TextureType.GL2_OES : TextureType.GL2_2D, outputWidth, outputHeight, isGpuFlipV);
        } else if (renderWay == RenderWay.DualFishEyeStitchingPlanar) {
            // The stitching renderer takes its Context from AppContextStab, not from the caller.
            Context context = AppContextStab.getContext();
            mImpl = new PlanarStitchingRenderer(context, jsonRenderParams, outputWidth, outputHeight, isOES, isGpuFlipV, gyroType);
        } else {
            // Reached by any render way other than the two built above.
            throw new RuntimeException("Renderer type " + renderWay + " not support");
        }

        return new RendererBridge(mImpl);
    }

    /**
     * Integer entry point: an unknown renderer code throws, while an unknown gyro code maps to
     * GyroType.Unknown instead of failing.
     */
    private static RendererBridge createRenderer(int rendererType,
                                                 String jsonRenderParams,
                                                 boolean isOES,
                                                 int outputWidth,
                                                 int outputHeight,
                                                 boolean isGpuFlipV,
                                                 int  gyroType) {
        RenderWay renderWay;
        if (rendererType == RenderWay.PlanarKeep.value()) {
            renderWay = RenderWay.PlanarKeep;
        } else if (rendererType == RenderWay.DualFishEyeStitchingPlanar.value()) {
            renderWay = RenderWay.DualFishEyeStitchingPlanar;
        } else {
            throw new RuntimeException("renderer type: " + rendererType + " not support");
        }

        GyroType mGyroType;
        if (gyroType == GyroType.Air.value()) {
            mGyroType = GyroType.Air;
        } else if (gyroType == GyroType.One.value()) {
            mGyroType = GyroType.One;
        } else if (gyroType == GyroType.One2.value()) {
            mGyroType = GyroType.One2;
        } else {
            mGyroType = GyroType.Unknown;
        }

        return createRenderer(
                renderWay,
                jsonRenderParams,
                isOES,
                outputWidth,
                outputHeight,
                isGpuFlipV,
                mGyroType);
    }

    private Renderer mImpl;

    /**
     * Only the factories construct a bridge, so each one wraps a renderer chosen by
     * createRenderer.
     */
    private RendererBridge(Renderer impl) {
        mImpl = impl;
    }

    public int init() {
        return mImpl.init();
    }

    public void deInit() {
        mImpl.deInit();
    }

    /**
     * Passes the texture and both matrices to the wrapped renderer and returns its result
     * unchanged.
     */
    public int render(int textureId, float[] stMatrix, float[] IMUMatrix) {
        return mImpl.render(textureId, stMatrix, IMUMatrix);
    }

    public void setTargetFb(int targetFb) {
        mImpl.setTargetFb(targetFb);
    }
}
