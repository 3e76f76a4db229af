/*
 * Builds a fixed image orientation from a stored three-value reading. The values are reordered and
 * sign-flipped by gyro type, normalized, and turned into the rotation that carries the result onto
 * (0, 0, -1). The rotation runs from the reading to the base, the reverse of AImageGyroController.
 * The deprecated constructor assumes the ONE type.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

import android.util.Log;

import java.util.Arrays;

import com.melsatra.extradata.Gyro;

import org.rajawali3d.math.Quaternion;

public class CImageGyroController extends BaseImageGyroController {
    private float[] rawGyro = null;
    private Gyro.GyroType gyroType;

    /**
     * @deprecated Use {@link CImageGyroController#CImageGyroController(float[], Gyro.GyroType)} instead.
     */
    @Deprecated
    public CImageGyroController(float[] rawGyro) {
        this(rawGyro, Gyro.GyroType.ONE);
    }

    public CImageGyroController(Gyro gyro) {
        this(gyro.getGyro(), gyro.getGyroType());
    }

    public CImageGyroController(float[] rawGyro, Gyro.GyroType gyroType) {
        // The array reference is kept, so later writes to it change what getGyroQuaternion
        // returns.
        this.rawGyro = rawGyro;
        this.gyroType = gyroType;
    }

    @Override
    public Quaternion getGyroQuaternion() {
        org.rajawali3d.math.vector.Vector3 baseVector = new org.rajawali3d.math.vector.Vector3(0, 0, -1);

        org.rajawali3d.math.vector.Vector3 vector;
        // ONEX and ONE share an axis order and differ only in the signs of the last two
        // components. Every other type uses its own order.
        switch (gyroType) {
            case ONEX:
                vector = new org.rajawali3d.math.vector.Vector3(-rawGyro[1], rawGyro[2], rawGyro[0]);
                break;
            case ONE:
                vector = new org.rajawali3d.math.vector.Vector3(-rawGyro[1], -rawGyro[2], -rawGyro[0]);
                break;
            default:
                vector = new org.rajawali3d.math.vector.Vector3(-rawGyro[2], rawGyro[0], -rawGyro[1]);
                break;
        }
        vector.normalize();
        Quaternion quaternion = Quaternion.createFromRotationBetween(vector, baseVector);
        // Logs every entry of rawGyro; the vector uses only the first three.
        Log.i("gyro222", Arrays.toString(rawGyro));
        return quaternion;
    }
}
