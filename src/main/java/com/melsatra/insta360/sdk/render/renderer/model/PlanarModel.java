/*
 * Shows the source on one flat plane whose fragment shader gets the size, a fixed 180-degree Z
 * rotation, the pre and post rotations, a rotation vector and a dual-texture flag. All of these
 * are read at each draw, so field changes apply on the next frame. initModel builds the plane from
 * width, height and the stored segment counts. When adaptive sizing is on and the camera is a
 * k.a.i.b, onSurfaceSizeChanged hands the camera a width/height pair. That pair keeps the
 * surface's aspect ratio and still covers the whole model.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import android.util.Log;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.ShaderUtil;

import k.a.m.a;

import org.rajawali3d.materials.textures.ATexture;

public class PlanarModel extends PlanarRenderModel {

    /**
     * Off by default, so onSurfaceSizeChanged does nothing until setAdaptiveSizeToSurface(true) is
     * called.
     */
    private boolean adaptiveSize = false;

    /**
     * Grid density for the single plane. Only the five-argument width/height constructor changes
     * it.
     */
    private int planeWidthSegments = 100;
    private int planeHeightSegments = 50;

    /**
     * Defaults to two layers.
     */
    public PlanarModel(String tag) {
        this(tag,2);
    }

    public PlanarModel(String tag, int layerCount) {
        super(tag, layerCount);
    }

    @Override
    public void initMaterial(String tag, ISource iSource) {
        imageMaterials = new a[1];
        videoMaterials = new a[1];


        // A fixed 180-degree turn about Z. Both fragment shaders capture it and send it as
        // uRotMat.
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
                        ATexture texture = PlanarModel.this.curTexture;
                        if (texture != null) {
                            setUniformMatrix4fv("uTextureMatrix", texture.n().getFloatValues());
                        }
                        setUniform1f("uWidth", PlanarModel.this.width);
                        setUniform1f("uHeight", PlanarModel.this.height);
                        setUniformMatrix4fv("uRotMat", rotMat.getFloatValues());
                        setUniformMatrix4fv("uPreRotation", PlanarModel.this.preMatrix.getFloatValues());
                        setUniformMatrix4fv("uPostRotation", PlanarModel.this.postMatrix.getFloatValues());
                        // rotationVector must be non-null here, since its components are read at
                        // each draw. uTest is always 0.
                        org.rajawali3d.math.vector.Vector3 vector = PlanarModel.this.rotationVector;
                        setUniform3fv("uVector",new float[]{(float) vector.x,(float) vector.y,(float) vector.z});
                        setUniform1i("uTest",0);
                        // uDualTexture is 1 exactly when secondaryTexture is set at draw time, so
                        // adding or clearing it switches the shader without rebuilding.
                        setUniform1i("uDualTexture",PlanarModel.this.secondaryTexture!=null?1:0);
                    }
                };


                // Same uniforms as the image shader, but the source first goes through
                // ShaderUtil.toDualSource.
                k.a.m.f.c mFragmentShader2 = new k.a.m.f.c(ShaderUtil.toDualSource(shaderCode)) {
                    @Override
                    public void applyParams() {
                        super.applyParams();
                        ATexture texture = PlanarModel.this.curTexture;
                        if (texture != null) {
                            setUniformMatrix4fv("uTextureMatrix", texture.n().getFloatValues());
                        }
                        setUniform1f("uWidth", PlanarModel.this.width);
                        setUniform1f("uHeight", PlanarModel.this.height);
                        setUniformMatrix4fv("uRotMat", rotMat.getFloatValues());
                        setUniformMatrix4fv("uPreRotation", PlanarModel.this.preMatrix.getFloatValues());
                        setUniformMatrix4fv("uPostRotation", PlanarModel.this.postMatrix.getFloatValues());
                        org.rajawali3d.math.vector.Vector3 vector = PlanarModel.this.rotationVector;
                        setUniform3fv("uVector",new float[]{(float) vector.x,(float) vector.y,(float) vector.z});
                        setUniform1i("uTest",0);
                        setUniform1i("uDualTexture",PlanarModel.this.secondaryTexture!=null?1:0);
                    }
                };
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

    /**
     * Defaults to Vector3.NEG_X. The setter stores the given reference, so later changes to that
     * vector object also reach uVector.
     */
    org.rajawali3d.math.vector.Vector3 rotationVector = org.rajawali3d.math.vector.Vector3.NEG_X;
    @Override
    public void initModel(BasePanoRenderer renderer, ISource iSource) {
        holders = new k.a.c[1];
        {
            holders[0] = new k.a.p.d_2(this.width,this.height, planeWidthSegments, planeHeightSegments);
            holders[0].setTransparent(true);
            addChildByTag("plane", holders[0]);
            holders[0].setDoubleSided(mDoubleSided);
            holders[0].setBackSided(mBackSided);
        }
    }


    public void setRotationVector(org.rajawali3d.math.vector.Vector3 rotationVector){
        this.rotationVector = rotationVector;
    }

    public boolean isAdaptiveSizeToSurface() {
        return adaptiveSize;
    }

    public void setAdaptiveSizeToSurface(boolean adaptiveSize) {
        this.adaptiveSize = adaptiveSize;
    }

    /**
     * Returns early unless adaptive sizing is on and the camera is a k.a.i.b instance.
     */
    @Override
    public void onSurfaceSizeChanged(int surfaceWidth, int surfaceHeight) {
        if (!adaptiveSize) {
            return;
        }
        if (!(camera instanceof k.a.i.b)) {
            return;
        }

        k.a.i.b orthoCamera = (k.a.i.b) this.camera;

        final float mwidth = this.width;
        final float mheight = this.height;

        // If the surface is wider than the model, the model height is kept and the width is
        // widened. Example: model 4x3 (1.333) on 1920x1080 (1.778) gives (5.333, 3). Otherwise the
        // model width is kept and the height is stretched: on 1080x1920 (0.5625) this gives (4,
        // 7.111).
        float modelRate = (float) mwidth / mheight;
        float surfaceRate = (float) surfaceWidth / surfaceHeight;
        if (modelRate < surfaceRate) {
                orthoCamera.y(surfaceRate * mheight, mheight);
        } else {

                orthoCamera.y(mwidth, mwidth / surfaceRate);
        }


                // The raw surface size in pixels is passed to the camera after the extent pair.
                orthoCamera.t(surfaceWidth, surfaceHeight);

        Log.i("xxx","surface changed;" + "width:" + surfaceWidth + ";height:"+ surfaceHeight+ ";mwidth:" + this.width+";mheight:"+this.height);


    }


    public PlanarModel(String tag,float width,float height){
        // The plane size is passed on, and its truncated values (e.g. 3.7 becomes 3) go to the
        // parent as the extra integer arguments. Segment counts keep their defaults.
        super(tag,width,height,(int)width,(int)height);
    }

    /**
     * The parent still receives the truncated width and height. The given segment counts are used
     * only for this model's plane.
     */
    public PlanarModel(String tag,float width,float height,int widthSegments,int heightSegments){
        super(tag,width,height,(int)width,(int)height);
        this.planeWidthSegments = widthSegments;
        this.planeHeightSegments = heightSegments;
    }

    public PlanarModel(String tag,float width,float height,double cx,double cy,double scale,double rotation){
        super(tag,width,height,cx,cy,scale,rotation);
    }


}
