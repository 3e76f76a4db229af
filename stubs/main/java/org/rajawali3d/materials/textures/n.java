// Stand-in for the SDK's 3D engine (a modified Rajawali): an external (OES) stream texture filled by someone else's GL; calls no GL, keeps what is set. Called members only.
package org.rajawali3d.materials.textures;

public class n extends ATexture {
    private final String rendererId;

    public n(String rendererId, String name) {
        super(ATexture.c.VIDEO_TEXTURE, name);
        this.rendererId = rendererId;
    }
}
