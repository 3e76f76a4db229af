// Stand-in for the SDK's 3D engine (a modified Rajawali): the pass that renders a scene (RenderPass); calls no GL, keeps what is set. Called members only.
package k.a.o.g;

public class c extends k.a.o.a {
    private k.a.r.a scene;
    private final int clearColor;

    public c(k.a.r.a scene, int clearColor) {
        this.scene = scene;
        this.clearColor = clearColor;
        mPassType = k.a.o.b.a.RENDER;
        mClear = true;
    }

    public void a(k.a.r.a scene) {
        this.scene = scene;
    }

    @Override
    public void render(k.a.r.a scene, k.a.q.a renderer, k.a.p.b screenQuad, k.a.q.b writeTarget, k.a.q.b readTarget,
                       long ellapsedTime, double deltaTime) {
        this.scene.render(ellapsedTime, deltaTime, mRenderToScreen ? null : writeTarget, null);
    }
}
