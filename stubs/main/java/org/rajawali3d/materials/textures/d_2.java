// Stand-in for the SDK's 3D engine (a modified Rajawali): the texture manager (TextureManager), one per renderer id: the textures added to it; calls no GL, keeps what is set. Called members only.
package org.rajawali3d.materials.textures;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class d_2 {
    private static final Map<String, d_2> managers = new HashMap<>();
    private final List<ATexture> textures = new ArrayList<>();

    public static synchronized d_2 f(String rendererId) {
        d_2 manager = managers.get(rendererId);
        if (manager == null) {
            manager = new d_2();
            managers.put(rendererId, manager);
        }
        return manager;
    }

    /** The engine's own: a renderer's addTexture lands here. */
    public synchronized void add(ATexture texture) {
        if (!textures.contains(texture)) {
            textures.add(texture);
            texture.add();
        }
    }

    public synchronized void q(ATexture texture) {
        textures.remove(texture);
    }

    public synchronized void g(ATexture texture) {
        textures.remove(texture);
    }

    public synchronized void n(ATexture texture) {
        textures.remove(texture);
    }

    public synchronized void i() {
        textures.clear();
    }
}
