package com.melsatra.extradata;

import okio.ByteString;

/**
 * The camera's orientation as the extra metadata carries it. Nothing in the SDK reads inside it,
 * so its bytes are kept as they are.
 */
public class Orientation {
    private byte[] bytes;

    public static Orientation create(ByteString bytes) {
        Orientation orientation = new Orientation();
        orientation.bytes = bytes.toByteArray();
        return orientation;
    }

    public ByteString toByteString() {
        return ByteString.of(bytes);
    }
}
