/*
 * Renders a two-lens fisheye source onto a flat width-by-height grid: shader materials stitch the
 * lenses on the GPU, and getTexCoord does the same per-point mapping on the CPU. initModel and
 * updateModel store the source's FishEyeMode, set leftCircleMirror from lens 0's offset version,
 * and call drainTasks to rebuild the offset and map-parameter matrices. The fragment shaders'
 * applyParams read leftOffsetMatrix, rightOffsetMatrix and mapParamsMatrix each time they run, so
 * drainTasks must have run before any material applies its parameters; until then those fields are
 * null. The vertex shader also dereferences plane, which exists only after initModel.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.ShaderUtil;

import org.rajawali3d.materials.textures.ATexture;

/**
 * 取景点采用经纬度直接映射的全景图渲染模式
 */
public class ShaderPlanarStitchModel extends PlanarRenderModel {
    /**
     * Sole holder, created in initModel; the R() flag of its material becomes the vertex shader's
     * uUseRSC uniform.
     */
    private k.a.p.d_2 plane;
    /**
     * Lens data from the current source, replaced on every initModel and updateModel; getTexCoord
     * and drainTasks read lenses 0 and 1 from it.
     */
    private FishEyeMode textureVO;

    /**
     * Sixteen floats of lens parameters packed by drainTasks for the uMapParams uniform; the slot
     * layout is documented there.
     */
    private org.rajawali3d.math.Matrix4 mapParamsMatrix;
    /**
     * Built from lens 1's angles, while rightOffsetMatrix is built from lens 0's; both stay null
     * until drainTasks runs.
     */
    private org.rajawali3d.math.Matrix4 leftOffsetMatrix = null;
    private org.rajawali3d.math.Matrix4 rightOffsetMatrix = null;
    /**
     * True when lens 0's offset version is 5; the shaders receive it as uLeftCircleMirror, 1 or 0.
     */
    protected boolean leftCircleMirror = false;

    /**
     * Grid resolution of the plane built in initModel; the shorter constructors default to 100 by
     * 50.
     */
    private int widthSegments;
    private int heightSegments;

    /**
     * Every constructor chains to the four-argument one; render mode defaults to 2 when not given.
     */
    public ShaderPlanarStitchModel(String name) {
        this(name, 2, 100, 50);
    }

    public ShaderPlanarStitchModel(String name, int renderMode) {
        this(name, renderMode, 100, 50);
    }

    public ShaderPlanarStitchModel(String name, int widthSegments, int heightSegments) {
        this(name, 2, widthSegments, heightSegments);
    }

    public ShaderPlanarStitchModel(String name, int renderMode, int widthSegments, int heightSegments) {
        super(name, renderMode);
        this.widthSegments = widthSegments;
        this.heightSegments = heightSegments;
    }

