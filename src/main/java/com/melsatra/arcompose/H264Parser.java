/*
 * Splits H.264 byte streams into NAL units and groups them into frames for a decoder. feedData
 * queues caller buffers without copying them. readNalu takes the head buffer, finds the next unit
 * delimited by a 3- or 4-byte start code, and advances that buffer past it; a buffer is dropped
 * once it yields no more units. readFrame pulls units until it gets a slice or another
 * non-parameter unit. Along the way it caches SPS and PPS and joins them into the codec data that
 * is put in front of IDR slices.
 */
package com.melsatra.arcompose;

import android.util.Log;

import java.util.LinkedList;
import java.util.ListIterator;

public class H264Parser {

    private static final String TAG = "H264Parser";

    /**
     * Each entry points into the caller's array rather than a copy, and returned NAL units and
     * frames point into the same arrays, so a fed array must stay unchanged until its data has
     * been consumed.
     */
    private LinkedList<Payload> mParseBufQueue = new LinkedList<>();
    private byte[] mSps;
    private byte[] mPps;
    /**
     * SPS bytes followed by PPS bytes, each still carrying its start code; it holds the value
     * given to setOriginalCSD until both parameter sets have been seen.
     */
    private byte[] mCsd;

    private static byte[] dupBytes(byte[] source, int offset, int size) {
        byte[] dup = new byte[size];
        System.arraycopy(source, offset, dup, 0, size);
        return dup;
    }

    /**
     * The returned range [start, end) includes the start code. For example, bytes 00 00 00 01 67
     * AA 00 00 01 68 BB give start 0 and end 6, because the scan stops at the next 00 00 01 at
     * index 6.
     */
    private boolean findNalUnit(byte[] inBuf, int offset, int size, NalPos nalPos, boolean onePayloadOnly) {
        int end = offset + size;
        int marchEnd = offset + 4;
        // marchEnd runs four bytes ahead of i, so reading i+3 stays in bounds; a region shorter
        // than five bytes never matches.
        for (int i = offset; marchEnd < end; ++i, ++marchEnd) {
            if (inBuf[i + 0] == 0 && inBuf[i + 1] == 0 && inBuf[i + 2] == 1 ||
                    inBuf[i + 0] == 0 && inBuf[i + 1] == 0 && inBuf[i + 2] == 0 && inBuf[i + 3] == 1) {   //find nal head
                nalPos.start = i;
                //move to first payload byte
                if (inBuf[i + 2] != 1) {
                    ++i;//xxxx0001
                }
                i += 3;//xx000001

                NaluType naluType = naluType(inBuf, nalPos.start);
                if (naluType != NaluType.DELIMITER && naluType != NaluType.SEI &&
                        naluType != NaluType.SPS && naluType != NaluType.PPS) {
                    nalPos.end = offset + size;
                }

                // marchEnd = i + 2 keeps the two-byte lookahead of the next-start-code test inside
                // the region.
                marchEnd = i + 2;
                while (marchEnd < end) {
                    if (inBuf[i] == 0 && inBuf[i + 1] == 0 && inBuf[i + 2] == 1 ||
                            inBuf[i] == 0 && inBuf[i + 1] == 0 && inBuf[i + 2] == 0) {
                        nalPos.end = i;
                        return true;
                    }

                    ++i;
                    ++marchEnd;
                }
                // When no later start code exists and onePayloadOnly is set, the unit runs to the
                // end of the region; for 00 00 01 68 BB that is the whole five bytes.
                if (onePayloadOnly) {
                    nalPos.end = end;
                    return true;
                } else {
                    return false;
                }
            }
        }

        return false;
    }

    private NaluType naluType(byte[] inBuf, int start) {
        byte nalType;
        // A zero third byte means the 4-byte form 00 00 00 01. The type is the low five bits of
        // the header byte, so 0x67 gives 7 (SPS) and 0x65 gives 5 (IDR).
        if (inBuf[start + 2] == 0) {   //4 byte start symbol
            nalType = (byte) (inBuf[start + 4] & 0x1f);
        } else {    //3 byte start symbol
            nalType = (byte) (inBuf[start + 3] & 0x1f);
        }
        if (nalType == 9)
            return NaluType.DELIMITER;
        if (nalType == 6)
            return NaluType.SEI;
        if (nalType == 7)
            return NaluType.SPS;
        if (nalType == 8)
            return NaluType.PPS;
        if (nalType == 1)
            return NaluType.CODED_NON_IDR_SLICE;
        if (nalType == 5)
            return NaluType.CODED_IDR_SLICE;

        return NaluType.UNKNOWN;
    }

