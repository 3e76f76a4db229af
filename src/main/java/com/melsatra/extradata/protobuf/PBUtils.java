package com.melsatra.extradata.protobuf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

/**
 * Gyro data is a run of 56-byte records: the timestamp as a little-endian long, then gravity x,
 * y, z and rotation x, y, z as little-endian doubles.
 */
public class PBUtils {

    /**
     * A remainder shorter than a record is left out; null data gives an empty list.
     */
    public static List<GyroInfo> toGyroInfoList(ByteString data) {
        List<GyroInfo> list = new ArrayList<>();
        if (data == null) {
            return list;
        }
        ByteBuffer buffer = data.asByteBuffer().order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.remaining() >= 56) {
            GyroInfo info = new GyroInfo();
            info.setTimestamp(buffer.getLong());
            info.setGravity_x(buffer.getDouble());
            info.setGravity_y(buffer.getDouble());
            info.setGravity_z(buffer.getDouble());
            info.setRotation_x(buffer.getDouble());
            info.setRotation_y(buffer.getDouble());
            info.setRotation_z(buffer.getDouble());
            list.add(info);
        }
        return list;
    }
}
