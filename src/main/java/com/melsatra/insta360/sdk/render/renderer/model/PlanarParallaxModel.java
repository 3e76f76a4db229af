/*
 * Renders a parallax view as one fisheye stitch plane per lens, stacked vertically, each paired
 * with an image material and a video material. initModel creates the planes in holders, and
 * initMaterial reads holders[0] for its size uniforms, so initMaterial relies on initModel having
 * run first. Material uniforms other than the texture matrix are set once at build time; only
 * uTextureMatrix is refreshed on each draw from curTexture. updateModel pushes each lens of the
 * new source into the matching plane.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.geometry.FishEyeStitchPlane;
import com.melsatra.insta360.sdk.render.ext3d.shader.UniformShaderMaterial;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.CameraFactory;
import com.melsatra.insta360.sdk.render.util.ShaderUtil;

import k.a.m.a;

import org.rajawali3d.materials.textures.ATexture;

/**
 * Model used to render parallax mode.
 */
public class PlanarParallaxModel extends PlanarRenderModel {


    /**
     * Defaults the plane height to 2, which makes the inherited width 4.
     */
    public PlanarParallaxModel(String tag) {
        this(tag, 2);
    }

    /**
     * The parent builds a width-by-height camera, which is then replaced by a square
     * width-by-width one: height 2 gives width 4 and a 4x4 camera instead of 4x2.
     */
    public PlanarParallaxModel(String tag, int height) {
        super(tag, height);
        camera = CameraFactory.createCamera(tag, (int) width, (int) width);
    }

    /**
     * Keeps the caller's camera size; the square camera is not applied here.
     */
    public PlanarParallaxModel(String tag, float width, float height, int cameraWidth, int cameraHeight) {
        super(tag, width, height, cameraWidth, cameraHeight);
    }

    @Override
    public void initMaterial(final String tag, ISource source) {
        final FishEyeMode fishEyeMode = source.getTextureVO();

        // One material slot per lens, indexed the same way as holders.
        imageMaterials = new a[fishEyeMode.getLensCount()];
        videoMaterials = new a[fishEyeMode.getLensCount()];


        for (int i = 0; i < fishEyeMode.getLensCount(); i++) {
            // A fresh vertex shader per lens, shared by that lens's image and video pair.
            k.a.m.f.e_2 vertexShader = new k.a.m.f.e_2(R.raw.simple_vertex_shader);

            final String imageFragment = k.a.t.j_2.a(R.raw.stitch_parallax_plane_image_fragment_shader);
            UniformShaderMaterial imageMaterial = new UniformShaderMaterial(imageFragment) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    // curTexture is read at draw time, so a texture swapped in later is used
                    // without rebuilding the material; while it is null, uTextureMatrix is not
                    // set.
                    ATexture texture = PlanarParallaxModel.this.curTexture;
                    if (texture != null) {
                        setUniformMatrix4fv("uTextureMatrix", texture.n().getFloatValues());
                    }
                }
            };
            // The video fragment shader is generated from the image fragment source, so both start
            // from the same shader code.
            final String videoFragment = ShaderUtil.createDualShader(imageFragment);
            UniformShaderMaterial videoMaterial = new UniformShaderMaterial(videoFragment) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    ATexture texture = PlanarParallaxModel.this.curTexture;
                    if (texture != null) {
                        setUniformMatrix4fv("uTextureMatrix", texture.n().getFloatValues());
                    }
                }
            };

            vertexShader.setNeedsBuild(false);
            imageMaterial.setNeedsBuild(false);
            videoMaterial.setNeedsBuild(false);
            // Every lens's material takes its size from holders[0], not holders[i]; uWidth gets
            // the diameter and uHeight the radius.
            imageMaterial.setUniform("uWidth", ((FishEyeStitchPlane) holders[0]).getDiameter());
            imageMaterial.setUniform("uHeight", ((FishEyeStitchPlane) holders[0]).getRadius());
            imageMaterial.setUniform("uClipAngle", 200.0F);
            //uRotMat：旋转 -90 度，调整纹理方向
            org.rajawali3d.math.Matrix4 mat = new org.rajawali3d.math.Matrix4();
            mat.rotate(org.rajawali3d.math.vector.Vector3.Y, -90.0);
            imageMaterial.setUniform("uRotMat", mat);
            videoMaterial.setUniform("uWidth", ((FishEyeStitchPlane) holders[0]).getDiameter());
            videoMaterial.setUniform("uHeight", ((FishEyeStitchPlane) holders[0]).getRadius());
            videoMaterial.setUniform("uClipAngle", 200.0F);
            videoMaterial.setUniform("uRotMat", mat);
            // Both wrappers share the one vertexShader built for this lens.
            a dr = new a(tag, vertexShader, imageMaterial);
            dr.w(0.0F);
            imageMaterials[i] = dr;
            a vr = new a(tag, vertexShader, videoMaterial);
            vr.w(0.0F);
            videoMaterials[i] = vr;
        }

    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        final FishEyeMode fishEyeMode = source.getTextureVO();
        // Plane count follows the source's lens count, matching the material arrays.
        holders = new k.a.c[fishEyeMode.getLensCount()];

        for (int i = 0; i < fishEyeMode.getLensCount(); i++) {
            holders[i] = new FishEyeStitchPlane(fishEyeMode.getLens(i), height, 100, 50);
            holders[i].setTransparent(true);
            addChildByTag("plane", holders[i]);
            // y = i*height - height/2: with height 2 and two lenses, plane 0 sits at y = -1 and
            // plane 1 at y = 1.
            holders[i].setY(i * height - height / 2);
            holders[i].setDoubleSided(mDoubleSided);
            holders[i].setBackSided(mBackSided);
        }
    }

    @Override
    public void updateModel(BasePanoRenderer renderer, ISource source) {
        super.updateModel(renderer, source);
        if (source != null) {
            // Indexes the new source's lenses by holders.length, so the source must supply at
            // least as many lenses as there are planes.
            for (int i = 0; i < holders.length; i++) {
                ((FishEyeStitchPlane) holders[i]).setLens(source.getTextureVO().getLens(i));
            }
        }
    }

}
