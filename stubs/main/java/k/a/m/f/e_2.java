// Stand-in for the SDK's 3D engine (a modified Rajawali): a vertex shader (VertexShader) made from a raw resource; calls no GL, keeps what is set. Called members only.
package k.a.m.f;

public class e_2 extends b {
    private final int resourceId;

    public e_2() {
        this(0);
    }

    public e_2(int resourceId) {
        this.resourceId = resourceId;
    }
}
