/*
 * Renders two fisheye circles stitched onto one FishEyeDualStitchPlane. initModel creates the
 * plane from the source's FishEyeMode and the model's pre and post matrices. initMaterial then
 * builds an image material and a video material around that plane. It must run after initModel,
 * because it casts holders[0]. Each fragment shader reads the plane's size, preMatrix, postMatrix
 * and curTexture afresh at every applyParams. The matrix setters and updateModel also push new
 * rotations or a new mode straight into the plane and mark its UVs dirty.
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

public class DoublePlanarStitchModel extends PlanarRenderModel {


    /**
     * Uses two layers, then turns preMatrix 90 degrees about Z. That turn reaches the plane in
     * initModel and the uPreRotation uniform later.
     */
    public DoublePlanarStitchModel(String tag) {
        this(tag,2);
        preMatrix.rotate(org.rajawali3d.math.vector.Vector3.Axis.Z, 90.0);
    }

    public DoublePlanarStitchModel(String tag, int layerCount) {
        super(tag, layerCount);
    }

    @Override
    public void initMaterial(String tag, ISource iSource) {
        imageMaterials = new a[1];
        videoMaterials = new a[1];

        // holders must already hold a FishEyeDualStitchPlane. If initModel has not run, this line
        // fails instead of producing materials.
        final FishEyeDualStitchPlane plane = (FishEyeDualStitchPlane) holders[0];
        final org.rajawali3d.math.Matrix4 rotMat = new org.rajawali3d.math.Matrix4();
        // A fixed -90 degree turn about Y. Both fragment shaders capture it and send it as
        // uRotMat.
        rotMat.rotate(org.rajawali3d.math.vector.Vector3.Y, -90.0);
        k.a.m.f.e_2 mVertexShader = new k.a.m.f.e_2(R.raw.simple_vertex_shader);
        {
            final String shaderCode = k.a.t.j_2.a(R.raw.stitch_plane_image_fragment_shader);
            {
                //作用于图片的环境
                k.a.m.f.c mFragmentShader = new k.a.m.f.c(shaderCode) {
                    @Override
                    public void applyParams() {
                        super.applyParams();
                        ATexture texture = DoublePlanarStitchModel.this.curTexture;
                        if (texture != null) {
                            setUniformMatrix4fv("uTextureMatrix", texture.n().getFloatValues());
                        }
                        setUniform1f("uWidth", plane.getDiameter());
                        setUniform1f("uHeight", plane.getRadius());
                        setUniform1f("uBlendAngle", 0.0f);
                        setUniformMatrix4fv("uRotMat", rotMat.getFloatValues());
                        setUniformMatrix4fv("uPreRotation", DoublePlanarStitchModel.this.preMatrix.getFloatValues());
                        setUniformMatrix4fv("uPostRotation", DoublePlanarStitchModel.this.postMatrix.getFloatValues());
                        setUniform1i("uLeftCircleMirror", 0);
                        setUniform1i("uAlphaRecalculate", 1);
                    }
                };


                // Same uniforms as the image shader, but the fragment source first goes through
                // ShaderUtil.toDualSource.
                k.a.m.f.c mFragmentShader2 = new k.a.m.f.c(ShaderUtil.toDualSource(shaderCode)) {
                    @Override
                    public void applyParams() {
                        super.applyParams();
                        ATexture texture = DoublePlanarStitchModel.this.curTexture;
                        if (texture != null) {
                            setUniformMatrix4fv("uTextureMatrix", texture.n().getFloatValues());
                        }
                        setUniform1f("uWidth", plane.getDiameter());
                        setUniform1f("uHeight", plane.getRadius());
                        setUniform1f("uBlendAngle", 0.0f);
                        setUniformMatrix4fv("uRotMat", rotMat.getFloatValues());
                        setUniformMatrix4fv("uPreRotation", DoublePlanarStitchModel.this.preMatrix.getFloatValues());
                        setUniformMatrix4fv("uPostRotation", DoublePlanarStitchModel.this.postMatrix.getFloatValues());
                        setUniform1i("uLeftCircleMirror", 0);
                        setUniform1i("uAlphaRecalculate", 1);
                    }
                };
                // One vertex shader instance is shared by both materials built below.
                mVertexShader.setNeedsBuild(false);
                mFragmentShader.setNeedsBuild(false);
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
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource iSource) {
        FishEyeMode mFishEyeMode = iSource.getTextureVO();
        holders = new FishEyeDualStitchPlane[1];
        {
            // Passes preMatrix and postMatrix themselves, with 100 and 50 as the grid arguments.
            // The overridden setters keep the plane in step with later matrix changes.
            holders[0] = new FishEyeDualStitchPlane(mFishEyeMode, height, 100, 50, preMatrix,postMatrix);
            holders[0].setTransparent(true);
            addChildByTag("plane", holders[0]);
            holders[0].setDoubleSided(mDoubleSided);
            holders[0].setBackSided(mBackSided);
        }
    }

    /**
     * The parent stores the matrix first. The plane then gets it as its back rotation, and its UVs
     * are flagged for rebuild. Before initModel, holders is null and only the parent is updated.
     */
    @Override
    public void setPostMatrix(org.rajawali3d.math.Matrix4 postMatrix) {
        super.setPostMatrix(postMatrix);
        if (holders != null) {
            ((FishEyeDualStitchPlane) holders[0]).setBackRotation(postMatrix);
            ((FishEyeDualStitchPlane) holders[0]).setUVsDirty(true);
        }
    }

    /**
     * Mirrors setPostMatrix: the new matrix becomes the plane's front rotation, and the UVs are
     * flagged dirty.
     */
    @Override
    public void setPreMatrix(org.rajawali3d.math.Matrix4 preMatrix) {
        super.setPreMatrix(preMatrix);
        if (holders != null) {
            ((FishEyeDualStitchPlane) holders[0]).setFrontRotation(preMatrix);
            ((FishEyeDualStitchPlane) holders[0]).setUVsDirty(true);
        }
    }

    /**
     * Each update reapplies the source's current FishEyeMode to the plane. A null source leaves
     * the mode unchanged.
     */
    @Override
    public void updateModel(BasePanoRenderer renderer, ISource iSource) {
        super.updateModel(renderer, iSource);
        if (iSource != null) {
            FishEyeMode mFishEyeMode = iSource.getTextureVO();
            ((FishEyeDualStitchPlane) holders[0]).setMode(mFishEyeMode);
        }
    }
}
