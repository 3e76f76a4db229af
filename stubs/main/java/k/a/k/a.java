// Stand-in for the SDK's 3D engine (a modified Rajawali): the render surface (ISurface), its render modes and anti-aliasing settings, and the frame request its renderer makes; calls no GL, keeps what is set. Called members only.
package k.a.k;

public interface a {
    int RENDERMODE_WHEN_DIRTY = 0;
    int RENDERMODE_CONTINUOUSLY = 1;

    enum a_2 {
        NONE, MULTISAMPLING, COVERAGE
    }

    void requestRenderUpdate();
}
