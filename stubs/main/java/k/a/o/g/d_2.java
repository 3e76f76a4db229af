// Stand-in for the SDK's 3D engine (a modified Rajawali): a fork effect pass made from the renderer id alone (its shader work needs GL); calls no GL, keeps what is set. Called members only.
package k.a.o.g;

public class d_2 extends k.a.o.a {
    private final String rendererId;

    public d_2(String rendererId) {
        this.rendererId = rendererId;
        mPassType = k.a.o.b.a.EFFECT;
        mNeedsSwap = true;
    }
}
