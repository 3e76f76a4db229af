/*
 * Converts cover view parameters between an online form (three Euler angles, a distance, a field
 * of view) and a local form (a rotation matrix, a distance scaled by 800, the same field of view).
 * convertFrom builds the matrix through QuaternionUtils.angleQuaternion, and convertTo reads a
 * quaternion back from the matrix for QuaternionUtils.quaternion2euler, reordering components and
 * angles on the way.
 */
package com.melsatra.insta360.sdk.render.util;

public class CoverParametersConverter {

    public static void convertFrom(OnlineParameters onlineParameters, LocalParameters localParameters) {
        localParameters.fov = onlineParameters.fov;
        // An online distance of 1.5 becomes 1200 here, and convertTo divides by 800 to give 1.5
        // again.
        localParameters.distance = onlineParameters.distance * 800;

        double b = onlineParameters.euler[0];
        double a = onlineParameters.euler[1];
        double g = onlineParameters.euler[2];
        org.rajawali3d.math.Quaternion q = QuaternionUtils.angleQuaternion(b, a, g);
        // Negating x, y and z gives the conjugate, which for a unit quaternion is the inverse
        // rotation.
        q = new org.rajawali3d.math.Quaternion(q.w, -q.x, -q.y, -q.z);
        localParameters.matrix = q.toRotationMatrix();
    }

    public static void convertTo(LocalParameters localParameters, OnlineParameters onlineParameters) {
        onlineParameters.fov = localParameters.fov;
        onlineParameters.distance = localParameters.distance / 800;

        org.rajawali3d.math.Quaternion q = new org.rajawali3d.math.Quaternion();
        q.fromMatrix(localParameters.matrix);
        // Components shift so the new x is the old y, y is the old z and z is the old x before the
        // angles are extracted.
        q = new org.rajawali3d.math.Quaternion(q.w, q.y, q.z, q.x);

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
        public org.rajawali3d.math.Matrix4 matrix = new org.rajawali3d.math.Matrix4();
        public double distance;
        public double fov;
    }

}
