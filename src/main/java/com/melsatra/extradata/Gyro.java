package com.melsatra.extradata;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import okio.ByteString;

/**
 * One gyro sample of a picture: accelerometer (ax, ay, az) and gyroscope (gx, gy, gz) values and
 * their timestamp. Its bytes are one gyro record as in the gyro data (PBUtils): the timestamp as
 * a little-endian long, then ax, ay, az, gx, gy, gz as little-endian doubles.
 */
public class Gyro {

    public enum GyroType {
        AIR,
        ONE,
        ONEX
    }

    private long timestamp;
    private double ax;
    private double ay;
    private double az;
    private double gx;
    private double gy;
    private double gz;
    private GyroType gyroType;

    public static Gyro create(ByteString bytes, GyroType gyroType) {
        ByteBuffer buffer = bytes.asByteBuffer().order(ByteOrder.LITTLE_ENDIAN);
        Gyro gyro = new Gyro();
        gyro.timestamp = buffer.getLong();
        gyro.ax = buffer.getDouble();
        gyro.ay = buffer.getDouble();
        gyro.az = buffer.getDouble();
        gyro.gx = buffer.getDouble();
        gyro.gy = buffer.getDouble();
        gyro.gz = buffer.getDouble();
        gyro.gyroType = gyroType;
        return gyro;
    }

    public ByteString toByteString() {
        ByteBuffer buffer = ByteBuffer.allocate(56).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putLong(timestamp).putDouble(ax).putDouble(ay).putDouble(az)
                .putDouble(gx).putDouble(gy).putDouble(gz);
        return ByteString.of(buffer.array());
    }

    /**
     * {ax, ay, az, gx, gy, gz}
     */
    public float[] getGyro() {
        return new float[]{(float) ax, (float) ay, (float) az, (float) gx, (float) gy, (float) gz};
    }

    public GyroType getGyroType() {
        return gyroType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getAx() {
        return ax;
    }

    public double getAy() {
        return ay;
    }

    public double getAz() {
        return az;
    }

    public double getGx() {
        return gx;
    }

    public double getGy() {
        return gy;
    }

    public double getGz() {
        return gz;
    }

    public String getStringId() {
        return timestamp + "_" + ax + "_" + ay + "_" + az + "_" + gx + "_" + gy + "_" + gz;
    }
}