    public void feedData(byte[] data, int offset, int size) {
        Payload payload = new Payload();
        payload.buf = data;
        payload.offset = offset;
        payload.size = size;
        payload.oneNaluFound = false;
        mParseBufQueue.add(payload);
    }

    public byte[] getCsdData() {
        return mCsd;
    }

    /**
     * Returns false once the queue is exhausted. Frames of type Other and IFrame alias the fed
     * buffer, while IDR frames are a fresh array with offset 0.
     */
    public boolean readFrame(H264Frame frame) {
        Nalu nalu = new Nalu();
        while (readNalu(nalu)) {
            if (nalu.type == NaluType.SPS) {
                mSps = dupBytes(nalu.buf, nalu.offset, nalu.size);
            } else if (nalu.type == NaluType.PPS) {
                mPps = dupBytes(nalu.buf, nalu.offset, nalu.size);
            }

            // The codec data is rebuilt whenever either parameter set changes, but only after both
            // have been seen at least once.
            if (nalu.type == NaluType.SPS || nalu.type == NaluType.PPS) {   //SPS and PPS should be combined into one csd data, if one is updated
                if (mSps != null && mPps != null) {
                    byte[] csd_data = new byte[mSps.length + mPps.length];
                    System.arraycopy(mSps, 0, csd_data, 0, mSps.length);
                    System.arraycopy(mPps, 0, csd_data, mSps.length, mPps.length);
                    mCsd = csd_data;
                }
            }

            if (nalu.type == NaluType.CODED_IDR_SLICE) {
                if (mCsd != null) {
                    frame.data = new byte[nalu.size + mCsd.length];
                    System.arraycopy(mCsd, 0, frame.data, 0, mCsd.length);
                    System.arraycopy(nalu.buf, nalu.offset, frame.data, mCsd.length, nalu.size);
                    frame.offset = 0;
                    frame.size = nalu.size + mCsd.length;
                    frame.type = FrameType.IDR;
                } else {
                    frame.data = nalu.buf;
                    frame.offset = nalu.offset;
                    frame.size = nalu.size;
                    frame.type = FrameType.IFrame;
                }

                return true;
            } else if (nalu.type != NaluType.DELIMITER && nalu.type != NaluType.SPS && nalu.type != NaluType.PPS) {
                frame.data = nalu.buf;
                frame.offset = nalu.offset;
                frame.size = nalu.size;
                frame.type = FrameType.Other;
                return true;
            }
        }
        return false;
    }

    /**
     * Always works on the head of the queue. A buffer that yields no unit is removed and the next
     * one is tried, so one call can discard several exhausted buffers.
     */
    public boolean readNalu(Nalu nalu) {
        ListIterator<Payload> listIter = mParseBufQueue.listIterator();
        NalPos nalPos = new NalPos();
        while (listIter.hasNext()) {
            Payload payload = listIter.next();
            if (findNalUnit(payload.buf, payload.offset, payload.size, nalPos, true)) {
                nalu.buf = payload.buf;
                nalu.offset = nalPos.start;
                nalu.size = nalPos.end - nalPos.start;
                nalu.type = naluType(nalu.buf, nalu.offset);

                // The size must be computed before offset is overwritten, because it uses the old
                // offset. In the example above, offset 0 and size 11 become offset 6 and size 5.
                payload.size = payload.offset + payload.size - nalPos.end;
                payload.offset = nalPos.end;
                payload.oneNaluFound = true;
                return true;
            } else if (!payload.oneNaluFound) {
                Log.w(TAG, "payload is not NAL unit, dropped");
            }

            listIter.remove();
        }

        return false;
    }

    /**
     * Only the queue is cleared; cached SPS, PPS and codec data persist into the next stream.
     */
    public void reset() {
        mParseBufQueue.clear();
    }

    public void setOriginalCSD(byte[] csdData) {
        mCsd = csdData;
    }

    public enum NaluType {
        UNKNOWN,
        SPS,
        PPS,
        SEI,
        DELIMITER,
        CODED_NON_IDR_SLICE,
        CODED_IDR_SLICE
    }

    public enum FrameType {
        IDR,
        IFrame,
        Other
    }

    private static class NalPos {
        int start;
        int end;
    }

    public static class Nalu {
        public byte[] buf;
        public int offset;
        public int size;
        public NaluType type;
    }

    public static class H264Frame {
        public byte[] data;
        public int offset;
        public int size;
        public FrameType type;
    }

    public static class Payload {
        byte[] buf;
        int offset;
        int size;
        boolean oneNaluFound;
    }
}
