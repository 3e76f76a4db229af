package com.melsatra.insta360.arutils.utils;

import com.melsatra.extradata.ARObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import okio.ByteString;

/**
 * The exposure time of a video's frames, from the exposure time data in its extra data: a run of
 * 16-byte records, each a frame's time in ms (little-endian long, the video's clock) and its
 * exposure time in seconds (little-endian double). Without such data every estimate is 0.
 */
public class ExposureDelayEstimator {

    private long[] times = new long[0];
    private double[] exposures = new double[0];

    public ExposureDelayEstimator(String filePath) {
        ARObject arObject = ARObject.create(filePath);
        if (arObject == null) {
            return;
        }
        if (!arObject.hasExtraMetaData()) {
            arObject.syncParse();
        }
        boolean loaded = arObject.getExposureTimeData() == null && arObject.syncParseExposureTimeData();
        ByteString data = arObject.getExposureTimeData();
        if (data != null) {
            ByteBuffer buffer = data.asByteBuffer().order(ByteOrder.LITTLE_ENDIAN);
            int count = buffer.remaining() / 16;
            times = new long[count];
            exposures = new double[count];
            for (int i = 0; i < count; i++) {
                times[i] = buffer.getLong();
                exposures[i] = buffer.getDouble();
            }
        }
        if (loaded) {
            arObject.releaseExposureData();
        }
    }

    /**
     * The exposure time in ms of the last frame at or before timeMs (the first frame's before
     * it).
     */
    public long estimateDelay(long timeMs) {
        if (times.length == 0) {
            return 0;
        }
        int index = 0;
        while (index + 1 < times.length && times[index + 1] <= timeMs) {
            index++;
        }
        return Math.round(exposures[index] * 1000);
    }

    public long estimate(long timeMs) {
        return estimateDelay(timeMs);
    }
}