    /**
     * Maps a point on the plane to a normalized pixel position in lens contextIndex: plane
     * position becomes longitude and latitude, then a unit direction, which is rotated into the
     * lens frame; its angle from the lens axis gives the radius through lens.map, and its azimuth
     * gives the direction around the lens center.
     */
    @Override
    public org.rajawali3d.math.vector.Vector2 getTexCoord(org.rajawali3d.math.vector.Vector3 place3D, int contextIndex) {
        IFishEyeLens lens = textureVO.getLens(contextIndex);
        org.rajawali3d.math.Matrix4 rightRotation = new org.rajawali3d.math.Matrix4();
        // Only lens 0 gets this extra 180-degree turn about Z, matching rightRotMat in the
        // shaders.
        if (contextIndex == 0) {
            rightRotation.rotate(org.rajawali3d.math.vector.Vector3.Z, 180);
        }
        org.rajawali3d.math.Matrix4 leftRotation = new org.rajawali3d.math.Matrix4();
        // Same sequence drainTasks uses for the offset matrices: -90 about Y, then negated pitch,
        // yaw and roll; changing one without the other makes CPU and GPU mappings disagree.
        leftRotation.rotate(org.rajawali3d.math.vector.Vector3.Y, -90);
        leftRotation.rotate(org.rajawali3d.math.vector.Vector3.Y, -lens.getPitchAngle());
        leftRotation.rotate(org.rajawali3d.math.vector.Vector3.Z, -lens.getYawAngle());
        leftRotation.rotate(org.rajawali3d.math.vector.Vector3.X, -lens.getRollAngle());
        // Plane coordinates run from -width/2 to width/2, so x = -width/2 gives 0, x = 0 gives 0.5
        // and x = width/2 gives 1; V works the same with height.
        double pureU = place3D.x / width + 0.5;
        double pureV = place3D.y / height + 0.5;
        // U is flipped and spans 0 to 2π, V spans 0 to π; at the plane centre pureU = π and pureV
        // = π/2, giving the direction (-1, 0, 0).
        pureU = (1 - pureU) * Math.PI * 2;
        pureV = pureV * Math.PI;
        double theta = Math.sin(pureV) * Math.cos(pureU);
        double sigma = Math.sin(pureV) * Math.sin(pureU);
        double phi = -Math.cos(pureV);
        org.rajawali3d.math.vector.Vector3 sphereVector = new org.rajawali3d.math.vector.Vector3(theta, sigma, phi);
        // Order matters: pre, post, the lens 0 flip, then the lens rotation.
        preMatrix.rotateVector(sphereVector);
        postMatrix.rotateVector(sphereVector);
        rightRotation.rotateVector(sphereVector);
        leftRotation.rotateVector(sphereVector);
        double squareSum = sphereVector.x * sphereVector.x + sphereVector.y * sphereVector.y;
        // Angle between the direction and the lens's +z axis: 0 straight ahead, π directly behind.
        double intensity = Math.atan2(Math.sqrt(squareSum), sphereVector.z);
        // Caps the angle at half of (blendWidth + 180) plus 10 degrees; for a blend width of 20
        // that is 110 degrees, so directions further off-axis reuse the ring at that angle.
        intensity = Math.min(intensity, Math.toRadians((lens.getBlendWidth() + 180) / 2f + 10));
        double radian = Math.atan2(sphereVector.y, sphereVector.x);

        //先根据入射角计算映射半径r
        float R = lens.getCenterR();
        // The angle is passed to lens.map in degrees; dividing by map(fieldOfView / 2) and scaling
        // by centerR puts the half-field-of-view angle exactly on centerR.
        double r = lens.map((intensity / Math.PI) * 180);
        r = r / lens.map(lens.getFieldOfView() / 2) * R;


        //用极坐标计算坐标，极半径为r ，极方向角为角radian ，径原点坐标为(cx , cy)
        double x = r * Math.cos(radian) + lens.getCenterX();
        double y = r * Math.sin(radian) + lens.getCenterY();

        // Divides by the source image size, so points inside the image fall between 0 and 1.
        return new org.rajawali3d.math.vector.Vector2((float) x / lens.getOriginWidth(), (float) y / lens.getOriginHeight());
    }

