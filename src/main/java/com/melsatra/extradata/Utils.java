package com.melsatra.extradata;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Byte helpers for the extra-data trailer. Numbers are little-endian. A "byte string" holds one
 * char per byte (0 to 255), which ExtraDataFile.writeString writes back as those same bytes, so a
 * number can be written inside a string such as the AIR json tail.
 */
public class Utils {

    public static byte[] readByte(ExtraDataFile file, long position, int length) throws IOException {
        byte[] buffer = new byte[length];
        file.seek(position);
        file.readFully(buffer);
        return buffer;
    }

    public static String readString(ExtraDataFile file, long position, int length) throws IOException {
        return new String(readByte(file, position, length), StandardCharsets.ISO_8859_1);
    }

    /**
     * The little-endian value of length bytes from offset, e.g. 1 byte for a block type or 4 for
     * a size.
     */
    public static int toInteger(byte[] bytes, int offset, int length) {
        int value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xff);
        }
        return value;
    }

    public static byte[] IntToByteArray(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static String Bytes2HexString(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }
}
