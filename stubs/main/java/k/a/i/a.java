// Stand-in for the SDK's 3D engine (a modified Rajawali): a perspective camera (Camera): field of view and its projection and view matrices; calls no GL, keeps what is set. Called members only.
package k.a.i;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public class a extends k.a.a {
    protected final Matrix4 mProjMatrix = new Matrix4();
    protected final Matrix4 mViewMatrix = new Matrix4();
    protected double mFieldOfView = 45;
    protected double mNearPlane = 1;
    protected double mFarPlane = 120;
    protected int mWidth;
    protected int mHeight;
    private boolean autoResize;
    private boolean flag;

    public void q(double fieldOfView) {
        mFieldOfView = fieldOfView;
        if (mWidth > 0 && mHeight > 0) {
            t(mWidth, mHeight);
        }
    }

    public double j() {
        return mFieldOfView;
    }

    public void s(boolean autoResize) {
        this.autoResize = autoResize;
    }

    public void v(boolean flag) {
        this.flag = flag;
    }

    public void t(int width, int height) {
        mWidth = width;
        mHeight = height;
        mProjMatrix.setToPerspective(mNearPlane, mFarPlane, mFieldOfView, (double) width / height);
    }

    public Matrix4 m() {
        return mProjMatrix;
    }

    public Matrix4 o() {
        Quaternion inverse = mOrientation.clone().inverse();
        Vector3 translation = inverse.multiply(mPosition.clone().inverse());
        return mViewMatrix.setAll(inverse).setTranslation(translation);
    }
}
