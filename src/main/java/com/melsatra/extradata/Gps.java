/*
 * Packs and unpacks a latitude, longitude and altitude as 24 bytes for the extra metadata, with a
 * plain getter and setter for each value.
 */
package com.melsatra.extradata;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import okio.ByteString;

/**
 * A position: latitude and longitude in degrees, altitude in metres. Its bytes in the extra
 * metadata are the three as little-endian doubles, in that order.
 */
public class Gps {
    /**
     * Each is 0 until a setter or create fills it.
     */
    private double latitude;
    private double longitude;
    private double altitude;

    /**
     * Reads from the start of bytes; fewer than 24 bytes throws BufferUnderflowException, and
     * bytes past the first 24 are ignored.
     */
    public static Gps create(ByteString bytes) {
        ByteBuffer buffer = bytes.asByteBuffer().order(ByteOrder.LITTLE_ENDIAN);
        Gps gps = new Gps();
        gps.latitude = buffer.getDouble();
        gps.longitude = buffer.getDouble();
        gps.altitude = buffer.getDouble();
        return gps;
    }

    public ByteString toByteString() {
        // Three doubles of 8 bytes each, so the array is exactly the 24 bytes that create reads
        // back.
        ByteBuffer buffer = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putDouble(latitude).putDouble(longitude).putDouble(altitude);
        return ByteString.of(buffer.array());
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }
}
