/*
 * Renders a dual-fisheye stitch onto a single FishEyeGeometry plane, driven by a
 * StitchVertexShader and a dual-UV alpha-blend fragment shader. initModel prepares the renderer's
 * seamless worker for image sources, then builds the geometry with that worker and the shared pre-
 * and post-matrices; initMaterial reads holders[0], so it relies on initModel having run first.
 * uRotMat is fixed when materials are built, while the other uniforms are re-sent on each draw.
 * Matrix changes reach the geometry as left and right transforms, and updateModel re-prepares the
 * worker and hands the geometry the new fisheye mode.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import android.util.Log;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.geometry.FishEyeGeometry;
import com.melsatra.insta360.sdk.render.ext3d.geometry.StitchGeometry;
import com.melsatra.insta360.sdk.render.ext3d.shader.StitchVertexShader;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.ShaderUtil;

import k.a.m.a;

import org.rajawali3d.materials.textures.ATexture;

/**
 * Model used to render stitch mode.
 */
public class PlanarStitchModel extends PlanarRenderModel {

    /**
     * Defaults: height 2 (width 4) and a 100 by 50 mesh.
     */
    public PlanarStitchModel(String tag) {
        this(tag, 2, 100, 50);
    }

    public PlanarStitchModel(String tag, int height) {
        this(tag, height, 100, 50);
    }

    /**
     * With three ints the second and third are segment counts, not height; height stays 2.
     */
    public PlanarStitchModel(String tag, int sw, int sh) {
        this(tag, 2, sw, sh);
    }

    /**
     * The segment fields have no initializers, so assigning them after super() keeps these values.
     */
    public PlanarStitchModel(String tag, int height, int sw, int sh) {
        super(tag, height);
        segmentsWide = sw;
        segmentsHigh = sh;
    }

