/*
 * Planar model that lays three planes side by side and draws lenses 0 and 1 of the source onto
 * them with a custom vertex and fragment shader pair. initModel reads the lens data, sets the
 * mirror flag, builds the offset and map matrices and creates the holders; initMaterial then gives
 * each holder an image material and a video material whose fragment shaders upload those matrices
 * as uniforms. The shaders read the fields on every applyParams call, so updateModel only has to
 * recompute the matrices for a new source. initModel must run before initMaterial, since the
 * materials need the holders and the uniforms need the matrices.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.ShaderConverter;

import org.rajawali3d.math.Matrix4;

import org.rajawali3d.materials.textures.ATexture;

public class ShaderPlanarStitchLoopModel extends PlanarRenderModel {
    /**
     * Replaced with a new object by each updateOffsetMatrices call and read by both fragment
     * shaders in applyParams, so it must be set before the first draw; the same holds for
     * rightOffsetMatrix and mapMatrix.
     */
    private Matrix4 leftOffsetMatrix = null;
    private Matrix4 rightOffsetMatrix = null;
    private FishEyeMode fishEyeMode;
    private Matrix4 mapMatrix;
    protected boolean leftCircleMirror = false;

    public ShaderPlanarStitchLoopModel(String cameraTag, float r) {
        super(cameraTag, r);
    }

    @Override
    public void initMaterial(String textureTag, ISource source) {
        // Both arrays are sized from holders, so initModel must already have created them; there
        // is one entry per holder index.
        imageMaterials = new k.a.m.a[holders.length];
        videoMaterials = new k.a.m.a[holders.length];

        for (int i = 0; i < holders.length; ++i) {
            // leftMat stays the identity while rightMat is turned 180 degrees about Z; both are
            // captured per holder and sent unchanged as uLeftRotMat and uRightRotMat.
            final Matrix4 leftMat = new Matrix4();

            final Matrix4 rightMat = new Matrix4();
            rightMat.rotate(org.rajawali3d.math.vector.Vector3.Z, 180);


            k.a.m.f.e_2 vertexShader = new k.a.m.f.e_2(R.raw.stitch_plane_image_vertex_shader_with_uv_blend);

            // The fragment source is loaded as text once and reused: the image shader takes it as
            // is, and the video shader takes its ShaderConverter.toVideoShader form.
            final String fragmentShaderWithNoYUV = k.a.t.j_2.a(R.raw.stitch_plane_image_fragment_shader_with_uv_blend);

            k.a.m.f.c fragmentShader = new k.a.m.f.c(fragmentShaderWithNoYUV) {
                @Override
                public void applyParams() {
                    super.applyParams();

                    // curTexture is read into a local once, so the null check and the upload use
                    // the same value; with no texture yet, uTextureMatrix is not sent.
                    final ATexture texture = curTexture;
                    if (texture != null) {
                        setUniformMatrix4fv("uTextureMatrix", texture.n().getFloatValues());
                    }

                    // width, height, preMatrix, postMatrix and the offset and map matrices are
                    // read from the fields on each call, so later replacements take effect without
                    // rebuilding the material.
                    setUniform1f("uWidth", width);
                    setUniform1f("uHeight", height);
                    setUniformMatrix4fv("uPreRotation", preMatrix.getFloatValues());
                    setUniformMatrix4fv("uPostRotation", postMatrix.getFloatValues());
                    setUniformMatrix4fv("uLeftRotMat", leftMat.getFloatValues());
                    setUniformMatrix4fv("uLeftOffsetMatrix", leftOffsetMatrix.getFloatValues());
                    setUniformMatrix4fv("uRightRotMat", rightMat.getFloatValues());
                    setUniformMatrix4fv("uRightOffsetMatrix", rightOffsetMatrix.getFloatValues());
                    setUniformMatrix4fv("uMapParams", mapMatrix.getFloatValues());
                    setUniform1i("uLeftCircleMirror", leftCircleMirror ? 1 : 0);
                    setUniform1i("uAlphaRecalculate", 1);
                }
            };
            String videoShader = ShaderConverter.toVideoShader(fragmentShaderWithNoYUV);
            // Sends the same uniforms as the image shader; only the shader source differs.
            k.a.m.f.c fragmentShaderVideo = new k.a.m.f.c(videoShader) {
                @Override
                public void applyParams() {
                    super.applyParams();

                    final ATexture texture = curTexture;
                    if (texture != null) {
                        setUniformMatrix4fv("uTextureMatrix", texture.n().getFloatValues());
                    }

                    setUniform1f("uWidth", width);
                    setUniform1f("uHeight", height);
                    setUniformMatrix4fv("uPreRotation", preMatrix.getFloatValues());
                    setUniformMatrix4fv("uPostRotation", postMatrix.getFloatValues());
                    setUniformMatrix4fv("uLeftRotMat", leftMat.getFloatValues());
                    setUniformMatrix4fv("uLeftOffsetMatrix", leftOffsetMatrix.getFloatValues());
                    setUniformMatrix4fv("uRightRotMat", rightMat.getFloatValues());
                    setUniformMatrix4fv("uRightOffsetMatrix", rightOffsetMatrix.getFloatValues());
                    setUniformMatrix4fv("uMapParams", mapMatrix.getFloatValues());
                    setUniform1i("uLeftCircleMirror", leftCircleMirror ? 1 : 0);
                    setUniform1i("uAlphaRecalculate", 1);
                }
            };

            vertexShader.setNeedsBuild(false);
            fragmentShader.setNeedsBuild(false);
            fragmentShaderVideo.setNeedsBuild(false);
            // The image and video materials of one holder share the same vertex shader instance
            // and textureTag.
            k.a.m.a material = new k.a.m.a(textureTag, vertexShader, fragmentShader);
            material.w(0.0f);
            imageMaterials[i] = material;

            material = new k.a.m.a(textureTag, vertexShader, fragmentShaderVideo);
            material.w(0.0f);
            videoMaterials[i] = material;
        }
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        fishEyeMode = source.getTextureVO();

        // Version 5 on lens 0 turns mirroring on. updateModel re-checks it for each later
        // source.
        leftCircleMirror = fishEyeMode.getLens(0).getOffsetVersion() == 5;

        updateOffsetMatrices();

        // Three holders sit at x = (i - 1) * width, so with width 2 they are at -2, 0 and 2, with
        // the middle one on the origin. They are tagged plane.0 to plane.2 and attached under the
        // deepest layer.
        holders = new k.a.c[3];
        for (int i = 0; i < holders.length; ++i) {
            holders[i] = new k.a.p.d_2(width, height, DEFAULT_SEGMENTS_W, DEFAULT_SEGMENTS_H);
            holders[i].setTransparent(true);
            addChildByTag("plane." + i, holders[i]);
            holders[i].setBackSided(mBackSided);
            holders[i].setX((i - 1) * width);
            holders[i].setDoubleSided(mDoubleSided);
        }
    }

    @Override
    public void updateModel(BasePanoRenderer renderer, ISource source) {
        // super.updateModel calls initModel only the first time. The lines after it refresh the
        // lens-dependent state on every call, so a new source changes the mirroring and the
        // matrices without creating new holders.
        super.updateModel(renderer, source);
        fishEyeMode = source.getTextureVO();
        leftCircleMirror = fishEyeMode.getLens(0).getOffsetVersion() == 5;
        updateOffsetMatrices();
    }

    /**
     * Lens 1 feeds the left offset and lens 0 the right. Each offset starts from a -90 degree turn
     * about Y, then applies the negated pitch about Y, yaw about Z and roll about X in that order;
     * the order matters because rotations don't commute.
     */
    private void updateOffsetMatrices() {
        leftOffsetMatrix = new Matrix4();
        IFishEyeLens leftLens = fishEyeMode.getLens(1);
        leftOffsetMatrix.rotate(org.rajawali3d.math.vector.Vector3.Y, -90);
        leftOffsetMatrix.rotate(org.rajawali3d.math.vector.Vector3.Y, -leftLens.getPitchAngle());
        leftOffsetMatrix.rotate(org.rajawali3d.math.vector.Vector3.Z, -leftLens.getYawAngle());
        leftOffsetMatrix.rotate(org.rajawali3d.math.vector.Vector3.X, -leftLens.getRollAngle());

        rightOffsetMatrix = new Matrix4();
        IFishEyeLens rightLens = fishEyeMode.getLens(0);
        rightOffsetMatrix.rotate(org.rajawali3d.math.vector.Vector3.Y, -90);
        rightOffsetMatrix.rotate(org.rajawali3d.math.vector.Vector3.Y, -rightLens.getPitchAngle());
        rightOffsetMatrix.rotate(org.rajawali3d.math.vector.Vector3.Z, -rightLens.getYawAngle());
        rightOffsetMatrix.rotate(org.rajawali3d.math.vector.Vector3.X, -rightLens.getRollAngle());


        // Packs values into a 16-float array for Matrix4, read by the shaders as uMapParams. Slots
        // 0-4 hold lens 0's first five map parameters, so getMapParams must return at least five.
        // Slots 5-8 hold its field of view, blend width and origin width and height; slots 9-11
        // hold lens 1's centre x, y and radius; slots 12-14 hold lens 0's centre. Slot 15 stays 0.
        double[] mapParams = fishEyeMode.getLens(0).getMapParams();
        float[] arrayParam = new float[16];
        arrayParam[0] = (float) mapParams[0];
        arrayParam[1] = (float) mapParams[1];
        arrayParam[2] = (float) mapParams[2];
        arrayParam[3] = (float) mapParams[3];
        arrayParam[4] = (float) mapParams[4];

        arrayParam[5] = fishEyeMode.getLens(0).getFieldOfView();
        arrayParam[6] = fishEyeMode.getLens(0).getBlendWidth();
        arrayParam[7] = fishEyeMode.getLens(0).getOriginWidth();
        arrayParam[8] = fishEyeMode.getLens(0).getOriginHeight();

        arrayParam[9] = fishEyeMode.getLens(1).getCenterX();
        arrayParam[10] = fishEyeMode.getLens(1).getCenterY();
        arrayParam[11] = fishEyeMode.getLens(1).getCenterR();
        arrayParam[12] = fishEyeMode.getLens(0).getCenterX();
        arrayParam[13] = fishEyeMode.getLens(0).getCenterY();
        arrayParam[14] = fishEyeMode.getLens(0).getCenterR();
        mapMatrix = new Matrix4(arrayParam);
    }
}
