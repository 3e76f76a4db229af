/*
 * Wraps a GyroStabilizer for feeding gyro samples one by one and reading a predicted stabilization
 * matrix, used for stills rather than timed video playback. Both feedGyro overloads end up in the
 * GyroInfo version, which applies the same air-type axis flip as the video decoder and passes the
 * timestamp divided by 1000. getMatrix reads the prediction at offset 0 and expands it to a 4x4
 * float matrix.
 */
package com.melsatra.insta360.arutils.utils;

import com.melsatra.algorithm.GyroStabilizer;
import com.melsatra.extradata.Gyro;
import com.melsatra.extradata.protobuf.GyroInfo;
import com.melsatra.extradata.protobuf.PBGyroDataType;

public class ImageGyroStabilizer {

    private GyroStabilizer stabilizer;
    private int sensorType;

    public ImageGyroStabilizer(int sensorType) {
        // Uses 4 as the default formerCount passed to GyroStabilizer.
        this(sensorType, 4);
    }

    /**
     * Maps the nano2 data type to 0, air to 2 and every other value to 1.
     */
    private static int toStabilizerType(int sensorType) {
        int stabilizerType;
        if (sensorType == PBGyroDataType.PBGyroDataType_nano2.getValue()) {
            stabilizerType = 0;
        } else if (sensorType == PBGyroDataType.PBGyroDataType_air.getValue()) {
            stabilizerType = 2;
        } else {
            PBGyroDataType.PBGyroDataType_nano.getValue();
            stabilizerType = 1;
        }
        return stabilizerType;
    }

    /**
     * Construct an ImageGyroStabilizer with an sensorType
     */
    public ImageGyroStabilizer(int sensorType, int formerCount) {
        this.sensorType = sensorType;
        stabilizer = new GyroStabilizer(toStabilizerType(sensorType), formerCount);
    }

    /**
     * Copies accelerometer and gyroscope components into a GyroInfo so both overloads share one
     * conversion path.
     */
    public void feedGyro(Gyro gyro) {
        GyroInfo gyroInfo = new GyroInfo();
        gyroInfo.setGravity_x(gyro.getAx());
        gyroInfo.setGravity_y(gyro.getAy());
        gyroInfo.setGravity_z(gyro.getAz());
        gyroInfo.setRotation_x(gyro.getGx());
        gyroInfo.setRotation_y(gyro.getGy());
        gyroInfo.setRotation_z(gyro.getGz());
        gyroInfo.setTimestamp(gyro.getTimestamp());
        feedGyro(gyroInfo);
    }

    /**
     * feed single gyro info
     *
     * @param gyroInfo gyro to feed
     */
    public void feedGyro(GyroInfo gyroInfo) {
        // Fresh arrays per call, so samples share no buffers.
        float[] gravity = new float[3];
        float[] rotation = new float[3];

        gravity[0] = (float) gyroInfo.getGravity_x();
        gravity[1] = (float) gyroInfo.getGravity_y();
        gravity[2] = (float) gyroInfo.getGravity_z();
        rotation[0] = (float) gyroInfo.getRotation_x();
        rotation[1] = (float) gyroInfo.getRotation_y();
        rotation[2] = (float) gyroInfo.getRotation_z();

        // For the air data type x and z are negated on both vectors.
        if (sensorType == PBGyroDataType.PBGyroDataType_air.getValue()) {
            gravity[0] = -gravity[0];
            gravity[2] = -gravity[2];
            rotation[0] = -rotation[0];
            rotation[2] = -rotation[2];
        }
        stabilizer.inputGyroData(gravity, rotation, gyroInfo.getTimestamp() / 1000.0);
    }

    /**
     * get the stabilize matrix to the latest fed gyro
     */
    public float[] getMatrix() {
        double[] mat3 = new double[9];
        float[] mat4 = new float[16];

        stabilizer.getPredictedMatrix(mat3, 0);
        MatrixUtil.matrix3x3To4x4(mat3, mat4);
        return mat4;
    }

    /**
     * Idempotent: a second call finds stabilizer null and does nothing.
     */
    public void release() {
        if (stabilizer != null) {
            stabilizer.release();
            stabilizer = null;
        }
    }
}
