// Stand-in for the SDK's 3D engine (a modified Rajawali): a render target (RenderTarget): its size, offsets, colour texture and framebuffer handle; calls no GL, keeps what is set. Called members only.
package k.a.q;

import android.graphics.Bitmap;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.RenderTargetTexture;

public class b {
    private final String rendererId;
    private final String name;
    private int width;
    private int height;
    private int offsetX;
    private int offsetY;
    private final RenderTargetTexture texture;
    private int frameBufferHandle;
    private boolean created;
    private boolean bound;

    public b(String rendererId, String name, int width, int height) {
        this(rendererId, name, width, height, 0, 0, false, false, 0x0DE1, Bitmap.Config.ARGB_8888, ATexture.a.LINEAR, ATexture.d_2.CLAMP);
    }

    public b(String rendererId, String name, int width, int height, int offsetX, int offsetY, boolean mipmaps, boolean stencil,
             int glType, Bitmap.Config bitmapConfig, ATexture.a filterType, ATexture.d_2 wrapType) {
        this.rendererId = rendererId;
        this.name = name;
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        texture = new RenderTargetTexture(name + "FBTex", width, height);
    }

    public void e() {
        created = true;
    }

    public void d() {
        created = true;
    }

    public void reload() {
        created = true;
    }

    public void f() {
        created = false;
    }

    public void a() {
        bound = true;
    }

    public void r() {
        bound = false;
    }

    /**
     * Nothing sets the framebuffer handle, so this always returns 0 in this stub, unlike
     * Rajawali's RenderTarget, whose handle is generated by GL when the target is created.
     */
    public int g() {
        return frameBufferHandle;
    }

    public RenderTargetTexture j() {
        return texture;
    }

    public int k() {
        return width;
    }

    public int h() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }
}
