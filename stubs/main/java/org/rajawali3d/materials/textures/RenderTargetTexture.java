// Stand-in for the SDK's 3D engine (a modified Rajawali): a render target's colour texture (RenderTargetTexture); calls no GL, keeps what is set. Called members only.
package org.rajawali3d.materials.textures;

public class RenderTargetTexture extends ATexture {
    private int width;
    private int height;

    public RenderTargetTexture(String name, int width, int height) {
        super(ATexture.c.RENDER_TARGET, name);
        this.width = width;
        this.height = height;
    }

    public void rebuild() {
    }
}
