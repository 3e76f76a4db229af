/*
 * Builds a 3D panorama from two FishEyeSphere holders of radius 800 that differ only in a 90 or
 * 270 degree turn about Z. initModel creates both spheres. initMaterial then hangs logo planes on
 * them and builds one image and one video shader pair per holder, so initModel must run first. The
 * fragment shaders read the model's curTexture each time their parameters are applied, so
 * uTextureMatrix follows whatever texture the model holds at draw time. updateModel pushes the
 * source's current lens data into both spheres after the base update.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.geometry.FishEyeSphere;
import com.melsatra.insta360.sdk.render.ext3d.shader.UniformShaderMaterial;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.ShaderUtil;

import k.a.m.a;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.c;

public class SphericalParallaxStitchModel extends SphericalRenderModel {
    /**
     * -1 means no logo resource was passed; initMaterial then falls back to R.raw.logo2. Any other
     * value, including 0, is used as given.
     */
    private int logoResId = -1;

    public SphericalParallaxStitchModel(String name, int logoResId) {
        super(name);
        this.logoResId = logoResId;
    }

    public SphericalParallaxStitchModel(String name) {
        super(name);
    }

    @Override
    public boolean is3DModel() {
        return true;
    }

    @Override
    public void initMaterial(String mResourceName, ISource source) {
        c logoTexture = new c(mResourceName, "logo", logoResId == -1 ? R.raw.logo2 : logoResId);
        a logoMaterial = new a(mResourceName);
        logoMaterial.u(0);
        try {
            logoMaterial.c(logoTexture);
        } catch (Exception e) {
        }
        // All four planes share one logoMaterial. Each holder gets the same pair of 440-unit
        // square planes at x = -800 and x = 800, which is the sphere radius, with y 15 and z 165,
        // turned -90 and 90 degrees about Y.
        holders[0].addChild(createLogoPlane(440, -800,15, 165, logoMaterial, -90));
        holders[0].addChild(createLogoPlane(440, 800, 15, 165, logoMaterial, 90));
        holders[1].addChild(createLogoPlane(440, -800, 15, 165, logoMaterial, -90));
        holders[1].addChild(createLogoPlane(440, 800, 15, 165, logoMaterial, 90));

        FishEyeMode fishEyeMode = source.getTextureVO();
        imageMaterials = new a[holders.length];
        videoMaterials = new a[holders.length];
        Insta360Log.i("TAG", "init material");
        for (int i = 0; i < holders.length; ++i) {
            // i modulo the lens count picks the lens. With one lens, both holders use lens 0. With
            // two lenses, holder 0 gets lens 0 and holder 1 gets lens 1.
            IFishEyeLens lens = fishEyeMode.getLens(i % fishEyeMode.getLensCount());
            k.a.m.f.e_2 vertexShader = new k.a.m.f.e_2(R.raw.simple_vertex_shader);
            String shader = k.a.t.j_2.a(R.raw.stitch_3d_image_fragment_shader);
            // curTexture is read on every applyParams call, not when the shader is built, so a
            // texture set later is still used. When curTexture is null, uTextureMatrix is not set
            // on that call.
            UniformShaderMaterial fragmentShader = new UniformShaderMaterial(shader) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    ATexture texture = SphericalParallaxStitchModel.this.curTexture;
                    if (texture != null) {
                        setUniformMatrix4fv("uTextureMatrix", texture.n().getFloatValues());
                    }
                }
            };

            // The video variant comes from the same fragment source passed through
            // ShaderUtil.toAlphaShader, and it receives the same uniforms below.
            String alphaShader = ShaderUtil.toAlphaShader(shader);
            UniformShaderMaterial alphaFragmentShader = new UniformShaderMaterial(alphaShader) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    ATexture texture = SphericalParallaxStitchModel.this.curTexture;
                    if (texture != null) {
                        setUniformMatrix4fv("uTextureMatrix", texture.n().getFloatValues());
                    }
                }
            };

            vertexShader.setNeedsBuild(false);
            fragmentShader.setNeedsBuild(false);
            alphaFragmentShader.setNeedsBuild(false);

            // uIndex carries the holder index i, 0 or 1, and uBlendAngle is the blend width of the
            // lens chosen for that holder.
            fragmentShader.setUniform("uBlendAngle", lens.getBlendWidth());
            fragmentShader.setUniform("uIndex", i);

            alphaFragmentShader.setUniform("uBlendAngle", lens.getBlendWidth());
            alphaFragmentShader.setUniform("uIndex", i);

            // One vertex shader instance is shared by this holder's image and video pair.
            a imageMaterial = new a(mResourceName, vertexShader, fragmentShader);
            imageMaterial.w(0.0F);
            imageMaterials[i] = imageMaterial;
            a videoMaterial = new a(mResourceName, vertexShader, alphaFragmentShader);
            videoMaterial.w(0.0F);
            videoMaterials[i] = videoMaterial;
        }
    }

    @Override
    public void initModel(BasePanoRenderer panoRenderer, ISource source) {
        FishEyeMode fishEyeMode = source.getTextureVO();
        // There are exactly two holders. initMaterial and updateModel address them as indices 0
        // and 1 directly.
        holders = new FishEyeSphere[2];
        org.rajawali3d.math.Matrix4 rotation0 = new org.rajawali3d.math.Matrix4();
        rotation0.rotate(org.rajawali3d.math.vector.Vector3.Axis.Z, 90.0);
        // The sphere has 100 width segments and 50 height segments, and it shares the model's
        // postMatrix with sphere1.
        FishEyeSphere sphere0 = new FishEyeSphere(800, 100, 50, fishEyeMode, rotation0, postMatrix);
        sphere0.setTransparent(true);
        sphere0.setScaleX(-1);
        holders[0] = sphere0;
        addChildByName("sphere.0", holders[0]);
        org.rajawali3d.math.Matrix4 rotation1 = new org.rajawali3d.math.Matrix4();
        rotation1.rotate(org.rajawali3d.math.vector.Vector3.Axis.Z, 270.0);
        FishEyeSphere sphere1 = new FishEyeSphere(800, 100, 50, fishEyeMode, rotation1, postMatrix);
        sphere1.setTransparent(true);
        sphere1.setScaleX(-1);
        holders[1] = sphere1;
        addChildByName("sphere.1", holders[1]);
    }

    /**
     * Returns a size-by-size plane with 4 by 4 segments, double-sided and transparent, turned rotY
     * degrees about Y and placed at (x, y, z).
     */
    private k.a.p.d_2 createLogoPlane(float size, float x, float y, float z, a material, float rotY) {
        k.a.p.d_2 logoPlane = new k.a.p.d_2(size, size, 4, 4);
        logoPlane.setDoubleSided(true);
        logoPlane.setRotY(rotY);
        logoPlane.setX(x);
        logoPlane.setY(y);
        logoPlane.setZ(z);
        logoPlane.setTransparent(true);
        logoPlane.setMaterial(material);
        return logoPlane;
    }

    @Override
    public void updateModel(BasePanoRenderer panoRenderer, ISource source) {
        super.updateModel(panoRenderer, source);
        // A null source leaves the spheres' lens data as it was. The casts rely on initModel
        // having stored FishEyeSphere instances.
        if (source != null) {
            ((FishEyeSphere)holders[0]).updateLens(source.getTextureVO());
            ((FishEyeSphere)holders[1]).updateLens(source.getTextureVO());
        }
    }
}
