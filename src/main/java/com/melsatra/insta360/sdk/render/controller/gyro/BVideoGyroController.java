/*
 * Drives holder 0 from per-frame strings of underscore-separated numbers. Fields 1, 0 and 2, with
 * the last two negated, form a unit vector. The holder moves a tenth of the way toward the
 * rotation that takes this vector onto baseVector. Without a usable string, the holder eases back
 * toward identity by the same fraction.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

import android.text.TextUtils;

import org.rajawali3d.math.Quaternion;

public class BVideoGyroController extends BaseVideoGyroController {

    @Override
    public Quaternion accelerationToQuaternion(org.rajawali3d.math.vector.Vector3 baseVector, Quaternion quaternion, String[] split, float factor) {
        org.rajawali3d.math.vector.Vector3 vector = new org.rajawali3d.math.vector.Vector3(Float.parseFloat(split[1]), -Float.parseFloat(split[0]), -Float.parseFloat(split[2]));
        vector.normalize();
        Quaternion quaternion2 = Quaternion.createFromRotationBetween(vector, baseVector);
        // slerp with factor 0.1 covers a tenth of the remaining angle per call. For example, a 30
        // degree gap shrinks to 27 degrees.
        return new Quaternion().slerp(quaternion, quaternion2, factor);
    }

    @Override
    public void update(String gyroString) {
        // An empty or null argument falls back to the gyro getter, when one is set.
        if (TextUtils.isEmpty(gyroString)) {
            if (gyroGetter != null) {
                gyroString = gyroGetter.getVideoGyro();
            }
        }

        if (enabled && !TextUtils.isEmpty(gyroString) && gyroString.contains("_")) {
            String[] split = gyroString.split("_");
            // Fields past the third are ignored. A non-numeric field makes parseFloat throw out of
            // update.
            if (split != null && split.length >= 3) {

                if (baseVectorPending) {
                    // The current sample becomes the reference. Since the rotation from a vector
                    // onto itself is identity, this pose then eases toward no rotation.
                    baseVector = new org.rajawali3d.math.vector.Vector3(Float.parseFloat(split[1]), -Float.parseFloat(split[0]), -Float.parseFloat(split[2]));
                    baseVector.normalize();

                    baseVectorPending = false;
                }

                if (getHolder(0) != null) {
                    Quaternion result = accelerationToQuaternion(baseVector, getHolder(0).getOrientation(), split, 0.1f);
                    getHolder(0).setOrientation(result);
                }
            }
        } else {

            if (getHolder(0) != null) {
                Quaternion result = new Quaternion().slerp(getHolder(0).getOrientation(), new Quaternion(), 0.1f);
                getHolder(0).setOrientation(result);
            }
        }
    }
}
