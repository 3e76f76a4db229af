// Stand-in for the SDK's 3D engine (a modified Rajawali): a 2D texture from a bitmap or a raw resource (Texture); calls no GL, keeps what is set. Called members only.
package org.rajawali3d.materials.textures;

import android.graphics.Bitmap;

public class c extends ATexture {
    private final String rendererId;
    private Bitmap bitmap;
    private int resourceId;

    public c(String rendererId, String name, Bitmap bitmap) {
        super(ATexture.c.DIFFUSE, name);
        this.rendererId = rendererId;
        this.bitmap = bitmap;
    }

    public c(String rendererId, String name, int resourceId) {
        super(ATexture.c.DIFFUSE, name);
        this.rendererId = rendererId;
        this.resourceId = resourceId;
    }
}
