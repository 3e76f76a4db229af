package com.melsatra.extradata;

/**
 * The version fields of the two trailer formats, as the four bytes written before the uuid.
 */
public class ExtraDataConstant {
    public static final byte[] VER = Utils.IntToByteArray(ARObject.FORMAT_AIR);
    public static final byte[] VER3 = Utils.IntToByteArray(ARObject.FORMAT_ONE);
}
