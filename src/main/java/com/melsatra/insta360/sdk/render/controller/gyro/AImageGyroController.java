package com.melsatra.insta360.sdk.render.controller.gyro;

import android.util.Log;

import k.a.n.b;

/**
 * Builds the vector from elements 3 to 5 only, but the log reads 0 to 5, so rawGyro needs six
 * entries.
 */
class AImageGyroController extends BaseImageGyroController {

    private float[] rawGyro = null;

    public AImageGyroController(float[] rawGyro) {
        this.rawGyro = rawGyro;
    }

    @Override
    public b getGyroQuaternion() {
        k.a.n.g.b baseVector = new k.a.n.g.b(0, 0, -1);

        k.a.n.g.b vector = new k.a.n.g.b(rawGyro[5], -rawGyro[3], rawGyro[4]);
        vector.x();
        b quaternion = b.c(baseVector, vector);
        Log.i("gyro222",rawGyro[0]+";"+rawGyro[1]+";"+rawGyro[2]+";"+rawGyro[3]+";"+rawGyro[4]+";"+rawGyro[5]);
        return quaternion;
    }

    /**
     * Negates every axis, so (1, -2, 3) becomes (-1, 2, -3).
     */
    public static float[] convertNanoGyro(float x, float y, float z) {
        return new float[]{-x, -y, -z};
    }
}
