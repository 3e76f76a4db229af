/*
 * Builds one fixed orientation for a still image from a stored sensor array. Entries 5, 3 and 4,
 * with the middle one negated, form a direction. The result is the rotation from (0, 0, -1) to
 * that direction, and the array must hold at least six entries. convertNanoGyro simply negates
 * three values.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

import android.util.Log;

import org.rajawali3d.math.Quaternion;

class AImageGyroController extends BaseImageGyroController {

    private float[] rawGyro = null;

    public AImageGyroController(float[] rawGyro) {
        this.rawGyro = rawGyro;
    }

    @Override
    public Quaternion getGyroQuaternion() {
        org.rajawali3d.math.vector.Vector3 baseVector = new org.rajawali3d.math.vector.Vector3(0, 0, -1);

        org.rajawali3d.math.vector.Vector3 vector = new org.rajawali3d.math.vector.Vector3(rawGyro[5], -rawGyro[3], rawGyro[4]);
        vector.normalize();
        Quaternion quaternion = Quaternion.createFromRotationBetween(baseVector, vector);
        Log.i("gyro222",rawGyro[0]+";"+rawGyro[1]+";"+rawGyro[2]+";"+rawGyro[3]+";"+rawGyro[4]+";"+rawGyro[5]);
        return quaternion;
    }

    public static float[] convertNanoGyro(float x, float y, float z) {
        return new float[]{-x, -y, -z};
    }
}
