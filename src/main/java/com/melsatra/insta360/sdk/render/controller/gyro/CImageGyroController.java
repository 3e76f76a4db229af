package com.melsatra.insta360.sdk.render.controller.gyro;

import android.util.Log;

import com.melsatra.extradata.Gyro;

import k.a.n.b;

/**
 * Fixed image orientation from the first three gyro values, mapped per GyroType.
 */
public class CImageGyroController extends BaseImageGyroController {
    private float[] rawGyro = null;
    private Gyro.GyroType gyroType;

    /**
     * @deprecated Use {@link CImageGyroController#CImageGyroController(float[], Gyro.GyroType)} instead.
     */
    @Deprecated
    public CImageGyroController(float[] rawGyro) {
        // Assumes GyroType.ONE.
        this(rawGyro, Gyro.GyroType.ONE);
    }

    public CImageGyroController(Gyro gyro) {
        this(gyro.getGyro(), gyro.getGyroType());
    }

    public CImageGyroController(float[] rawGyro, Gyro.GyroType gyroType) {
        this.rawGyro = rawGyro;
        this.gyroType = gyroType;
    }

    @Override
    public b getGyroQuaternion() {
        k.a.n.g.b baseVector = new k.a.n.g.b(0, 0, -1);

        k.a.n.g.b vector;
        // A null gyroType throws NullPointerException here. Types other than ONEX and ONE take the
        // default mapping.
        switch (gyroType) {
            case ONEX:
                vector = new k.a.n.g.b(-rawGyro[1], rawGyro[2], rawGyro[0]);
                break;
            case ONE:
                vector = new k.a.n.g.b(-rawGyro[1], -rawGyro[2], -rawGyro[0]);
                break;
            default:
                vector = new k.a.n.g.b(-rawGyro[2], rawGyro[0], -rawGyro[1]);
                break;
        }
        vector.x();
        b quaternion = b.c(vector, baseVector);
        // Reads indices up to 5, so rawGyro needs six entries even though the vector uses three.
        Log.i("gyro222", rawGyro[0] + ";" + rawGyro[1] + ";" + rawGyro[2] + ";" + rawGyro[3] + ";" + rawGyro[4] + ";" + rawGyro[5]);
        return quaternion;
    }
}
