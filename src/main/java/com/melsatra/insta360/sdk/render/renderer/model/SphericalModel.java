/*
 * Draws a source on one k.a.p.e_2 holder that is mirrored on X and turned 90 degrees about Y. The
 * image and video fragment shaders receive a fixed -90-degree Y rotation plus the model's pre and
 * post rotations each time they apply. Screen, 3D and UV conversions delegate to the holder's
 * a(...) overloads and are synchronized on the model. The two screen conversions return null while
 * no holder exists; uvTo3DPosition has no such check.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.shader.UniformShaderMaterial;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.ShaderUtil;

import java.util.Stack;

import org.rajawali3d.materials.textures.ATexture;

public class SphericalModel extends SphericalRenderModel {
    public SphericalModel(String name) {
        super(name);
    }

    @Override
    public void initMaterial(String name, ISource source) {
        // 图片材质 & 视频材质
        imageMaterials = new k.a.m.a[1];
        videoMaterials = new k.a.m.a[1];

        k.a.m.f.e_2 commonVertexShader = new k.a.m.f.e_2(R.raw.simple_vertex_shader);
        commonVertexShader.setNeedsBuild(false);
        // Final so the anonymous shaders can capture it; uvTo3DPosition undoes this same
        // -90-degree turn, so change both together.
        final org.rajawali3d.math.Matrix4 rotation = new org.rajawali3d.math.Matrix4();
        rotation.rotate(org.rajawali3d.math.vector.Vector3.Axis.Y, -90);

        String commonImageFragStr = k.a.t.j_2.a(R.raw.spherical_image_fragment_shader);
        UniformShaderMaterial commonImageFragShader = new UniformShaderMaterial(commonImageFragStr) {
            @Override
            public void applyParams() {
                super.applyParams();

                ATexture texture = curTexture;
                if (texture != null) {
                    setUniformMatrix4fv("uTextureMatrix", texture.n().getFloatValues());
                }

                // Read on every apply, so later changes to preMatrix or postMatrix reach the
                // shader without rebuilding.
                setUniformMatrix4fv("uRotMat", rotation.getFloatValues());
                setUniformMatrix4fv("uPreRotation", preMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", postMatrix.getFloatValues());
            }
        };
        commonImageFragShader.setNeedsBuild(false);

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

                setUniformMatrix4fv("uRotMat", rotation.getFloatValues());
                setUniformMatrix4fv("uPreRotation", preMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", postMatrix.getFloatValues());
            }
        };
        commonVideoFragShader.setNeedsBuild(false);

        // Both materials share the single vertex shader built above.
        k.a.m.a imageMaterial = new k.a.m.a(name, commonVertexShader, commonImageFragShader);
        imageMaterial.w(0);
        imageMaterials[0] = imageMaterial;

        k.a.m.a videoMaterial = new k.a.m.a(name, commonVertexShader, commonVideoFragShader);
        videoMaterial.w(0);
        videoMaterials[0] = videoMaterial;
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        holders = new k.a.c[1];
        // 为这个球指定半径，经线数，纬线数
        holders[0] = new k.a.p.e_2(800, 100, 50);
        // 反转
        holders[0].setScaleX(-1);
        holders[0].rotate(org.rajawali3d.math.vector.Vector3.Axis.Y, 90);
        holders[0].setTransparent(true);
        addChildByTag("sphere", holders[0]);

        // Sides follow the model's mBackSided and mDoubleSided flags.
        holders[0].setBackSided(mBackSided);
        holders[0].setDoubleSided(mDoubleSided);
    }


    /**
     * Returns null instead of failing when holders is missing, empty or its first slot is null.
     */
    @Override
    public synchronized double[] object3DToScreenPoint(org.rajawali3d.math.vector.Vector3 place, int[] viewPort, org.rajawali3d.math.Matrix4 modelViewProjectionMatrix) {
        if (holders != null && holders.length > 0 && holders[0] != null) {
            return ((k.a.p.e_2) holders[0]).a(place, viewPort, modelViewProjectionMatrix);
        }
        return null;
    }

    /**
     * Same guard as object3DToScreenPoint; null means no holder.
     */
    @Override
    public synchronized Stack<org.rajawali3d.math.vector.Vector3> screenPointTo3D(double x, double y, int[] viewPort) {
        if (holders != null && holders.length > 0 && holders[0] != null) {
            return ((k.a.p.e_2) holders[0]).a(x, y, viewPort);
        }
        return null;
    }

    /**
     * Takes the holder's position for (u, v), then undoes the shader rotations in reverse order:
     * the -90-degree Y turn, then postMatrix, then preMatrix. It throws if holders is null.
     */
    @Override
    public synchronized org.rajawali3d.math.vector.Vector3 uvTo3DPosition(float u, float v) {
        // 拿到空间位置
        org.rajawali3d.math.vector.Vector3 pos = ((k.a.p.e_2) holders[0]).a(u, v);

        // Rebuilt on every call; the angle must match the rotation captured in initMaterial.
        org.rajawali3d.math.Matrix4 rotation = new org.rajawali3d.math.Matrix4();
        rotation.rotate(org.rajawali3d.math.vector.Vector3.Axis.Y, -90);
        rotation.inverse();
        rotation.rotateVector(pos);

        // Cloned so inverting does not alter postMatrix, which the shaders still read; preMatrix
        // is handled the same way.
        org.rajawali3d.math.Matrix4 inversePost = postMatrix.clone();
        inversePost.inverse();
        inversePost.rotateVector(pos);

        org.rajawali3d.math.Matrix4 inversePre = preMatrix.clone();
        inversePre.inverse();
        inversePre.rotateVector(pos);
        // 交换y与z分量
        return new org.rajawali3d.math.vector.Vector3(pos.x, pos.z, pos.y);
    }
}
