package com.melsatra.arplayer;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in (robolectric.properties) for the maker's native player behind ARPlayer, which cannot be
 * had here: it plays no stream, so the gyro data of its current frame is empty (the renderer reads
 * it on every frame).
 */
@Implements(ARPlayer.class)
public class ShadowARPlayer {

    @Implementation
    protected ByteBuffer nativeGetGyro() {
        return ByteBuffer.allocate(0);
    }
}
