package com.melsatra.extradata;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads the extra-data trailer at a file's end, back to front. "end" is where the trailer (or a
 * section of it) ends. The trailer ends with a 32-byte uuid, before it the 4-byte version, and
 * before that the 4-byte json length (AIR) or total size (ONE):
 * <pre>
 * AIR: [gyro: payload | length(4) | 8 zero bytes | uuid2(32)] json | json length(4) | version(4) | uuid1(32)
 * ONE: blocks (payload | format(1) | type(1) | size(4))... | 32 zero bytes | total size(4) | version(4) | uuid1(32)
 * </pre>
 * The gyro section of AIR is optional. Numbers are little-endian (Utils).
 */
public class ExtraDataReader {

    private static final byte[] UUID1 = "8db42d694ccc418790edff439fe026bf".getBytes(StandardCharsets.ISO_8859_1);
    private static final byte[] UUID2 = "9c792b1ac55c40418d36ffb0d1d16b58".getBytes(StandardCharsets.ISO_8859_1);
    private static final int UUID_LENGTH = 32;

    /**
     * How many bytes follow the trailer's uuid: 0 when the file ends with it, -1 when it does not.
     */
    public static int readUuid1Offset(ExtraDataFile source, long end) throws IOException {
        return readUuidOffset(source, end, UUID1);
    }

    /**
     * As readUuid1Offset, for the uuid that ends an AIR gyro section.
     */
    public static int readUuid2Offset(ExtraDataFile source, long end) throws IOException {
        return readUuidOffset(source, end, UUID2);
    }

    private static int readUuidOffset(ExtraDataFile source, long end, byte[] uuid) throws IOException {
        if (end < UUID_LENGTH) {
            return -1;
        }
        return Arrays.equals(Utils.readByte(source, end - UUID_LENGTH, UUID_LENGTH), uuid) ? 0 : -1;
    }

    public static int readVersion(ExtraDataFile source, long end) throws IOException {
        return readInt(source, end - UUID_LENGTH - 4);
    }

    public static int readJsonLength(ExtraDataFile source, long end) throws IOException {
        return readInt(source, end - UUID_LENGTH - 8);
    }

    public static long jsonPosition(long end, int jsonLength) {
        return end - UUID_LENGTH - 8 - jsonLength;
    }

    /**
     * The ONE total: all blocks plus the 72-byte tail.
     */
    public static int readTotalSize(ExtraDataFile source, long end) throws IOException {
        return readInt(source, end - UUID_LENGTH - 8);
    }

    public static int readGyroDataLength(ExtraDataFile source, long end) throws IOException {
        return readInt(source, end - UUID_LENGTH - 8 - 4);
    }

    public static long gyroDataPosition(long end, int gyroDataLength) {
        return end - UUID_LENGTH - 8 - 4 - gyroDataLength;
    }

    /**
     * Where the extra data begins: for AIR the json (a gyro section before it is kept), for ONE
     * the first block. A file without a trailer gives its length.
     */
    public static long findExtraDataStart(ExtraDataFile source) throws IOException {
        long end = source.length();
        int uuid1Offset = readUuid1Offset(source, end);
        if (uuid1Offset < 0) {
            return end;
        }
        end -= uuid1Offset;
        if (readVersion(source, end) == ARObject.FORMAT_AIR) {
            return jsonPosition(end, readJsonLength(source, end));
        }
        return end - readTotalSize(source, end);
    }

    /**
     * Where the AIR gyro section that ends at end begins, or -1 when there is none.
     */
    public static long findGyroDataStart(ExtraDataFile source, long end) throws IOException {
        int uuid2Offset = readUuid2Offset(source, end);
        if (uuid2Offset < 0) {
            return -1;
        }
        end -= uuid2Offset;
        return gyroDataPosition(end, readGyroDataLength(source, end));
    }

    private static int readInt(ExtraDataFile source, long position) throws IOException {
        return Utils.toInteger(Utils.readByte(source, position, 4), 0, 4);
    }
}