    /**
     * Builds one image and one video material that share one vertex shader; the video fragment
     * source is derived from the image one, so both set the same uniforms. Values are read in
     * applyParams at draw time, so later changes to preMatrix, postMatrix or drainTasks results
     * take effect without rebuilding.
     */
    @Override
    public void initMaterial(String name, ISource source) {
        imageMaterials = new k.a.m.a[1];
        videoMaterials = new k.a.m.a[1];

        // leftRotMat stays identity and rightRotMat turns 180 degrees about Z, mirroring the lens
        // 0 flip in getTexCoord.
        org.rajawali3d.math.Matrix4 leftRotMat = new org.rajawali3d.math.Matrix4();
        org.rajawali3d.math.Matrix4 rightRotMat = new org.rajawali3d.math.Matrix4();
        rightRotMat.rotate(org.rajawali3d.math.vector.Vector3.Z, 180);

        k.a.m.f.e_2 commonVertexShader = new k.a.m.f.e_2(R.raw.stitch_plane_image_vertex_shader_with_uv_blend) {
            @Override
            public void applyParams() {
                super.applyParams();
                setUniform1i("uUseRSC", plane.getMaterial().R() ? 1 : 0);
            }
        };

        // 拿到图片的fs代码，后续做二次处理来提供视频的fs代码
        String commonImageFragStr = k.a.t.j_2.a(R.raw.stitch_plane_image_fragment_shader_with_uv_blend);
        k.a.m.f.c commonImageFragShader = new k.a.m.f.c(commonImageFragStr) {
            @Override
            public void applyParams() {
                super.applyParams();
                // With no current texture the uTextureMatrix uniform is not set.
                ATexture texture = curTexture;
                if (texture != null) {
                    setUniformMatrix4fv("uTextureMatrix", texture.n().getFloatValues());
                }
                setUniform1f("uWidth", width);
                setUniform1f("uHeight", height);

                setUniformMatrix4fv("uPreRotation", preMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", postMatrix.getFloatValues());

                setUniformMatrix4fv("uLeftRotMat", leftRotMat.getFloatValues());
                setUniformMatrix4fv("uLeftOffsetMatrix", leftOffsetMatrix.getFloatValues());

                setUniformMatrix4fv("uRightRotMat", rightRotMat.getFloatValues());
                setUniformMatrix4fv("uRightOffsetMatrix", rightOffsetMatrix.getFloatValues());

                setUniformMatrix4fv("uMapParams", mapParamsMatrix.getFloatValues());

                // uAlphaRecalculate is always 1; uDualTexture is 1 only when secondaryTexture is
                // set.
                setUniform1i("uLeftCircleMirror", leftCircleMirror ? 1 : 0);
                setUniform1i("uAlphaRecalculate", 1);
                setUniform1i("uDualTexture", (secondaryTexture == null) ? 0 : 1);
            }
        };

        // Keep this override identical to the image shader's; the two uniform lists are maintained
        // by hand.
        String commonVideoFragStr = ShaderUtil.toVideoShader(commonImageFragStr);
        k.a.m.f.c commonVideoFragShader = new k.a.m.f.c(commonVideoFragStr) {
            @Override
            public void applyParams() {
                super.applyParams();
                ATexture texture = curTexture;
                if (texture != null) {
                    setUniformMatrix4fv("uTextureMatrix", texture.n().getFloatValues());
                }
                setUniform1f("uWidth", width);
                setUniform1f("uHeight", height);

                setUniformMatrix4fv("uPreRotation", preMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", postMatrix.getFloatValues());

                setUniformMatrix4fv("uLeftRotMat", leftRotMat.getFloatValues());
                setUniformMatrix4fv("uLeftOffsetMatrix", leftOffsetMatrix.getFloatValues());

                setUniformMatrix4fv("uRightRotMat", rightRotMat.getFloatValues());
                setUniformMatrix4fv("uRightOffsetMatrix", rightOffsetMatrix.getFloatValues());

                setUniformMatrix4fv("uMapParams", mapParamsMatrix.getFloatValues());

                setUniform1i("uLeftCircleMirror", leftCircleMirror ? 1 : 0);
                setUniform1i("uAlphaRecalculate", 1);
                setUniform1i("uDualTexture", (secondaryTexture == null) ? 0 : 1);
            }
        };
        commonVertexShader.setNeedsBuild(false);
        commonImageFragShader.setNeedsBuild(false);
        commonVideoFragShader.setNeedsBuild(false);
        // Both materials share the same name and vertex shader object.
        k.a.m.a imageMaterial = new k.a.m.a(name, commonVertexShader, commonImageFragShader);
        imageMaterial.w(0);
        imageMaterials[0] = imageMaterial;

        k.a.m.a videoMaterial = new k.a.m.a(name, commonVertexShader, commonVideoFragShader);
        videoMaterial.w(0);
        videoMaterials[0] = videoMaterial;
    }

    /**
     * Order is required: textureVO must be set before drainTasks, which reads lenses 0 and 1 from
     * it.
     */
    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        textureVO = source.getTextureVO();

        // This reads lens 0. updateModel sets leftCircleMirror again from the new source's lens 0.
        if (textureVO.getLens(0).getOffsetVersion() == 5) {
            leftCircleMirror = true;
        }

        // Fills the matrices the shaders read, before the plane they draw on exists.
        drainTasks();
        holders = new k.a.c[1];
        plane = new k.a.p.d_2(width, height, widthSegments, heightSegments);
        plane.setTransparent(true);
        holders[0] = plane;
        // Holder sides follow mBackSided and mDoubleSided as set on the model.
        addChildByTag("plane", holders[0]);

        holders[0].setBackSided(mBackSided);
        holders[0].setDoubleSided(mDoubleSided);
    }

    /**
     * Unlike initModel, this assigns leftCircleMirror outright, so it also returns to false; the
     * plane itself is kept.
     */
    @Override
    public void updateModel(BasePanoRenderer renderer, ISource source) {
        super.updateModel(renderer, source);
        textureVO = source.getTextureVO();
        leftCircleMirror = textureVO.getLens(0).getOffsetVersion() == 5;
        drainTasks();
    }

    /**
     * 提供供管线用的拼接参数
     */
    private void drainTasks() {
        // Lens 1 feeds the left offset and lens 0 the right one, each using the rotation sequence
        // of getTexCoord's leftRotation.
        leftOffsetMatrix = new org.rajawali3d.math.Matrix4();
        IFishEyeLens lens_1 = textureVO.getLens(1);
        leftOffsetMatrix.rotate(org.rajawali3d.math.vector.Vector3.Y, -90);
        leftOffsetMatrix.rotate(org.rajawali3d.math.vector.Vector3.Y, -lens_1.getPitchAngle());
        leftOffsetMatrix.rotate(org.rajawali3d.math.vector.Vector3.Z, -lens_1.getYawAngle());
        leftOffsetMatrix.rotate(org.rajawali3d.math.vector.Vector3.X, -lens_1.getRollAngle());

        rightOffsetMatrix = new org.rajawali3d.math.Matrix4();
        IFishEyeLens lens_0 = textureVO.getLens(0);
        rightOffsetMatrix.rotate(org.rajawali3d.math.vector.Vector3.Y, -90);
        rightOffsetMatrix.rotate(org.rajawali3d.math.vector.Vector3.Y, -lens_0.getPitchAngle());
        rightOffsetMatrix.rotate(org.rajawali3d.math.vector.Vector3.Z, -lens_0.getYawAngle());
        rightOffsetMatrix.rotate(org.rajawali3d.math.vector.Vector3.X, -lens_0.getRollAngle());

        // 生成mapParams
        double[] mapParams = textureVO.getLens(0).getMapParams();
        // Slots 0-4 hold mapParams[0..4], 5 field of view, 6 blend width, 7-8 lens 0 source size,
        // 9-11 lens 1 centre x, y and radius, 12-14 the same for lens 0; slot 15 stays 0.
        // mapParams needs at least five entries.
        float[] matrixArr = new float[16];
        matrixArr[0] = (float) mapParams[0];
        matrixArr[1] = (float) mapParams[1];
        matrixArr[2] = (float) mapParams[2];
        matrixArr[3] = (float) mapParams[3];
        matrixArr[4] = (float) mapParams[4];

        matrixArr[5] = textureVO.getLens(0).getFieldOfView();
        matrixArr[6] = textureVO.getLens(0).getBlendWidth();
        matrixArr[7] = textureVO.getLens(0).getOriginWidth();
        matrixArr[8] = textureVO.getLens(0).getOriginHeight();

        matrixArr[9] = textureVO.getLens(1).getCenterX();
        matrixArr[10] = textureVO.getLens(1).getCenterY();
        matrixArr[11] = textureVO.getLens(1).getCenterR();

        matrixArr[12] = textureVO.getLens(0).getCenterX();
        matrixArr[13] = textureVO.getLens(0).getCenterY();
        matrixArr[14] = textureVO.getLens(0).getCenterR();

        mapParamsMatrix = new org.rajawali3d.math.Matrix4(matrixArr);
    }

}
