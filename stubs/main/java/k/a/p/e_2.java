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

    /** A point on the sphere to the screen (x, y from the top left, depth), through this sphere's last view-projection. */
    public double[] a(Vector3 point, int[] viewport, Matrix4 modelMatrix) {
        if (viewport == null || modelMatrix == null || mVPMatrix == null) {
            return null;
        }
        double[] window = new double[3];
        k.a.t.f_2.a(point.x, point.y, point.z, modelMatrix.getDoubleValues(), 0, mVPMatrix.getDoubleValues(), 0, viewport, 0, window, 0);
        return new double[]{window[0], viewport[3] - window[1], window[2]};
    }

    /** Where the ray under a screen point meets the sphere, nearest first. */
    public Stack<Vector3> a(double x, double y, int[] viewport) {
        if (viewport == null || mVPMatrix == null) {
            return null;
        }
        Stack<Vector3> points = new Stack<>();
        Vector3[] hits = k.a.n.f_2.c(k.a.n.f_2.a(x / viewport[2], y / viewport[3], mVPMatrix), getPosition(), radius);
        if (hits != null) {
            for (Vector3 hit : hits) {
                points.add(hit);
            }
        }
        return points;
    }

    /** The point on the sphere at a texture coordinate (u around, v from the top). */
    public Vector3 a(float u, float v) {
        double horizontal = Math.PI * v;
        double vertical = 2 * Math.PI * u;
        double ring = radius * Math.sin(horizontal);
        return new Vector3(ring * Math.cos(vertical), radius * Math.cos(horizontal), ring * Math.sin(vertical));
    }
}
