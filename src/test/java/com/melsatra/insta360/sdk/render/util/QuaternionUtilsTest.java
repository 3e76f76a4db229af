package com.melsatra.insta360.sdk.render.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The SDK's quaternion helpers on quarter turns about each axis, through the served Rajawali
 * math: the video gyro's level correction (slerp, createFromRotationBetween, normalize) and the
 * Euler conversions (the w, x, y, z fields).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuaternionUtilsTest {

    private static final double EPSILON = 1e-6;

    /**
     * CVideoGyroController.update moves the holder's orientation a tenth of the way (lerp 0.1)
     * towards the turn that carries the sample's gravity onto the first sample's (the base vector).
     * A sample (s0, s1, s2) is read as (-s0, s1, -s2).
     */
    @Test
    public void gravitySampleIsTurnedOntoTheBaseVectorATenthAtATime() {
        Vector3[] bases = {new Vector3(0, 0, 1), new Vector3(0, 0, 1), new Vector3(1, 0, 0)};
        // each base turned a quarter about X, Y and Z
        Vector3[] samples = {new Vector3(0, -1, 0), new Vector3(1, 0, 0), new Vector3(0, 1, 0)};
        Vector3[] axes = {Vector3.X, Vector3.Y, Vector3.Z};
        for (int i = 0; i < 3; i++) {
            Vector3 sample = samples[i];
            String[] data = {String.valueOf(-sample.x), String.valueOf(sample.y), String.valueOf(-sample.z)};

            Quaternion full = QuaternionUtils.accelerationToQuaternionC(bases[i], new Quaternion(), data, 1f);
            assertVector(bases[i], full.multiply(sample));
            assertVector(axes[i], full.multiply(axes[i]));

            Quaternion step = QuaternionUtils.accelerationToQuaternionC(bases[i], new Quaternion(), data, 0.1f);
            assertEquals(Math.cos(Math.toRadians(9) / 2), Math.abs(step.w), EPSILON);
            assertVector(axes[i], step.multiply(axes[i]));

            Quaternion level = QuaternionUtils.accelerationToQuaternionC(bases[i], full, data, 0.1f);
            assertVector(bases[i], level.multiply(sample));
        }
    }

    /**
     * angleQuaternion(x, y, z) turns about X, Y and Z, and quaternion2euler gives the angles back
     * in slots 2, 0 and 1, the slots GestureController.getQuaternionFromEuler compares with an
     * Euler's values.
     */
    @Test
    public void angleQuaternionTurnsAboutEachAxisAndQuaternion2EulerReadsItBack() {
        double quarter = Math.PI / 2;

        Quaternion aboutX = QuaternionUtils.angleQuaternion(quarter, 0, 0);
        assertVector(new Vector3(0, 0, 1), aboutX.multiply(new Vector3(0, 1, 0)));
        assertArrayEquals(new double[]{0, 0, quarter}, QuaternionUtils.quaternion2euler(aboutX), EPSILON);

        Quaternion aboutY = QuaternionUtils.angleQuaternion(0, quarter, 0);
        assertVector(new Vector3(0, 0, -1), aboutY.multiply(new Vector3(1, 0, 0)));
        assertArrayEquals(new double[]{quarter, 0, 0}, QuaternionUtils.quaternion2euler(aboutY), EPSILON);

        Quaternion aboutZ = QuaternionUtils.angleQuaternion(0, 0, quarter);
        assertVector(new Vector3(0, 1, 0), aboutZ.multiply(new Vector3(1, 0, 0)));
        assertArrayEquals(new double[]{0, quarter, 0}, QuaternionUtils.quaternion2euler(aboutZ), EPSILON);
    }

    private static void assertVector(Vector3 expected, Vector3 actual) {
        assertArrayEquals(new double[]{expected.x, expected.y, expected.z},
                new double[]{actual.x, actual.y, actual.z}, EPSILON);
    }
}
