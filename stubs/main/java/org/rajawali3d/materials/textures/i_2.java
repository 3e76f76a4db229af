// Stand-in for the SDK's 3D engine (a modified Rajawali): a texture fed by a player's GL target (arplayer.GlTarget): once added, it makes the target, whose rendered frames go to its frame callback, and hands it to its listener; calls no GL, keeps what is set. Called members only.
package org.rajawali3d.materials.textures;

import com.melsatra.arplayer.GlTarget;

public class i_2 extends ATexture {
    public interface a {
        void a(GlTarget glTarget);

        void b(GlTarget glTarget);
    }

    private final String rendererId;
    private final a listener;
    private final GlTarget.OnFrameRenderCallback frameRenderCallback;
    private Object[] frame;

    public i_2(String rendererId, String name, a listener, GlTarget.OnFrameRenderCallback frameRenderCallback) {
        super(ATexture.c.VIDEO_TEXTURE, name);
        this.rendererId = rendererId;
        this.listener = listener;
        this.frameRenderCallback = frameRenderCallback;
    }

    @Override
    void add() {
        GlTarget glTarget = new GlTarget();
        glTarget.setOnFrameRenderCallback(frameRenderCallback);
        listener.a(glTarget);
    }

    public void S(Object... args) {
        frame = args;
    }
}
