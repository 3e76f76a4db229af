// Stand-in for the SDK's 3D engine (a modified Rajawali): a transformable 3D object (position, orientation, scale, model matrix); calls no GL, keeps what is set. Called members only.
package k.a;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

/**
 * Position, scale and orientation sit in fields that subclasses read directly;
 * calculateModelMatrix folds them into mMMatrix, then left-multiplies by the parent matrix when
 * one is given.
 */
public abstract class a {
    protected final Vector3 mPosition = new Vector3();
    protected final Vector3 mScale = new Vector3(1, 1, 1);
    protected final Quaternion mOrientation = new Quaternion();
    protected final Matrix4 mMMatrix = new Matrix4();

    public Vector3 getPosition() {
        return mPosition;
    }

    public a setPosition(double x, double y, double z) {
        mPosition.setAll(x, y, z);
        return this;
    }

    public a setX(double x) {
        mPosition.x = x;
        return this;
    }

    public a setY(double y) {
        mPosition.y = y;
        return this;
    }

    public a setZ(double z) {
        mPosition.z = z;
        return this;
    }

    public double getZ() {
        return mPosition.z;
    }

    public a setScaleX(double x) {
        mScale.x = x;
        return this;
    }

    public a setScaleY(double y) {
        mScale.y = y;
        return this;
    }

    public Quaternion getOrientation() {
        return mOrientation.clone();
    }

    public a setOrientation(Quaternion orientation) {
        mOrientation.setAll(orientation);
        return this;
    }

    public a setRotation(Matrix4 matrix) {
        mOrientation.fromMatrix(matrix);
        return this;
    }

    public a setRotY(double rotY) {
        mOrientation.fromEuler(rotY, Math.toDegrees(mOrientation.getRotationX()), Math.toDegrees(mOrientation.getRotationZ()));
        return this;
    }

    public a rotate(Vector3.Axis axis, double angle) {
        mOrientation.multiply(new Quaternion().fromAngleAxis(axis, angle));
        return this;
    }

    public void calculateModelMatrix(Matrix4 parentMatrix) {
        mMMatrix.setAll(mPosition, mScale, mOrientation);
        if (parentMatrix != null) {
            mMMatrix.leftMultiply(parentMatrix);
        }
    }
}
