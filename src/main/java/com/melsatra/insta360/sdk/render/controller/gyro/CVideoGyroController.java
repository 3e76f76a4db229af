/*
 * Video gyro controller that turns each frame's underscore-separated string into an orientation
 * for holder 0. The first three fields form a vector with the first and third negated. After
 * setBaseVectorReset, the next sample fixes baseVector. Each sample is then blended into holder
 * 0's current orientation through QuaternionUtils.accelerationToQuaternionC with factor 0.1.
 * Without a usable string, holder 0 eases a tenth of the way back to identity. Each sample and
 * result is logged.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

import android.text.TextUtils;

import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import org.rajawali3d.math.Quaternion;

public class CVideoGyroController extends BaseVideoGyroController {

    public CVideoGyroController() {

    }

    /**
     * This getter supplies the string whenever update receives an empty or null one.
     */
    public CVideoGyroController(OnVideoGyroGetter gyroGetter) {
        this.gyroGetter = gyroGetter;
    }

    @Override
    public Quaternion accelerationToQuaternion(org.rajawali3d.math.vector.Vector3 baseVector, Quaternion quaternion, String[] split, float factor) {
        // This uses the same axis mapping as the base vector below, but update here does not call
        // this method.
        org.rajawali3d.math.vector.Vector3 vector = new org.rajawali3d.math.vector.Vector3(-Float.parseFloat(split[0]), Float.parseFloat(split[1]), -Float.parseFloat(split[2]));
        vector.normalize();
        Quaternion quaternion2 = Quaternion.createFromRotationBetween(vector, baseVector);
        return new Quaternion().slerp(quaternion, quaternion2, factor);
    }

    @Override
    public void update(String gyroString) {
        if (TextUtils.isEmpty(gyroString)) {
            if (gyroGetter != null) {
                gyroString = gyroGetter.getVideoGyro();
            }
        }

        if (enabled && !TextUtils.isEmpty(gyroString) && gyroString.contains("_")) {
            Insta360Log.i("xym", "gyro:" + gyroString);
            String[] split = gyroString.split("_");
            // Only the first three fields are read. A non-numeric field makes parseFloat throw out
            // of update.
            if (split != null && split.length >= 3) {

                if (baseVectorPending) {
                    // The current sample becomes the reference direction for all later samples.
                    baseVector = new org.rajawali3d.math.vector.Vector3(-Float.parseFloat(split[0]), Float.parseFloat(split[1]), -Float.parseFloat(split[2]));
                    baseVector.normalize();

                    baseVectorPending = false;
                }

                if (getHolder(0) != null) {
                    Quaternion result = QuaternionUtils.accelerationToQuaternionC(baseVector, getHolder(0).getOrientation(), split, 0.1f);
                    Insta360Log.i("xym", "result:" + result);
                    getHolder(0).setOrientation(result);
                }
            }
        } else {

            if (getHolder(0) != null) {
                // Each call closes a tenth of the remaining angle to identity. For example, 20
                // degrees becomes 18, then 16.2.
                Quaternion result = new Quaternion().slerp(getHolder(0).getOrientation(), new Quaternion(), 0.1f);
                getHolder(0).setOrientation(result);
            }
        }
    }
}
