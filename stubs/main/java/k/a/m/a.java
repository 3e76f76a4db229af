// Stand-in for the SDK's 3D engine (a modified Rajawali): a material (Material): its shaders, textures and colour settings; calls no GL, keeps what is set. Called members only.
package k.a.m;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.materials.textures.ATexture;

public class a {
    private final String rendererId;
    private final k.a.m.f.e_2 vertexShader;
    private final k.a.m.f.c fragmentShader;
    private final List<ATexture> textures = new ArrayList<>();
    private float colorInfluence = 1;
    private int color;
    private boolean rsc;

    public a(String rendererId) {
        this(rendererId, null, null);
    }

    public a(String rendererId, k.a.m.f.e_2 vertexShader, k.a.m.f.c fragmentShader) {
        this.rendererId = rendererId;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public void c(ATexture texture) throws ATexture.b {
        if (textures.contains(texture)) {
            throw new ATexture.b("'" + texture.o() + "' is already added to this material");
        }
        textures.add(texture);
    }

    public void j() {
        textures.clear();
    }

    public void w(float influence) {
        colorInfluence = influence;
    }

    public void u(int color) {
        this.color = color;
    }

    public boolean R() {
        return rsc;
    }

    /** The engine's own: an object with rolling-shutter correction turns it on for its material. */
    public void useRSC(boolean rsc) {
        this.rsc = rsc;
    }

    /** The engine's own: sends the shaders' parameters before the object is drawn. */
    public void applyParams() {
        if (vertexShader != null) {
            vertexShader.applyParams();
        }
        if (fragmentShader != null) {
            fragmentShader.applyParams();
        }
    }
}
