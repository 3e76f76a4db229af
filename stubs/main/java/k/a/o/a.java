// Stand-in for the SDK's 3D engine (a modified Rajawali): a post-processing pass base (APass): its kind, flags, size and target framebuffer; calls no GL, keeps what is set. Called members only.
package k.a.o;

public abstract class a implements b {
    protected b.a mPassType;
    protected boolean mNeedsSwap;
    protected boolean mClear;
    protected boolean mEnabled = true;
    protected boolean mRenderToScreen;
    protected int mWidth;
    protected int mHeight;
    protected int mTargetFb;
    protected boolean mRotated;

    public a() {
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public void setRotated(boolean rotated) {
        mRotated = rotated;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void render(k.a.r.a scene, k.a.q.a renderer, k.a.p.b screenQuad, k.a.q.b writeTarget, k.a.q.b readTarget,
                       long ellapsedTime, double deltaTime) {
    }
}
