// The fork's math members that upstream Rajawali 1.1.970 lacks, as static methods on the upstream
// types (the rest of the fork's math is upstream's org.rajawali3d.math).
package k.a.n;

import org.rajawali3d.math.Matrix4;

public class MathUtils {

    /**
     * The fork's Matrix4 {@code b}: multiplies each element of {@code matrix} by the element at the
     * same index of {@code factors} (the SDK passes a table of +1/-1 that flips the handedness of a
     * gyro rotation), in place, and returns {@code matrix}.
     */
    public static Matrix4 multiplyElementwise(Matrix4 matrix, Matrix4 factors) {
        double[] m = matrix.getDoubleValues();
        double[] f = factors.getDoubleValues();
        double[] r = new double[16];
        for (int i = 0; i < 16; i++) {
            r[i] = m[i] * f[i];
        }
        return matrix.setAll(r);
    }
}
