package com.melsatra.arcompose;

/**
 * The player ImagePipeline feeds its input to.
 */
public enum PlayerBackend {
    ARPlayer,
    MediaCodecPlayer,
    ImageReaderPlayer,
    DualStreamPlayer
}
