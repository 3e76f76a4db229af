package com.melsatra.arcompose;

/**
 * The camera whose gyro data drives stabilization. value() is the code handed to native code.
 */
public enum GyroType {
    Unknown(-1),
    Air(0),
    One(1),
    One2(2);

    private final int mValue;

    GyroType(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }
}
