// Stand-in for the SDK's 3D engine (a modified Rajawali): a ray from a screen point and its hits on a sphere; calls no GL, keeps what is set. Called members only.
package k.a.n;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

public class f_2 {
    public final Vector3 origin;
    public final Vector3 direction;

    public f_2(Vector3 origin, Vector3 direction) {
        this.origin = origin;
        this.direction = direction;
    }

    /** The ray through a screen point given as fractions of the viewport (0..1, y down) for a view-projection matrix. */
    public static f_2 a(double x, double y, Matrix4 vpMatrix) {
        Matrix4 inverse = vpMatrix.clone().inverse();
        double ndcX = x * 2 - 1;
        double ndcY = 1 - y * 2;
        Vector3 near = inverse.projectAndCreateVector(new Vector3(ndcX, ndcY, -1));
        Vector3 far = inverse.projectAndCreateVector(new Vector3(ndcX, ndcY, 1));
        Vector3 direction = far.subtract(near);
        direction.normalize();
        return new f_2(near, direction);
    }

    /** Where the ray meets a sphere, nearest first; null when it misses. */
    public static Vector3[] c(f_2 ray, Vector3 center, double radius) {
        Vector3 offset = ray.origin.clone().subtract(center);
        double b = offset.dot(ray.direction);
        double c = offset.dot(offset) - radius * radius;
        double discriminant = b * b - c;
        if (discriminant < 0) {
            return null;
        }
        double root = Math.sqrt(discriminant);
        return new Vector3[]{point(ray, -b - root), point(ray, -b + root)};
    }

    private static Vector3 point(f_2 ray, double distance) {
        return ray.origin.clone().add(ray.direction.clone().multiply(distance));
    }
}
