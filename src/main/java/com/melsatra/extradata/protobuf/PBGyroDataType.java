package com.melsatra.extradata.protobuf;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * The sensor that recorded a gyro data block; the number is its wire value.
 */
public enum PBGyroDataType implements WireEnum {
    PBGyroDataType_nano(0),
    PBGyroDataType_air(1),
    PBGyroDataType_nano2(2);

    public static final ProtoAdapter<PBGyroDataType> ADAPTER = ProtoAdapter.newEnumAdapter(PBGyroDataType.class);

    private final int value;

    PBGyroDataType(int value) {
        this.value = value;
    }

    /**
     * Null for a number with no constant.
     */
    public static PBGyroDataType fromValue(int value) {
        switch (value) {
            case 0:
                return PBGyroDataType_nano;
            case 1:
                return PBGyroDataType_air;
            case 2:
                return PBGyroDataType_nano2;
            default:
                return null;
        }
    }

    @Override
    public int getValue() {
        return value;
    }
}
