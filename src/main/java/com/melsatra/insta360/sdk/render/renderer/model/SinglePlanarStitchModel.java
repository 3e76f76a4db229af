/*
 * Renders a dual-fisheye source on a single FishEyeDualStitchPlane holder, using an image and a
 * video material that share one vertex shader. initMaterial casts holders[0] to read the plane's
 * diameter, so initModel must have run first. Width and blend-angle uniforms are fixed when the
 * materials are built. Only the texture matrix is refreshed in applyParams.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.shader.UniformShaderMaterial;
import com.melsatra.insta360.sdk.render.ext3d.geometry.FishEyeDualStitchPlane;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.ShaderUtil;

import org.rajawali3d.materials.textures.ATexture;

public class SinglePlanarStitchModel extends PlanarRenderModel {

    /**
     * Render mode defaults to 2.
     */
    public SinglePlanarStitchModel(String name) {
        this(name, 2);
    }

    public SinglePlanarStitchModel(String name, int renderMode) {
        super(name, renderMode);
    }

    @Override
    public void initMaterial(String name, ISource source) {
        // The blend angle comes from lens 0 only.
        FishEyeMode textureVO = source.getTextureVO();
        imageMaterials = new k.a.m.a[1];
        videoMaterials = new k.a.m.a[1];

        k.a.m.f.e_2 commonVertexShader = new k.a.m.f.e_2(R.raw.simple_vertex_shader);

        // 拿到图片的fs代码，后续做二次处理来提供视频的fs代码
        String commonImageFragStr = k.a.t.j_2.a(R.raw.stitch_single_plane_image_fragment_shader);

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


        // Video fragment source is derived from the image one; both overrides must stay in step.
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

        // Set once here; neither updateModel nor applyParams sets uWidth or uBlendAngle again.
        commonImageFragShader.setUniform("uWidth", ((FishEyeDualStitchPlane) holders[0]).getDiameter());
        commonImageFragShader.setUniform("uBlendAngle", textureVO.getLens(0).getBlendWidth());
        commonVideoFragShader.setUniform("uWidth", ((FishEyeDualStitchPlane) holders[0]).getDiameter());
        commonVideoFragShader.setUniform("uBlendAngle", textureVO.getLens(0).getBlendWidth());

        k.a.m.a imageMaterial = new k.a.m.a(name, commonVertexShader, commonImageFragShader);
        imageMaterial.w(0);
        imageMaterials[0] = imageMaterial;

        k.a.m.a videoMaterial = new k.a.m.a(name, commonVertexShader, commonVideoFragShader);
        videoMaterial.w(0);
        videoMaterials[0] = videoMaterial;
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        FishEyeMode textureVO = source.getTextureVO();

        holders = new FishEyeDualStitchPlane[1];
        // Plane built from the source's mode and the model height with 100 by 50 segments, and
        // given the model's pre and post matrices.
        FishEyeDualStitchPlane plane = new FishEyeDualStitchPlane(textureVO, height, 100, 50, preMatrix, postMatrix);
        // Logs the plane's diameter and radius.
        Insta360Log.i("PlanarStitchModel", "plane:" + plane.getDiameter() + ";" + plane.getRadius());
        plane.setTransparent(true);
        holders[0] = plane;

        addChildByTag("plane", holders[0]);
    }

    @Override
    public void updateModel(BasePanoRenderer renderer, ISource source) {
        super.updateModel(renderer, source);

        // A null source still reaches super.updateModel but leaves the plane's mode unchanged.
        if (source != null) {
            ((FishEyeDualStitchPlane) holders[0]).setMode(source.getTextureVO());
        }
    }
}
