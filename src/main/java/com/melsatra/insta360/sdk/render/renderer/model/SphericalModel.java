package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.shader.UniformShaderMaterial;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.ShaderUtil;

import java.util.Stack;

import org.rajawali3d.materials.textures.ATexture;

/**
 * A single sphere of radius 800 with one image material and one video material.
 */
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
        // Declared final so both anonymous shaders share this instance. Its -90 pairs with the +90
        // turn of the sphere in initModel, and it must match the -90 in uvTo3DPosition.
        final k.a.n.a rotation = new k.a.n.a();
        rotation.m(k.a.n.g.b.b_2.Y, -90);

        String commonImageFragStr = k.a.t.j_2.a(R.raw.spherical_image_fragment_shader);
        UniformShaderMaterial commonImageFragShader = new UniformShaderMaterial(commonImageFragStr) {
            @Override
            public void applyParams() {
                super.applyParams();

                ATexture texture = curTexture;
                if (texture != null) {
                    setUniformMatrix4fv("uTextureMatrix", texture.n().d());
                }

                setUniformMatrix4fv("uRotMat", rotation.d());
                setUniformMatrix4fv("uPreRotation", preMatrix.d());
                setUniformMatrix4fv("uPostRotation", postMatrix.d());
            }
        };
        commonImageFragShader.setNeedsBuild(false);

        String commonVideoFragStr = ShaderUtil.toVideoShader(commonImageFragStr);
        UniformShaderMaterial commonVideoFragShader = new UniformShaderMaterial(commonVideoFragStr) {
            @Override
            public void applyParams() {
                super.applyParams();

                ATexture texture = curTexture;
                if (texture != null) {
                    setUniformMatrix4fv("uTextureMatrix", texture.n().d());
                }

                setUniformMatrix4fv("uRotMat", rotation.d());
                setUniformMatrix4fv("uPreRotation", preMatrix.d());
                setUniformMatrix4fv("uPostRotation", postMatrix.d());
            }
        };
        commonVideoFragShader.setNeedsBuild(false);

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
        // Keep this in step with the -90 given to uRotMat in initMaterial.
        holders[0].rotate(k.a.n.g.b.b_2.Y, 90);
        holders[0].setTransparent(true);
        addChildByTag("sphere", holders[0]);

        holders[0].setBackSided(mBackSided);
        holders[0].setDoubleSided(mDoubleSided);
    }


    @Override
    public synchronized double[] object3DToScreenPoint(k.a.n.g.b place, int[] viewPort, k.a.n.a modelViewProjectionMatrix) {
        // Returns null until initModel has filled holders. The lock is the model instance, shared
        // with the other synchronized methods.
        if (holders != null && holders.length > 0 && holders[0] != null) {
            return ((k.a.p.e_2) holders[0]).a(place, viewPort, modelViewProjectionMatrix);
        }
        return null;
    }

    @Override
    public synchronized Stack<k.a.n.g.b> screenPointTo3D(double x, double y, int[] viewPort) {
        // Returns null before initModel, like object3DToScreenPoint.
        if (holders != null && holders.length > 0 && holders[0] != null) {
            return ((k.a.p.e_2) holders[0]).a(x, y, viewPort);
        }
        return null;
    }

    /**
     * Unlike the two methods above, this has no null check and requires initModel to have run.
     */
    @Override
    public synchronized k.a.n.g.b uvTo3DPosition(float u, float v) {
        // 拿到空间位置
        k.a.n.g.b pos = ((k.a.p.e_2) holders[0]).a(u, v);

        k.a.n.a rotation = new k.a.n.a();
        // This must match the -90 used for uRotMat in initMaterial.
        rotation.m(k.a.n.g.b.b_2.Y, -90);
        rotation.i();
        rotation.o(pos);

        // The steps run in the order rotation, postMatrix, preMatrix. Changing the order changes
        // the position returned.
        k.a.n.a inversePost = postMatrix.clone();
        inversePost.i();
        inversePost.o(pos);

        k.a.n.a inversePre = preMatrix.clone();
        inversePre.i();
        inversePre.o(pos);
        // 交换y与z分量
        return new k.a.n.g.b(pos.a_4, pos.c, pos.b_3);
    }
}