    @Override
    public void initMaterial(final String tag, ISource source) {
        imageMaterials = new a[1];
        videoMaterials = new a[1];
        final FishEyeMode fishEyeMode = source.getTextureVO();
        final org.rajawali3d.math.Matrix4 rotMat = new org.rajawali3d.math.Matrix4();
        rotMat.rotate(org.rajawali3d.math.vector.Vector3.Y, -90.0);
        // Rotations apply in order: -90 about Y, then lens 1's negated pitch about Y, yaw about Z
        // and roll about X; with all lens 1 angles at 0 only the -90 degree turn remains.
        rotMat.rotate(org.rajawali3d.math.vector.Vector3.Y, -fishEyeMode.getLens(1).getPitchAngle());
        rotMat.rotate(org.rajawali3d.math.vector.Vector3.Z, -fishEyeMode.getLens(1).getYawAngle());
        rotMat.rotate(org.rajawali3d.math.vector.Vector3.X, -fishEyeMode.getLens(1).getRollAngle());
        // holders[0] must be the FishEyeGeometry created in initModel, or the cast throws.
        StitchGeometry geometry = (FishEyeGeometry) holders[0];
        StitchVertexShader vertexShader = new StitchVertexShader();
        // The same vertex shader is given to the geometry and to both material wrappers.
        geometry.setVertexShader(vertexShader);

        final String imageFragment = k.a.t.j_2.a(R.raw.dual_uv_alpha_blend_fragment_shader);
        k.a.m.f.c imageMaterial = new k.a.m.f.c(imageFragment) {
            @Override
            public void applyParams() {
                super.applyParams();
                // Blend width comes from lens 1 of the mode captured when initMaterial ran, not
                // the mode passed later to updateModel.
                setUniform1f("uBlendAngle", fishEyeMode.getLens(1).getBlendWidth());
                setUniformMatrix4fv("uPreRotation", preMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", postMatrix.getFloatValues());
                setUniformMatrix4fv("uRotMat", rotMat.getFloatValues());
                // Alpha recalculation follows the geometry's usesNormalOffset, re-checked on each
                // draw.
                setUniform1i("uAlphaRecalculate", PlanarStitchModel.this.stitchGeometry.usesNormalOffset() ? 1 : 0);
                setUniform1i("uIsPlanarModel", 1);
                // Unlike the loop model, size uniforms are the plane's own width and height, for
                // example 4 and 2.
                setUniform1f("uWidth", PlanarStitchModel.this.width);
                setUniform1f("uHeight", PlanarStitchModel.this.height);
                // 1 only when a secondary texture is present.
                setUniform1i("uDualTexture", PlanarStitchModel.this.secondaryTexture == null ? 0 : 1);
                ATexture texture = PlanarStitchModel.this.curTexture;
                if (texture != null) {
                    setUniformMatrix4fv("uTextureMatrix", texture.n().getFloatValues());
                }
            }
        };
        final String videoFragment = ShaderUtil.createDualShader(imageFragment);
        k.a.m.f.c videoMaterial = new k.a.m.f.c(videoFragment) {
            @Override
            public void applyParams() {
                super.applyParams();
                setUniform1f("uBlendAngle", fishEyeMode.getLens(1).getBlendWidth());
                setUniformMatrix4fv("uPreRotation", preMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", postMatrix.getFloatValues());
                setUniformMatrix4fv("uRotMat", rotMat.getFloatValues());
                setUniform1i("uAlphaRecalculate", PlanarStitchModel.this.stitchGeometry.usesNormalOffset() ? 1 : 0);
                setUniform1i("uIsPlanarModel", 1);
                setUniform1f("uWidth", PlanarStitchModel.this.width);
                setUniform1f("uHeight", PlanarStitchModel.this.height);
                setUniform1i("uDualTexture", PlanarStitchModel.this.secondaryTexture == null ? 0 : 1);
                ATexture texture = PlanarStitchModel.this.curTexture;
                if (texture != null) {
                    setUniformMatrix4fv("uTextureMatrix", texture.n().getFloatValues());
                }
            }
        };

        // Only the stitch vertex shader is flagged for building; both fragment materials are not.
        vertexShader.setNeedsBuild(true);
        imageMaterial.setNeedsBuild(false);
        videoMaterial.setNeedsBuild(false);
        a dr = new a(tag, vertexShader, imageMaterial);
        dr.w(0.0F);
        imageMaterials[0] = dr;
        a vr = new a(tag, vertexShader, videoMaterial);
        vr.w(0.0F);
        videoMaterials[0] = vr;
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        Log.i("PlanarStitchModel", "source:" + source.toString());
        final FishEyeMode fishEyeMode = source.getTextureVO();
        holders = new FishEyeGeometry[1];
        // Only image sources prepare the seamless worker; any Throwable is logged and the geometry
        // is still built with the worker.
        if (source.getType() == SOURCE_TYPE.IMAGE) {
            try {
                int w = source.getWidth();
                int h = source.getHeight();
                String offset = source.getOffset();
                renderer.getSeamlessWorker().init(w, h, offset);
                renderer.getSeamlessWorker().setImageSource(((ImageSource) source));
            } catch (Throwable e) {
                Log.e("PlanarStitchModel", String.valueOf(e.getMessage()));
            }
        }
        // The geometry shares preMatrix and postMatrix and receives the seamless worker.
        stitchGeometry = new FishEyeGeometry(fishEyeMode, height, segmentsWide, segmentsHigh, preMatrix, postMatrix, renderer.getSeamlessWorker());
        stitchGeometry.setTransparent(true);
        holders[0] = stitchGeometry;
        addChildByTag("plane", holders[0]);
        holders[0].setBackSided(mBackSided);
        holders[0].setDoubleSided(mDoubleSided);
    }

    @Override
    public void setPostMatrix(org.rajawali3d.math.Matrix4 mat) {
        super.setPostMatrix(mat);
        // Guards calls made before initModel has created the geometry.
        if (stitchGeometry != null) {
            // The post-matrix becomes the right transform and the pre-matrix the left; both mark
            // UVs dirty so the mapping is recomputed.
            stitchGeometry.setRightTransform(mat);
            stitchGeometry.setUVsDirty(true);
        }
    }

    @Override
    public void setPreMatrix(org.rajawali3d.math.Matrix4 mat) {
        super.setPreMatrix(mat);
        if (stitchGeometry != null) {
            stitchGeometry.setLeftTransform(mat);
            stitchGeometry.setUVsDirty(true);
        }
    }

    @Override
    public void updateModel(BasePanoRenderer renderer, ISource source) {
        super.updateModel(renderer, source);
        if (source != null) {
            if (source.getType() == SOURCE_TYPE.IMAGE) {
                try {
                    int w = source.getWidth();
                    int h = source.getHeight();
                    String offset = source.getOffset();
                    // Updates use reinit rather than init on the worker; failures are logged and
                    // the mode update below still runs.
                    renderer.getSeamlessWorker().reinit(w, h, offset);
                    renderer.getSeamlessWorker().setImageSource(((ImageSource) source));
                } catch (Throwable e) {
                    Log.e("PlanarStitchModel", String.valueOf(e.getMessage()));
                }
            }
            // No null check here, so a non-null source before initModel throws.
            stitchGeometry.setFishEyeMode(source.getTextureVO());
            stitchGeometry.setUVsDirty(true);
        }
    }

    /**
     * Set in the constructors and passed to the geometry in initModel.
     */
    private int segmentsWide, segmentsHigh;
    private FishEyeGeometry stitchGeometry;
}
