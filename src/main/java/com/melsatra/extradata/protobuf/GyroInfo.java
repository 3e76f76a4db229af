/*
 * A plain holder with a getter and setter per value and no checks; PBUtils.toGyroInfoList makes
 * one per 56-byte record and fills it through the setters in record order.
 */
package com.melsatra.extradata.protobuf;

/**
 * One gyro record: its timestamp, the accelerometer (gravity) and the gyroscope (rotation)
 * values.
 */
public class GyroInfo {
    /**
     * Taken from the record's first 8 bytes as a little-endian long, with no unit conversion.
     */
    private long timestamp;
    /**
     * Gravity x, y and z sit at record offsets 8, 16 and 24, and rotation x, y and z at 32, 40 and
     * 48; each is an 8-byte little-endian double, so the record ends at 56.
     */
    private double gravity_x;
    private double gravity_y;
    private double gravity_z;
    private double rotation_x;
    private double rotation_y;
    private double rotation_z;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getGravity_x() {
        return gravity_x;
    }

    public void setGravity_x(double gravity_x) {
        this.gravity_x = gravity_x;
    }

    public double getGravity_y() {
        return gravity_y;
    }

    public void setGravity_y(double gravity_y) {
        this.gravity_y = gravity_y;
    }

    public double getGravity_z() {
        return gravity_z;
    }

    public void setGravity_z(double gravity_z) {
        this.gravity_z = gravity_z;
    }

    public double getRotation_x() {
        return rotation_x;
    }

    public void setRotation_x(double rotation_x) {
        this.rotation_x = rotation_x;
    }

    public double getRotation_y() {
        return rotation_y;
    }

    public void setRotation_y(double rotation_y) {
        this.rotation_y = rotation_y;
    }

    public double getRotation_z() {
        return rotation_z;
    }

    public void setRotation_z(double rotation_z) {
        this.rotation_z = rotation_z;
    }
}
