// Stand-in for the SDK's 3D engine (a modified Rajawali): GL utility math (GLU): gluProject; calls no GL, keeps what is set. Called members only.
package k.a.t;

public class f_2 {
    public static int a(double objX, double objY, double objZ, double[] model, int modelOffset, double[] project, int projectOffset,
                        int[] view, int viewOffset, double[] win, int winOffset) {
        double[] in = {objX, objY, objZ, 1};
        double[] eye = multiply(model, modelOffset, in);
        double[] clip = multiply(project, projectOffset, eye);
        if (clip[3] == 0) {
            return 0;
        }
        double x = clip[0] / clip[3];
        double y = clip[1] / clip[3];
        double z = clip[2] / clip[3];
        win[winOffset] = view[viewOffset] + view[viewOffset + 2] * (x + 1) / 2;
        win[winOffset + 1] = view[viewOffset + 1] + view[viewOffset + 3] * (y + 1) / 2;
        win[winOffset + 2] = (z + 1) / 2;
        return 1;
    }

    private static double[] multiply(double[] m, int offset, double[] v) {
        double[] out = new double[4];
        for (int row = 0; row < 4; row++) {
            out[row] = m[offset + row] * v[0] + m[offset + 4 + row] * v[1] + m[offset + 8 + row] * v[2] + m[offset + 12 + row] * v[3];
        }
        return out;
    }
}
