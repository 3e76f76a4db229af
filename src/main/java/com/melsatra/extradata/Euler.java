package com.melsatra.extradata;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import okio.ByteString;

/**
 * The user's view rotation: three Euler angles in degrees (values) and the quaternion
 * {w, x, y, z} they came from (src values). Its bytes are the three angles and then the four
 * quaternion parts as little-endian doubles; bytes with the angles only give the identity
 * quaternion.
 */
public class Euler {
    private double[] values = new double[3];
    private double[] srcValues = {1, 0, 0, 0};

    public static Euler create(ByteString bytes) {
        ByteBuffer buffer = bytes.asByteBuffer().order(ByteOrder.LITTLE_ENDIAN);
        Euler euler = new Euler();
        for (int i = 0; i < 3; i++) {
            euler.values[i] = buffer.getDouble();
        }
        if (buffer.remaining() >= 32) {
            for (int i = 0; i < 4; i++) {
                euler.srcValues[i] = buffer.getDouble();
            }
        }
        return euler;
    }

    public ByteString toByteString() {
        ByteBuffer buffer = ByteBuffer.allocate(56).order(ByteOrder.LITTLE_ENDIAN);
        for (double value : values) {
            buffer.putDouble(value);
        }
        for (double value : srcValues) {
            buffer.putDouble(value);
        }
        return ByteString.of(buffer.array());
    }

    public double[] getValues() {
        return values;
    }

    public double[] getSrcValues() {
        return srcValues;
    }

    public String getStringId() {
        return values[0] + "_" + values[1] + "_" + values[2];
    }
}
