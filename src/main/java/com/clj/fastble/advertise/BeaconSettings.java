/*
 * Mutable holder of beacon advertising values: name, major, minor, timeout, transmit power and an
 * enabled flag, each with a plain getter and setter. Fields that are never set keep Java defaults:
 * a null name, zero numbers and a false flag.
 */
package com.clj.fastble.advertise;

public class BeaconSettings {

    private String name;
    /**
     * Signed 16-bit, so values above 32767 must be cast and read back negative; for example,
     * (short) 40000 is -25536.
     */
    private short major;
    private short minor;
    private int timeout;
    private byte txPower;
    private boolean enabled;

    public short getMajor() {
        return major;
    }

    public short getMinor() {
        return minor;
    }

    public int getTimeout() {
        return timeout;
    }

    public byte getTxPower() {
        return txPower;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMajor(short major) {
        this.major = major;
    }

    public void setMinor(short minor) {
        this.minor = minor;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setTxPower(byte txPower) {
        this.txPower = txPower;
    }

    public void setName(String name) {
        this.name = name;
    }

}
