/*
 * Wraps the platform MediaCodec behind ICodec so players depend only on that interface. create
 * finds a decoder by the MIME string in the format and returns it unconfigured; the caller then
 * runs configure and start, feeds and drains buffers, and ends with stop and release.
 */
package com.melsatra.arplayer.Codec;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Makes the decoder for a format: the platform's MediaCodec for its MIME type.
 */
public class CodecFactory {

    /**
     * Throws IOException when the platform has no decoder for the MIME type; only KEY_MIME is read
     * here, so the format must be passed again to configure.
     */
    public static ICodec create(MediaFormat format) throws IOException {
        return new MediaCodecDecoder(MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)));
    }

    /**
     * Each method forwards its arguments and result unchanged, so MediaCodec's index codes and
     * exceptions reach the caller as they are.
     */
    private static class MediaCodecDecoder implements ICodec {
        private final MediaCodec mCodec;

        MediaCodecDecoder(MediaCodec codec) {
            mCodec = codec;
        }

        @Override
        public void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            mCodec.configure(format, surface, crypto, flags);
        }

        @Override
        public void start() {
            mCodec.start();
        }

        @Override
        public void stop() {
            mCodec.stop();
        }

        @Override
        public void release() {
            mCodec.release();
        }

        @Override
        public int dequeueInputBuffer(long timeoutUs) {
            return mCodec.dequeueInputBuffer(timeoutUs);
        }

        @Override
        public ByteBuffer getInputBuffer(int index) {
            return mCodec.getInputBuffer(index);
        }

        @Override
        public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
            mCodec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
        }

        @Override
        public int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
            return mCodec.dequeueOutputBuffer(info, timeoutUs);
        }

        @Override
        public void releaseOutputBuffer(int index, boolean render) {
            mCodec.releaseOutputBuffer(index, render);
        }
    }
}
