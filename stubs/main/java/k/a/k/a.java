// Stand-in for the SDK's 3D engine (a modified Rajawali): the render surface (ISurface) and its anti-aliasing settings; calls no GL, keeps what is set. Called members only.
package k.a.k;

public interface a {
    enum a_2 {
        NONE, MULTISAMPLING, COVERAGE
    }
}
