/*
 * Appends text lines to a file, with a local date-time line written when the file is opened and
 * again on release; I/O failures are rethrown as RuntimeException. Static helpers format bytes as
 * a spaced hex dump.
 */
package com.melsatra.arcompose;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TraceFile {
    private FileOutputStream mFile;

    TraceFile(String path) {
        try {
            mFile = new FileOutputStream(path);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
        writeDate();
    }

    public static String byteBufferToHex(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.remaining()];
        ((Buffer) buffer).mark();
        buffer.get(bytes);
        ((Buffer) buffer).reset();
        return bytesToHex(bytes);
    }

    public static String bytesToHex(byte[] bytes) {
        return bytesToHex(bytes, 0, bytes.length);
    }

    protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    public static String bytesToHex(byte[] bytes, int offset, int length) {
        // Each byte needs 3 chars plus at most one newline, so 4 per byte is an upper bound; the
        // String is then cut to slotIndex.
        char[] hexChars = new char[length * 4];
        int slotIndex = 0;
        for (int srcIndex = offset; srcIndex < offset + length; srcIndex++) {
            int v = bytes[srcIndex] & 0xFF;
            hexChars[slotIndex++] = hexArray[v >>> 4];
            hexChars[slotIndex++] = hexArray[v & 0x0f];
            hexChars[slotIndex++] = ' ';
            // A newline follows every 16th byte counted from offset; for example, bytes 0x0F and
            // 0xA0 give "0F A0 ".
            if ((((srcIndex - offset) & 0xf) == 15)) {
                hexChars[slotIndex++] = '\n';
            }
        }

        return new String(hexChars, 0, slotIndex);
    }

    private void writeDate() {
        write((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()));
    }

    void release() {
        writeDate();
        try {
            mFile.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    void write(String content) {
        try {
            // getBytes uses the platform default charset, and every write ends with a newline.
            mFile.write(content.getBytes());
            mFile.write('\n');
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
