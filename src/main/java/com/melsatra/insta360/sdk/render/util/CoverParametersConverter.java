package com.melsatra.insta360.sdk.render.util;

/**
 * Converts cover view parameters between an online form (euler angles, distance, fov) and a local
 * form (matrix, distance, fov). convertFrom and convertTo must stay mirror images of each other.
 */
public class CoverParametersConverter {

    public static void convertFrom(OnlineParameters onlineParameters, LocalParameters localParameters) {
        localParameters.fov = onlineParameters.fov;
        // Local distance is the online distance times 800, and convertTo divides by 800. For
        // example, 0.5 online becomes 400 local.
        localParameters.distance = onlineParameters.distance * 800;

        double b = onlineParameters.euler[0];
        double a = onlineParameters.euler[1];
        double g = onlineParameters.euler[2];
        k.a.n.b q = QuaternionUtils.angleQuaternion(b, a, g);
        // Keeps a and negates the other three components before building the matrix.
        q = new k.a.n.b(q.a, -q.b_3, -q.c_3, -q.d);
        localParameters.matrix = q.F();
    }

    public static void convertTo(LocalParameters localParameters, OnlineParameters onlineParameters) {
        onlineParameters.fov = localParameters.fov;
        onlineParameters.distance = localParameters.distance / 800;

        k.a.n.b q = new k.a.n.b();
        q.k(localParameters.matrix);
        // This component reorder and the euler index shuffle below must change together with
        // convertFrom.
        q = new k.a.n.b(q.a, q.c_3, q.d, q.b_3);

        double[] euler = QuaternionUtils.quaternion2euler(q);
        onlineParameters.euler[0] = euler[2];
        onlineParameters.euler[1] = euler[0];
        onlineParameters.euler[2] = euler[1];
    }

    public static class OnlineParameters {
        public double[] euler = new double[3];
        public double distance;
        public double fov;
    }

    public static class LocalParameters {
        public k.a.n.a matrix = new k.a.n.a();
        public double distance;
        public double fov;
    }

}
