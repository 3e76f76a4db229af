package com.melsatra.insta360.sdk.render.controller.gyro;

import android.text.TextUtils;

import k.a.n.b;

public class BVideoGyroController extends BaseVideoGyroController {

    @Override
    public b accelerationToQuaternion(k.a.n.g.b baseVector, b quaternion, String[] split, float factor) {
        // Maps the sample as (s1, -s0, -s2). The base vector in update uses the same mapping, so
        // both share one axis frame.
        k.a.n.g.b vector = new k.a.n.g.b(Float.parseFloat(split[1]), -Float.parseFloat(split[0]), -Float.parseFloat(split[2]));
        vector.x();
        b quaternion2 = b.c(vector, baseVector);
        return b.E(quaternion, quaternion2, factor);
    }

    @Override
    public void update(String gyroString) {
        // An empty sample falls back to the getter. Without a getter, the else branch runs.
        if (TextUtils.isEmpty(gyroString)) {
            if (gyroGetter != null) {
                gyroString = gyroGetter.getVideoGyro();
            }
        }

        // Needs underscore-separated fields, at least three. Shorter samples are ignored. A
        // disabled controller or missing sample takes the else branch.
        if (enabled && !TextUtils.isEmpty(gyroString) && gyroString.contains("_")) {
            String[] split = gyroString.split("_");
            if (split != null && split.length >= 3) {

                // The first valid sample after setBaseVectorReset becomes the reference.
                if (baseVectorPending) {
                    baseVector = new k.a.n.g.b(Float.parseFloat(split[1]), -Float.parseFloat(split[0]), -Float.parseFloat(split[2]));
                    baseVector.x();

                    baseVectorPending = false;
                }

                if (getHolder(0) != null) {
                    b result = accelerationToQuaternion(baseVector, getHolder(0).getOrientation(), split, 0.1f);
                    getHolder(0).setOrientation(result);
                }
            }
        } else {

            if (getHolder(0) != null) {
                // Runs when disabled or with no usable sample, with the same 0.1 factor each
                // update.
                b result = b.E(getHolder(0).getOrientation(), new b(), 0.1f);
                getHolder(0).setOrientation(result);
            }
        }
    }
}
