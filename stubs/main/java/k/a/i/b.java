// Stand-in for the SDK's 3D engine (a modified Rajawali): an orthographic camera (Camera2D): width, height and their projection matrix; calls no GL, keeps what is set. Called members only.
package k.a.i;

public class b extends a {
    private double width = 1;
    private double height = 1;
    private boolean adaptive;

    public b() {
        setZ(4);
    }

    public void y(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public void x(boolean adaptive) {
        this.adaptive = adaptive;
    }

    @Override
    public void t(int width, int height) {
        mWidth = width;
        mHeight = height;
        mProjMatrix.setToOrthographic(-this.width / 2 + mPosition.x, this.width / 2 + mPosition.x,
                -this.height / 2 + mPosition.y, this.height / 2 + mPosition.y, mNearPlane, mFarPlane);
    }
}
