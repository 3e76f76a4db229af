/*
 * Stereo variant of the spherical model with two k.a.p.e_2 holders and two material pairs, built
 * from the pano_3d image fragment source. Each pair's fragment shaders receive their loop index, 0
 * or 1, as the "index" uniform, set once at build time; only the texture matrix is updated in
 * applyParams. is3DModel reports true.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.shader.UniformShaderMaterial;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.ShaderUtil;

import org.rajawali3d.materials.textures.ATexture;

public class SphericalPanoParallaxModel extends SphericalRenderModel {

    public SphericalPanoParallaxModel(String name) {
        super(name);
    }

    @Override
    public void initMaterial(String name, ISource source) {
        // Slot i of both arrays holds the materials whose "index" uniform is i.
        imageMaterials = new k.a.m.a[2];
        videoMaterials = new k.a.m.a[2];

        for (int i = 0; i < 2; i++) {
            // Each pass builds its own vertex shader and reads the fragment source again, so the
            // two pairs share no shader objects.
            k.a.m.f.e_2 commonVertexShader = new k.a.m.f.e_2(R.raw.simple_vertex_shader);

            // 拿到图片的fs代码，后续做二次处理来提供视频的fs代码
            String commonImageFragStr = k.a.t.j_2.a(R.raw.pano_3d_image_fragment_shader);
            UniformShaderMaterial commonImageFragShader = new UniformShaderMaterial(commonImageFragStr) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    ATexture texture = curTexture;
                    if (texture != null) {
                        setUniformMatrix4fv("uTextureMatrix", texture.n().getFloatValues());
                    }
                }
            };

            // Derived from the image source; both overrides must stay in step.
            String commonVideoFragStr = ShaderUtil.toVideoShader(commonImageFragStr);
            UniformShaderMaterial commonVideoFragShader = new UniformShaderMaterial(commonVideoFragStr) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    ATexture texture = curTexture;
                    if (texture != null) {
                        setUniformMatrix4fv("uTextureMatrix", texture.n().getFloatValues());
                    }
                }
            };
            commonVertexShader.setNeedsBuild(false);
            commonImageFragShader.setNeedsBuild(false);
            commonVideoFragShader.setNeedsBuild(false);
            // The only difference between the two pairs is this value.
            commonImageFragShader.setUniform("index", i);
            commonVideoFragShader.setUniform("index", i);

            k.a.m.a imageMaterial = new k.a.m.a(name, commonVertexShader, commonImageFragShader);
            imageMaterial.w(0);
            imageMaterials[i] = imageMaterial;
            k.a.m.a videoMaterial = new k.a.m.a(name, commonVertexShader, commonVideoFragShader);
            videoMaterial.w(0);
            videoMaterials[i] = videoMaterial;
        }
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        // Holders are mirrored on X but not rotated, unlike SphericalModel; they are added by
        // name, and mBackSided and mDoubleSided are not applied.
        holders = new k.a.c[2];
        holders[0] = new k.a.p.e_2(800, 100, 50);
        holders[0].setScaleX(-1);
        holders[0].setTransparent(true);
        addChildByName("sphere.0", holders[0]);

        holders[1] = new k.a.p.e_2(800, 100, 50);
        holders[1].setScaleX(-1);
        holders[1].setTransparent(true);
        addChildByName("sphere.1", holders[1]);
    }

    /**
     * Always true for this two-holder model.
     */
    @Override
    public boolean is3DModel() {
        return true;
    }
}
