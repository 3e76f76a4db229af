// Stand-in for the SDK's 3D engine (a modified Rajawali): a streaming texture (StreamingTexture) whose surface a player draws into; calls no GL, keeps what is set. Called members only.
package org.rajawali3d.materials.textures;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public class k_2 extends ATexture {
    public interface a {
        void a(Surface surface);

        void b(Surface surface);
    }

    private final String rendererId;
    private final a listener;
    private final SurfaceTexture.OnFrameAvailableListener frameAvailableListener;
    private int updates;

    public k_2(String rendererId, String name, a listener, SurfaceTexture.OnFrameAvailableListener frameAvailableListener) {
        super(ATexture.c.VIDEO_TEXTURE, name);
        this.rendererId = rendererId;
        this.listener = listener;
        this.frameAvailableListener = frameAvailableListener;
    }

    public void S() {
        updates++;
    }
}
