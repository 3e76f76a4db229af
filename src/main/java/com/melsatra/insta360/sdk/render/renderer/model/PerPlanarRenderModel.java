/*
 * Puts the source image on one flat plane of a fixed scaled width. The height follows the source's
 * aspect ratio, and the plane is raised to offsetY. initMaterial builds image and video materials
 * that share one vertex shader. Their fragment shaders send the current texture's matrix each
 * draw, or skip the uniform when there is no texture.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import android.util.Log;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.shader.UniformShaderMaterial;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.ShaderUtil;

import k.a.m.a;

import org.rajawali3d.materials.textures.ATexture;

public class PerPlanarRenderModel extends SphericalStitchModel {


    /**
     * The only constructor replaces all three defaults. The plane's width is baseWidth ×
     * scaleRatio.
     */
    private float baseWidth = 400;
    private float scaleRatio;
    private float offsetY = 0;

    public PerPlanarRenderModel(String tag,float scaleRatio,float baseWidth,float offsetY) {
        super(tag);
        this.scaleRatio = scaleRatio;
        this.baseWidth = baseWidth;
        this.offsetY = offsetY;
    }

    @Override
    public void initMaterial(String tag, ISource iSource) {
        imageMaterials = new a[1];
        videoMaterials = new a[1];

        k.a.m.f.e_2 mVertexShader = new k.a.m.f.e_2(R.raw.simple_vertex_shader);
        mVertexShader.setNeedsBuild(false);
        {
            final String shaderCode = k.a.t.j_2.a(R.raw.simple_fragment_shader);
            // uTextureMatrix is set only when curTexture is non-null at draw time.
            final UniformShaderMaterial mFragmentShader = new UniformShaderMaterial(shaderCode) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    ATexture texture = PerPlanarRenderModel.this.curTexture;
                    if (texture != null) {
                        setUniformMatrix4fv("uTextureMatrix", texture.n().getFloatValues());
                    }
                }
            };
            mFragmentShader.setNeedsBuild(false);

            // The video variant differs only in passing the fragment source through
            // ShaderUtil.toDualSource.
            final UniformShaderMaterial mFragmentShader2 = new UniformShaderMaterial(ShaderUtil.toDualSource(shaderCode)) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    ATexture texture = PerPlanarRenderModel.this.curTexture;
                    if (texture != null) {
                        setUniformMatrix4fv("uTextureMatrix", texture.n().getFloatValues());
                    }
                }
            };
            mFragmentShader2.setNeedsBuild(false);
            a material;
            //作用于图片的环境
            material = new a(tag, mVertexShader, mFragmentShader);
            material.w(0.0f);
            imageMaterials[0] = material;

            //作用于视频的环境
            material = new a(tag, mVertexShader, mFragmentShader2);
            material.w(0.0f);
            videoMaterials[0] = material;
        }

    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource iSource) {
        try {
            final float textureRate = (1f * iSource.getWidth()) / iSource.getHeight();

            Log.i("eeeeee","textureRate:" + textureRate);

            // Example: baseWidth 400 and scaleRatio 1.5 give width 600. With a 1920x1080 source
            // (rate ≈ 1.778), height = 600 / 1.778 = 337.5.
            float width = this.baseWidth*scaleRatio;

            float height = width/textureRate;


            holders = new k.a.c[1];
            {
                holders[0] = new k.a.p.d_2(width, height, 100, 50);
                Log.i("eeeeee","height:" + height);
                holders[0].setTransparent(true);

                // Unlike the ring model, the plane is placed at offsetY itself, with no
                // half-height shift.
                holders[0].setY(this.offsetY);
                addChildByTag("plane", holders[0]);
                holders[0].setBackSided(mBackSided);//背面显示
                holders[0].setDoubleSided(mDoubleSided);//双面显示
            }
        }catch (Throwable e){
            Log.e("PerPlanarRenderModel", String.valueOf(e.getMessage()));
        }
    }
}
