// Stand-in for the SDK's 3D engine (a modified Rajawali): a 2D texture of a given size filled by someone else's GL; calls no GL, keeps what is set. Called members only.
package org.rajawali3d.materials.textures;

public class o extends ATexture {
    private final String rendererId;
    private final int width;
    private final int height;

    public o(String rendererId, String name, int width, int height) {
        super(ATexture.c.DIFFUSE, name);
        this.rendererId = rendererId;
        this.width = width;
        this.height = height;
    }
}
