// Stand-in for the SDK's 3D engine (a modified Rajawali): a sphere (Sphere) of a given radius and segments; calls no GL, keeps what is set. Called members only.
package k.a.p;

import java.util.Stack;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

public class e_2 extends k.a.c {
    private final float radius;
    private final int segmentsW;
    private final int segmentsH;

    public e_2(float radius, int segmentsW, int segmentsH) {
        this.radius = radius;
        this.segmentsW = segmentsW;
        this.segmentsH = segmentsH;
    }

    /** Projects a point on the sphere to the screen; the fork's convention is unknown, so nothing is projected. */
    public double[] a(Vector3 point, int[] viewport, Matrix4 mvpMatrix) {
        return null;
    }

    /** The points on the sphere under a screen point; the fork's convention is unknown, so none are found. */
    public Stack<Vector3> a(double x, double y, int[] viewport) {
        return null;
    }

    /** The point on the sphere at a texture coordinate; the fork's convention is unknown, so none is given. */
    public Vector3 a(float u, float v) {
        return null;
    }
}
