/*
 * Quaternion helpers. Two variants turn a three-value acceleration reading into an orientation:
 * each slerps from the current orientation toward the rotation that carries the reading onto
 * zBuffer, and they differ only in how the axes are negated and swapped. angleQuaternion builds a
 * quaternion from half-angle sines and cosines. quaternion2euler extracts three angles and handles
 * the two near-singular cases apart.
 */
package com.melsatra.insta360.sdk.render.util;

public class QuaternionUtils {

    public static org.rajawali3d.math.Quaternion accelerationToQuaternion(org.rajawali3d.math.vector.Vector3 zBuffer, org.rajawali3d.math.Quaternion orientation, String[] data, float lerp) {
        // data needs at least three numeric strings or parsing throws; here x = -data[1], y =
        // -data[0] and z = data[2].
        org.rajawali3d.math.vector.Vector3 pos = new org.rajawali3d.math.vector.Vector3(-Float.parseFloat(data[1]), -Float.parseFloat(data[0]), Float.parseFloat(data[2]));
        pos.normalize();
        // lerp is the slerp fraction: 0 keeps orientation, and 1 gives the full rotation from pos
        // to zBuffer.
        org.rajawali3d.math.Quaternion q = new org.rajawali3d.math.Quaternion().slerp(orientation, org.rajawali3d.math.Quaternion.createFromRotationBetween(pos, zBuffer), lerp);
        return q;
    }

    public static org.rajawali3d.math.Quaternion accelerationToQuaternionC(org.rajawali3d.math.vector.Vector3 zBuffer, org.rajawali3d.math.Quaternion orientation, String[] data, float lerp) {
        // Axis order for this variant: x = -data[0], y = data[1], z = -data[2].
        org.rajawali3d.math.vector.Vector3 pos = new org.rajawali3d.math.vector.Vector3(-Float.parseFloat(data[0]), Float.parseFloat(data[1]), -Float.parseFloat(data[2]));
        pos.normalize();

        org.rajawali3d.math.Quaternion q = new org.rajawali3d.math.Quaternion().slerp(orientation, org.rajawali3d.math.Quaternion.createFromRotationBetween(pos, zBuffer), lerp);
        return q;
    }

    /**
     * Angles are in radians, with x, y and z used as roll, yaw and pitch. For example, x = PI with
     * y = z = 0 gives the fields x = 1 and w = 0.
     */
    public static org.rajawali3d.math.Quaternion angleQuaternion(double x, double y, double z) {

        // Each angle is halved because a quaternion encodes half of its rotation angle.
        double fSinPitch = Math.sin(z * 0.5);
        double fCosPitch = Math.cos(z * 0.5);
        double fSinYaw = Math.sin(y * 0.5);
        double fCosYaw = Math.cos(y * 0.5);
        double fSinRoll = Math.sin(x * 0.5);
        double fCosRoll = Math.cos(x * 0.5);

        org.rajawali3d.math.Quaternion q = new org.rajawali3d.math.Quaternion();
        q.x = fSinRoll * fCosYaw * fCosPitch - fCosRoll * fSinYaw * fSinPitch;
        q.y = fCosRoll * fSinYaw * fCosPitch + fSinRoll * fCosYaw * fSinPitch;
        q.z = fCosRoll * fCosYaw * fSinPitch - fSinRoll * fSinYaw * fCosPitch;
        q.w = fCosRoll * fCosYaw * fCosPitch + fSinRoll * fSinYaw * fSinPitch;
        return q;
    }

    public static double[] quaternion2euler(org.rajawali3d.math.Quaternion q) {
        double euler[] = new double[3];

        // The Euler angles are returned in radians
        double x = q.x;
        double y = q.y;
        double z = q.z;
        double w = q.w;

        // test is half the sine of the middle angle; near ±0.5 that angle is about ±90 degrees and
        // the other two cannot be told apart, so one angle goes into euler[0] and euler[2] is set
        // to 0.
        double test = x * y + z * w;
        if (test >= 0.4999999) {
            euler[0] = 2 * Math.atan2(x, w);
            euler[1] = Math.PI / 2;
            euler[2] = 0;
            return euler;
        }
        if (test <= -0.4999999) {
            euler[0] = -2 * Math.atan2(x, w);
            euler[1] = -Math.PI / 2;
            euler[2] = 0;
            return euler;
        }

        double sqx = x * x;
        double sqy = y * y;
        double sqz = z * z;


        euler[0] = Math.atan2(2 * y * w - 2 * x * z, 1 - 2 * sqy - 2 * sqz);
        // For test = 0.25 this gives asin(0.5) = PI/6.
        euler[1] = Math.asin(2 * test);
        euler[2] = Math.atan2(2 * q.x * q.w - 2 * q.y * q.z, 1 - 2 * sqx - 2 * sqz);

        return euler;
    }

}
