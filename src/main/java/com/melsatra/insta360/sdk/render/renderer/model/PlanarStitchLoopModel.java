/*
 * Renders the stitched image as three identical dual-fisheye stitch planes laid side by side along
 * X, each with its own image and video material. initModel builds the planes and sets the mirror
 * flag from lens 0; initMaterial reads holders[i], so it relies on initModel having run first.
 * Each material's applyParams re-sends plane size, blend angle, rotations, mirror flag and texture
 * matrix on every draw, so later changes to preMatrix, postMatrix or leftCircleMirror reach the
 * shader without rebuilding. Pre- and post-matrices also go to every plane as front and back
 * rotations, and updateModel swaps in the new source's fisheye mode.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.geometry.FishEyeDualStitchPlane;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.ShaderUtil;

import k.a.m.a;

import org.rajawali3d.materials.textures.ATexture;

/**
 * Model used to render stitch mode.
 */
public class PlanarStitchLoopModel extends PlanarRenderModel {

    /**
     * Mesh density handed to each plane in initModel; defaults to 100 by 50.
     */
    protected int segmentsWide = 100;
    protected int segmentsHigh = 50;
    /**
     * Read live in applyParams, so updateModel changing it affects the next draw.
     */
    protected boolean leftCircleMirror = false;

    public PlanarStitchLoopModel(String tag, float height) {
        super(tag, height);
    }

    public PlanarStitchLoopModel(String tag, float height, int sw, int sh) {
        super(tag, height);
        segmentsWide = sw;
        segmentsHigh = sh;

    }

    @Override
    public void initMaterial(final String tag, ISource source) {
        final FishEyeMode fishEyeMode = source.getTextureVO();
        // Fixed at 3 to match the three planes created in initModel.
        imageMaterials = new a[3];
        videoMaterials = new a[3];
        for (int i = 0; i < 3; i++) {
            final FishEyeDualStitchPlane lens = (FishEyeDualStitchPlane) holders[i];
            // Blend width is taken from lens 0 once, when materials are built; updateModel does
            // not refresh it.
            final float blendAngle = fishEyeMode.getLens(0).getBlendWidth();

            // Rebuilt each iteration with the same -90 degree Y rotation.
            final org.rajawali3d.math.Matrix4 rotMat = new org.rajawali3d.math.Matrix4();
            rotMat.rotate(org.rajawali3d.math.vector.Vector3.Y, -90.0);

            k.a.m.f.e_2 vertexShader = new k.a.m.f.e_2(R.raw.simple_vertex_shader);

            final String imageFragment = k.a.t.j_2.a(R.raw.stitch_plane_image_fragment_shader);
            // Unlike the parallax model, all uniforms are pushed on every draw; preMatrix and
            // postMatrix are the outer fields read at call time, so a reassigned matrix is seen.
            k.a.m.f.c imageMaterial = new k.a.m.f.c(imageFragment) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    setUniform1f("uWidth", lens.getDiameter());
                    setUniform1f("uHeight", lens.getRadius());
                    setUniform1f("uBlendAngle", blendAngle);
                    setUniformMatrix4fv("uRotMat", rotMat.getFloatValues());
                    setUniformMatrix4fv("uPreRotation", preMatrix.getFloatValues());
                    setUniformMatrix4fv("uPostRotation", postMatrix.getFloatValues());
                    setUniform1i("uLeftCircleMirror", leftCircleMirror ? 1 : 0);
                    // Always 1 here.
                    setUniform1i("uAlphaRecalculate", 1);
                    ATexture texture = PlanarStitchLoopModel.this.curTexture;
                    if (texture != null) {
                        setUniformMatrix4fv("uTextureMatrix", texture.n().getFloatValues());
                    }

                }
            };
            // Video shader generated from the same image fragment source.
            final String videoFragment = ShaderUtil.createDualShader(imageFragment);
            k.a.m.f.c videoMaterial = new k.a.m.f.c(videoFragment) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    setUniform1f("uWidth", lens.getDiameter());
                    setUniform1f("uHeight", lens.getRadius());
                    setUniform1f("uBlendAngle", blendAngle);
                    setUniformMatrix4fv("uRotMat", rotMat.getFloatValues());
                    setUniformMatrix4fv("uPreRotation", preMatrix.getFloatValues());
                    setUniformMatrix4fv("uPostRotation", postMatrix.getFloatValues());
                    setUniform1i("uLeftCircleMirror", leftCircleMirror ? 1 : 0);
                    setUniform1i("uAlphaRecalculate", 1);
                    ATexture texture = PlanarStitchLoopModel.this.curTexture;
                    if (texture != null) {
                        setUniformMatrix4fv("uTextureMatrix", texture.n().getFloatValues());
                    }


                }
            };

            // Only the vertex shader is shared between each pair of wrappers.
            vertexShader.setNeedsBuild(false);
            imageMaterial.setNeedsBuild(false);
            videoMaterial.setNeedsBuild(false);
            a dr = new a(tag, vertexShader, imageMaterial);
            dr.w(0.0F);
            imageMaterials[i] = dr;
            a vr = new a(tag, vertexShader, videoMaterial);
            vr.w(0.0F);
            videoMaterials[i] = vr;
        }
    }

    /**
     * Offset version 5 turns on left-circle mirroring; updateModel re-checks it for each later
     * source.
     */
    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        final FishEyeMode fishEyeMode = source.getTextureVO();
        leftCircleMirror = fishEyeMode.getLens(0).getOffsetVersion() == 5;
        holders = new k.a.c[3];

        for (int i = 0; i < holders.length; i++) {
            // All three planes get the same fishEyeMode and the same preMatrix and postMatrix
            // objects.
            holders[i] = new FishEyeDualStitchPlane(fishEyeMode, height, segmentsWide, segmentsHigh, preMatrix, postMatrix);
            // planes are laid side by side, centred on the middle one
            holders[i].setX((i - 1) * width);
            // Distinct tags plane.0 to plane.2 keep each plane addressable.
            addChildByTag("plane." + i, holders[i]);
        }
    }

    @Override
    public void setPostMatrix(org.rajawali3d.math.Matrix4 mat) {
        super.setPostMatrix(mat);
        // Guards calls made before initModel has created the planes.
        if (holders == null) {
            return;
        }
        for (k.a.c p : holders) {
            if (p != null)
                ((FishEyeDualStitchPlane) p).setBackRotation(mat);
            if (p != null)
                p.setUVsDirty(true);
        }
    }

    @Override
    public void setPreMatrix(org.rajawali3d.math.Matrix4 mat) {
        super.setPreMatrix(mat);
        if (holders == null) {
            return;
        }
        for (k.a.c p : holders) {
            if (p != null)
                ((FishEyeDualStitchPlane) p).setFrontRotation(mat);
            if (p != null)
                p.setUVsDirty(true);
        }
    }

    @Override
    public void updateModel(BasePanoRenderer renderer, ISource source) {
        super.updateModel(renderer, source);
        if (source != null) {
            // The mirror flag is recomputed before the holders check, so it updates even when no
            // planes exist yet.
            leftCircleMirror = source.getTextureVO().getLens(0).getOffsetVersion() == 5;
            if (holders == null) {
                return;
            }
            for (k.a.c p : holders) {
                // Each plane is handed the new source's mode; null entries are skipped.
                if (p != null)
                    ((FishEyeDualStitchPlane) p).setMode(source.getTextureVO());
            }
        }
    }


}
