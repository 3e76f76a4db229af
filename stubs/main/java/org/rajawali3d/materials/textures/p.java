// Stand-in for the SDK's 3D engine (a modified Rajawali): a texture fed by the SDK's arvmedia.previewer.VideoTexture; calls no GL, keeps what is set. Called members only.
package org.rajawali3d.materials.textures;

import com.melsatra.arvmedia.previewer.VideoTexture;

/**
 * Holds what its constructors and S are given and draws nothing; R has an empty body, and T and U
 * answer 0, as nothing in this class sets them.
 */
public class p extends ATexture {
    public interface a {
        void a(VideoTexture videoTexture);

        void b(VideoTexture videoTexture);
    }

    private final String rendererId;
    private final a listener;
    private boolean secondary;
    private VideoTexture.OnVideoTextureRenderCallback renderCallback;
    private long nativeInstanceId;
    private long frameSrcTime;
    private long repeatMediaTimeOffset;

    public p(String rendererId, String name, a listener, boolean secondary) {
        super(ATexture.c.VIDEO_TEXTURE, name);
        this.rendererId = rendererId;
        this.listener = listener;
        this.secondary = secondary;
    }

    public p(String rendererId, String name, a listener, VideoTexture.OnVideoTextureRenderCallback renderCallback) {
        super(ATexture.c.VIDEO_TEXTURE, name);
        this.rendererId = rendererId;
        this.listener = listener;
        this.renderCallback = renderCallback;
    }

    public void R() {
    }

    public void S(long nativeInstanceId) {
        this.nativeInstanceId = nativeInstanceId;
    }

    public long T() {
        return frameSrcTime;
    }

    public long U() {
        return repeatMediaTimeOffset;
    }
}
