/*
 * Stereo spherical model with two k.a.p.e_2 holders and two material pairs, built from the _3d
 * image fragment source. Each pair's fragment shaders receive their loop index, 0 or 1, as the
 * "index" uniform, fixed at build time, while applyParams only refreshes the texture matrix.
 * is3DModel reports true.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.shader.UniformShaderMaterial;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.ShaderUtil;

import org.rajawali3d.materials.textures.ATexture;

public class SphericalParallaxModel extends SphericalRenderModel {

    public SphericalParallaxModel(String name) {
        super(name);
    }

    @Override
    public void initMaterial(String name, ISource source) {
        // 图片材质 & 视频材质的数量为2
        imageMaterials = new k.a.m.a[2];
        videoMaterials = new k.a.m.a[2];

        // Each pass builds a fresh vertex shader and reads the fragment source again, so the pairs
        // share no shader objects.
        for (int i = 0; i < 2; i++) {
            k.a.m.f.e_2 commonVertexShader = new k.a.m.f.e_2(R.raw.simple_vertex_shader);

            String commonImageFragStr = k.a.t.j_2.a(R.raw._3d_image_fragment_shader);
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

            // Derived from the image source; its applyParams must match the image one.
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

            // Set once; nothing here changes "index" afterwards.
            commonImageFragShader.setUniform("index", i);
            commonVideoFragShader.setUniform("index", i);

            // Slot i of both arrays pairs with index i given to its shaders.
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
        // Holders are mirrored on X without the 90-degree turn of SphericalModel; they are added
        // by name, and the back- and double-sided flags are not applied.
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
