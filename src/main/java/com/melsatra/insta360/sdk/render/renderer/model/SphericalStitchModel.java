/*
 * Renders the panorama on a single FisheyeSphereGeometry of radius 800. initModel builds the
 * sphere and, for image sources, sets up the renderer's seamless worker. initMaterial attaches a
 * stitch vertex shader and an image and video fragment shader pair. updateModel re-initialises the
 * worker and refreshes the lens data. initMaterial and updateModel dereference sphere without a
 * check, so initModel must run first. Pre and post matrix changes go into the sphere and mark its
 * UVs dirty. Projection and picking delegate to the sphere and return null before it exists.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import android.util.Log;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.geometry.FisheyeSphereGeometry;
import com.melsatra.insta360.sdk.render.ext3d.shader.StitchVertexShader;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.ShaderUtil;

import java.util.Stack;

import k.a.m.a;

import org.rajawali3d.materials.textures.ATexture;

public class SphericalStitchModel extends SphericalRenderModel {
    private FisheyeSphereGeometry sphere;
    /**
     * The defaults of 100 by 50 segments apply only when the name-only constructor is used.
     */
    private int widthSegments = 100;
    private int heightSegments = 50;

    public SphericalStitchModel(String name, int widthSegments, int heightSegments) {
        super(name);
        this.widthSegments = widthSegments;
        this.heightSegments = heightSegments;
    }

    public SphericalStitchModel(String name) {
        super(name);
    }

    public k.a.c getSphere() {
        return sphere;
    }

    @Override
    public void initMaterial(String mResourceName, ISource source) {
        imageMaterials = new a[1];
        videoMaterials = new a[1];

        FishEyeMode fishEyeMode = source.getTextureVO();
        final org.rajawali3d.math.Matrix4 rotMatrix = new org.rajawali3d.math.Matrix4();
        // Only lens 1 is read, so the mode must hold at least two lenses. Its angles are read
        // once, so uRotMat keeps the values from this call.
        IFishEyeLens lens = fishEyeMode.getLens(1);
        // The rotations apply in order: a fixed -90 about Y, then minus pitch about Y, minus yaw
        // about Z, and minus roll about X. For example, a pitch of 10 gives -100 degrees about Y
        // before yaw and roll. Reordering the steps changes the matrix, because rotations do not
        // commute.
        rotMatrix.rotate(org.rajawali3d.math.vector.Vector3.Y, -90);
        rotMatrix.rotate(org.rajawali3d.math.vector.Vector3.Y, -lens.getPitchAngle());
        rotMatrix.rotate(org.rajawali3d.math.vector.Vector3.Z, -lens.getYawAngle());
        rotMatrix.rotate(org.rajawali3d.math.vector.Vector3.X, -lens.getRollAngle());

        StitchVertexShader vertexShader = new StitchVertexShader();
        vertexShader.setNeedsBuild(true);
        // sphere is assigned in initModel. If this runs before initModel, the call throws
        // NullPointerException.
        sphere.setVertexShader(vertexShader);

        String dualAlphaShader = k.a.t.j_2.a(R.raw.dual_uv_alpha_blend_fragment_shader);
        // The uniforms are recomputed on each applyParams, so changes to preMatrix, postMatrix,
        // secondaryTexture, curTexture and the sphere's UV mode take effect without rebuilding the
        // material. uAlphaRecalculate is 1 only in normal UV mode, and uDualTexture is 1 only when
        // secondaryTexture is set. The planar flag, width and height are fixed at 0.
        k.a.m.f.c fragmentShader = new k.a.m.f.c(dualAlphaShader) {
            @Override
            public void applyParams() {
                super.applyParams();
                setUniform1f("uBlendAngle", fishEyeMode.getLens(1).getBlendWidth());
                setUniformMatrix4fv("uPreRotation", SphericalStitchModel.this.preMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", SphericalStitchModel.this.postMatrix.getFloatValues());
                setUniformMatrix4fv("uRotMat", rotMatrix.getFloatValues());
                setUniform1i("uAlphaRecalculate", SphericalStitchModel.this.sphere.isNormalUVMode() ? 1 : 0);
                setUniform1i("uIsPlanarModel", 0);
                setUniform1f("uWidth", 0);
                setUniform1f("uHeight", 0);
                setUniform1i("uDualTexture", SphericalStitchModel.this.secondaryTexture == null ? 0 : 1);
                ATexture texture = SphericalStitchModel.this.curTexture;
                if (texture != null) {
                    setUniformMatrix4fv("uTextureMatrix", texture.n().getFloatValues());
                }
            }
        };

        // The video shader is the same source passed through ShaderUtil.toAlphaShader, and it
        // receives an identical set of uniforms.
        String alphaShader = ShaderUtil.toAlphaShader(dualAlphaShader);
        k.a.m.f.c alphaFragmentShader = new k.a.m.f.c(alphaShader) {
            @Override
            public void applyParams() {
                super.applyParams();
                setUniform1f("uBlendAngle", fishEyeMode.getLens(1).getBlendWidth());
                setUniformMatrix4fv("uPreRotation", SphericalStitchModel.this.preMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", SphericalStitchModel.this.postMatrix.getFloatValues());
                setUniformMatrix4fv("uRotMat", rotMatrix.getFloatValues());
                setUniform1i("uAlphaRecalculate", SphericalStitchModel.this.sphere.isNormalUVMode() ? 1 : 0);
                setUniform1i("uIsPlanarModel", 0);
                setUniform1f("uWidth", 0);
                setUniform1f("uHeight", 0);
                setUniform1i("uDualTexture", SphericalStitchModel.this.secondaryTexture == null ? 0 : 1);
                ATexture texture = SphericalStitchModel.this.curTexture;
                if (texture != null) {
                    setUniformMatrix4fv("uTextureMatrix", texture.n().getFloatValues());
                }
            }
        };
        fragmentShader.setNeedsBuild(false);
        alphaFragmentShader.setNeedsBuild(false);

        // Both materials share the one vertex shader instance that was attached to the sphere.
        a imageMaterial = new a(mResourceName, vertexShader, fragmentShader);
        a videoMaterial = new a(mResourceName, vertexShader, alphaFragmentShader);
        imageMaterial.w(0.0F);
        videoMaterial.w(0.0F);
        imageMaterials[0] = imageMaterial;
        videoMaterials[0] = videoMaterial;
    }

    @Override
    public void initModel(BasePanoRenderer panoRenderer, ISource source) {
        Log.i("SphericalStitchModel", "initModel");
        FishEyeMode fishEyeMode = source.getTextureVO();
        holders = new FisheyeSphereGeometry[1];
        //seamless
        if (source.getType() == SOURCE_TYPE.IMAGE) {
            try {
                int lev = source.getWidth();
                int step = source.getHeight();
                String length = source.getOffset();
                panoRenderer.getSeamlessWorker().init(lev, step, length);
                panoRenderer.getSeamlessWorker().setImageSource((ImageSource) source);
            } catch (Throwable e) {
                Log.e("SphericalStitchModel", String.valueOf(e.getMessage()));
            }
        }
        //seamless
        FisheyeSphereGeometry capsuleGeometry = new FisheyeSphereGeometry(800, widthSegments,
                heightSegments, fishEyeMode, preMatrix, postMatrix, panoRenderer.getSeamlessWorker());
        // The sphere is mirrored on X, made transparent and turned 90 degrees about Y. It receives
        // the seamless worker whatever the source type.
        capsuleGeometry.setScaleX(-1);
        capsuleGeometry.setTransparent(true);
        capsuleGeometry.rotate(org.rajawali3d.math.vector.Vector3.Axis.Y, 90);
        holders[0] = capsuleGeometry;
        addChildByName("sphere", holders[0]);
        // sphere and holders[0] are the same object. sphere is the typed handle used by the
        // shaders, picking and updates.
        sphere = capsuleGeometry;
        // The face flags are copied from mDoubleSided and mBackSided as they stand when the model
        // is built.
        sphere.setDoubleSided(mDoubleSided);
        sphere.setBackSided(mBackSided);
    }

    @Override
    public synchronized double[] object3DToScreenPoint(org.rajawali3d.math.vector.Vector3 pos, int[] viewport, org.rajawali3d.math.Matrix4 vpMatrix) {
        // Before initModel has built the sphere, projection and picking both return null.
        if (sphere != null) {
            return sphere.projectToScreen(pos, viewport, vpMatrix);
        }
        return null;
    }

    @Override
    public synchronized Stack<org.rajawali3d.math.vector.Vector3> screenPointTo3D(double x, double y, int[] viewport) {
        if (sphere != null) {
            return sphere.pickSpherePoints(x, y, viewport);
        }
        return null;
    }

    @Override
    public void setPostMatrix(org.rajawali3d.math.Matrix4 matrix) {
        // The base propagation to stickers runs first. Then the sphere takes the matrix and its
        // UVs are flagged for rebuild. Before initModel, only the base part happens.
        super.setPostMatrix(matrix);
        if (sphere != null) {
            sphere.setPostMatrix(matrix);
            sphere.setUVsDirty(true);
        }
    }

    @Override
    public void setPreMatrix(org.rajawali3d.math.Matrix4 matrix) {
        super.setPreMatrix(matrix);
        if (sphere != null) {
            sphere.setPreMatrix(matrix);
            sphere.setUVsDirty(true);
        }
    }

    @Override
    public void updateModel(BasePanoRenderer panoRenderer, ISource source) {
        // For image sources this calls reinit where initModel calls init. Failures are logged in
        // the same way and the update continues.
        super.updateModel(panoRenderer, source);
        if (source != null) {
            if (source.getType() == SOURCE_TYPE.IMAGE) {
                try {
                    int lev = source.getWidth();
                    int step = source.getHeight();
                    String length = source.getOffset();
                    panoRenderer.getSeamlessWorker().reinit(lev, step, length);
                    panoRenderer.getSeamlessWorker().setImageSource((ImageSource) source);
                } catch (Throwable e) {
                    Log.e("SphericalStitchModel", String.valueOf(e.getMessage()));
                }
            }
            // The new lens data replaces the sphere's mode, and the UVs are marked dirty so they
            // are recomputed. The shaders' uBlendAngle still reads the FishEyeMode object captured
            // in initMaterial.
            sphere.setFishEyeMode(source.getTextureVO());
            sphere.setUVsDirty(true);
        }
    }

    @Override
    public synchronized org.rajawali3d.math.vector.Vector3 uvTo3DPosition(float u, float v) {
        // Needs sphere from initModel. The result takes the position's components in the order
        // x, z, y.
        org.rajawali3d.math.vector.Vector3 position = sphere.uvToSphere(u, v);
        // The sphere point is rotated by the inverse of postMatrix first and then by the inverse
        // of preMatrix. The clones leave the stored matrices unchanged.
        org.rajawali3d.math.Matrix4 mat = postMatrix.clone();
        mat.inverse();
        mat.rotateVector(position);
        mat = preMatrix.clone();
        mat.inverse();
        mat.rotateVector(position);
        return new org.rajawali3d.math.vector.Vector3(position.x, position.z, position.y);
    }

}
