// Stand-in for the SDK's 3D engine (a modified Rajawali): the texture base (ATexture): id, name, type, texture matrix and flags; calls no GL, keeps what is set. Called members only.
package org.rajawali3d.materials.textures;

import org.rajawali3d.math.Matrix4;

public abstract class ATexture {
    public enum a {
        NEAREST, LINEAR
    }

    public enum c {
        DIFFUSE, VIDEO_TEXTURE, RENDER_TARGET
    }

    public enum d_2 {
        CLAMP, REPEAT
    }

    public static class b extends Exception {
        public b(String message) {
            super(message);
        }
    }

    private final c type;
    private String name;
    private int textureId;
    private Matrix4 textureMatrix = new Matrix4();
    private boolean mipmap = true;
    private boolean recycle;

    protected ATexture(c type, String name) {
        this.type = type;
        this.name = name;
    }

    public int m() {
        return textureId;
    }

    public void I(int textureId) {
        this.textureId = textureId;
    }

    public String o() {
        return name;
    }

    public void K(String name) {
        this.name = name;
    }

    public c p() {
        return type;
    }

    public Matrix4 n() {
        return textureMatrix;
    }

    public void J(Matrix4 textureMatrix) {
        this.textureMatrix = textureMatrix;
    }

    public void H(boolean mipmap) {
        this.mipmap = mipmap;
    }

    public void O(boolean recycle) {
        this.recycle = recycle;
    }

    /** The engine's own: the texture manager adds it, where the engine makes its GL texture. */
    void add() {
    }
}
