/*
 * Puts the source image on a vertical ring that covers part of a full circle. initMaterial builds
 * one image material and one video material; they share a single vertex shader. initModel sizes a
 * RingGeometry from the source's aspect ratio, so the arc length and the height keep the texture's
 * proportions. Both fragment shaders read curTexture at each applyParams call, so the texture that
 * is current at draw time supplies uTextureMatrix.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import android.util.Log;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.geometry.RingGeometry;
import com.melsatra.insta360.sdk.render.ext3d.shader.UniformShaderMaterial;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.ShaderUtil;

import k.a.m.a;

import org.rajawali3d.materials.textures.ATexture;

public class CylinderRenderModel extends SphericalStitchModel {


    /**
     * The only constructor replaces all three defaults. sweepRatio scales the ring's height, its
     * segment count and its turn about Y. offsetY shifts the ring vertically.
     */
    private float radius = 400;
    private float sweepRatio;
    private float offsetY = 0;

    public CylinderRenderModel(String tag,float sweepRatio,float radius,float offsetY) {
        super(tag);
        this.sweepRatio = sweepRatio;
        this.radius = radius;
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
            // uTextureMatrix is set only while curTexture is non-null. With no current texture,
            // the uniform is left untouched for that draw.
            final UniformShaderMaterial mFragmentShader = new UniformShaderMaterial(shaderCode) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    ATexture texture = CylinderRenderModel.this.curTexture;
                    if (texture != null) {
                        setUniformMatrix4fv("uTextureMatrix", texture.n().getFloatValues());
                    }
                }
            };
            mFragmentShader.setNeedsBuild(false);

            final UniformShaderMaterial mFragmentShader2 = new UniformShaderMaterial(ShaderUtil.toDualSource(shaderCode)) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    ATexture texture = CylinderRenderModel.this.curTexture;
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

            // 2πr × sweepRatio is the covered arc length. Dividing it by the aspect ratio gives a
            // matching height, enlarged by 2%. Example: radius 400, sweepRatio 0.5 and a 2000x1000
            // source (rate 2) give π/2·2·400·1.02·0.5 ≈ 640.9.
            float height = 3.1415927f / textureRate * 2.0f * radius * 1.02f * sweepRatio;  //除以宽高比再乘以2表示圆的周长


            holders = new k.a.c[1];
            {
                // The segment count grows as the sweep shrinks: sweepRatio 0.5 gives
                // (int)(100/0.5) = 200.
                holders[0] = new RingGeometry(radius, (int)(100/sweepRatio), height, sweepRatio);
                Log.i("eeeeee","height:" + height);
                holders[0].setTransparent(true);

                // Turns the ring by minus half of the uncovered angle. For sweepRatio 0.5 this is
                // -360·0.5/2 = -90 degrees.
                holders[0].rotate(org.rajawali3d.math.vector.Vector3.Axis.Y,-360f*(1-sweepRatio)/2);
                // Raises the ring by half its height above offsetY. With offsetY 0 and height ≈
                // 640.9, y ≈ 320.4.
                holders[0].setY(this.offsetY+height/2.0f);
                addChildByTag("cylinder", holders[0]);
                holders[0].setBackSided(mBackSided);//背面显示
                holders[0].setDoubleSided(mDoubleSided);//双面显示
            }
        }catch (Throwable e){
            Log.e("CylinderRenderModel", String.valueOf(e.getMessage()));
        }
    }
}
