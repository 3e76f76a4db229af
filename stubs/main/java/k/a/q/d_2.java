// Stand-in for the SDK's 3D engine (a modified Rajawali): a task run on the render thread at the next frame (AFrameTask); calls no GL, keeps what is set. Called members only.
package k.a.q;

public abstract class d_2 implements Runnable {
    protected abstract void a();

    @Override
    public void run() {
        a();
    }
}
