/*
 * Lays out three identical planes side by side so the image repeats horizontally. initMaterial
 * builds three image/video material pairs, each with its own vertex shader and its own 180-degree
 * Z rotation matrix. initModel creates three planes of the inherited width and height and places
 * them one width apart. At each draw, every fragment shader reads the model's width, height, pre
 * and post matrices and curTexture. Changes to those fields therefore show on all three copies
 * without rebuilding.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.ShaderUtil;

import k.a.m.a;

import org.rajawali3d.materials.textures.ATexture;

public class PlanarLoopModel extends PlanarRenderModel {


    /**
     * Grid density for each plane. Defaults are 100 by 50; only the four-argument constructor
     * changes them.
     */
    protected int widthSegments = 100;
    protected int heightSegments = 50;

    public PlanarLoopModel(String tag, float width) {
        super(tag, width);
    }

    @Override
    public void initMaterial(String tag, ISource iSource) {
        // The grid count here and in initModel are separate locals, both 3. Changing one without
        // the other gives the material arrays and holders different lengths.
        int mGridCount = 3;
        imageMaterials = new a[3];
        videoMaterials = new a[3];
        for (int j = 0; j < mGridCount; j++) {
            // Each iteration gets a fresh rotation matrix and vertex shader, so no shader object
            // is shared between the three pairs.
            final org.rajawali3d.math.Matrix4 rotMat = new org.rajawali3d.math.Matrix4();
            rotMat.rotate(org.rajawali3d.math.vector.Vector3.Z, 180.0);
            k.a.m.f.e_2 mVertexShader = new k.a.m.f.e_2(R.raw.simple_vertex_shader);
            {
                final String shaderCode = k.a.t.j_2.a(R.raw.planar_image_fragment_shader);
                {
                    //作用于图片的环境
                    k.a.m.f.c mFragmentShader = new k.a.m.f.c(shaderCode) {
                        @Override
                        public void applyParams() {
                            super.applyParams();
                            setUniform1f("uWidth", PlanarLoopModel.this.width);
                            setUniform1f("uHeight", PlanarLoopModel.this.height);
                            setUniformMatrix4fv("uRotMat", rotMat.getFloatValues());
                            setUniformMatrix4fv("uPreRotation", PlanarLoopModel.this.preMatrix.getFloatValues());
                            setUniformMatrix4fv("uPostRotation", PlanarLoopModel.this.postMatrix.getFloatValues());
                            ATexture texture = PlanarLoopModel.this.curTexture;
                            if (texture != null) {
                                setUniformMatrix4fv("uTextureMatrix", texture.n().getFloatValues());
                            }
                        }
                    };


                    // Same uniforms as the image shader, but the source first goes through
                    // ShaderUtil.toDualSource.
                    k.a.m.f.c mFragmentShader2 = new k.a.m.f.c(ShaderUtil.toDualSource(shaderCode)) {
                        @Override
                        public void applyParams() {
                            super.applyParams();
                            setUniform1f("uWidth", PlanarLoopModel.this.width);
                            setUniform1f("uHeight", PlanarLoopModel.this.height);
                            setUniformMatrix4fv("uRotMat", rotMat.getFloatValues());
                            setUniformMatrix4fv("uPreRotation", PlanarLoopModel.this.preMatrix.getFloatValues());
                            setUniformMatrix4fv("uPostRotation", PlanarLoopModel.this.postMatrix.getFloatValues());
                            ATexture texture = PlanarLoopModel.this.curTexture;
                            if (texture != null) {
                                setUniformMatrix4fv("uTextureMatrix", texture.n().getFloatValues());
                            }
                        }
                    };
                    mVertexShader.setNeedsBuild(false);
                    mFragmentShader.setNeedsBuild(false);
                    mFragmentShader2.setNeedsBuild(false);
                    a material;

                    //作用于图片的环境
                    material = new a(tag, mVertexShader, mFragmentShader);
                    material.w(0.0f);
                    imageMaterials[j] = material;

                    //作用于视频的环境
                    material = new a(tag, mVertexShader, mFragmentShader2);
                    material.w(0.0f);
                    videoMaterials[j] = material;
                }
            }
        }

    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource iSource) {
        // Three planes for three material pairs. x positions are computed from index j below.
        final int mGridCount = 3;
        holders = new k.a.c[mGridCount];
        for (int j = 0; j < mGridCount; j++) {
            {
                holders[j] = new k.a.p.d_2(width, height, widthSegments, heightSegments);
                // (j - 1) × width puts the planes at -width, 0 and +width. For width 2 that is x =
                // -2, 0, 2.
                holders[j].setX((j - 1) * width);
                addChildByTag("plane", holders[j]);
            }
        }
    }

    /**
     * Same as the two-argument constructor, but it also overrides the per-plane segment counts
     * used in initModel.
     */
    public PlanarLoopModel(String tag,float width, int widthSegments, int heightSegments) {
        super(tag,width);
        this.widthSegments = widthSegments;
        this.heightSegments = heightSegments;
    }
}
