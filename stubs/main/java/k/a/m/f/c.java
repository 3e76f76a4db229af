// Stand-in for the SDK's 3D engine (a modified Rajawali): a fragment shader (FragmentShader) made from its source; calls no GL, keeps what is set. Called members only.
package k.a.m.f;

public class c extends b {
    private final String source;

    public c(String source) {
        this.source = source;
    }

    public c(int resourceId) {
        this(k.a.t.j_2.a(resourceId));
    }
}
