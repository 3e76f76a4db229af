/*
 * ADAPTER is built from the @WireField annotations, so the tags and adapter names below fix how
 * each field is read from and written to the wire; changing one changes the encoding. Every field
 * is a nullable wrapper, null when the bytes lack it. count is stored as given, not derived from
 * gyroData's length. newBuilder and Builder copy all five fields together with unknown fields.
 */
package com.melsatra.extradata.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireField;

import okio.ByteString;

/**
 * An AIR gyro block: the gyro records (gyroData, see PBUtils) with their count, sensor type,
 * time offset and whether the camera applied them. Wire encodes it from the field tags.
 */
public final class PBGyroData extends Message<PBGyroData, PBGyroData.Builder> {
    public static final ProtoAdapter<PBGyroData> ADAPTER = ProtoAdapter.newMessageAdapter(PBGyroData.class);

    private static final long serialVersionUID = 0L;

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#INT64")
    public final Long timeoffset;

    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#BOOL")
    public final Boolean isApply;

    /**
     * Set independently of gyroData; PBUtils.toGyroInfoList ignores it and takes as many records
     * as the bytes hold.
     */
    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer count;

    /**
     * Wire values 0, 1 and 2 stand for PBGyroDataType_nano, _air and _nano2.
     */
    @WireField(tag = 4, adapter = "com.melsatra.extradata.protobuf.PBGyroDataType#ADAPTER")
    public final PBGyroDataType type;

    /**
     * Kept as raw bytes; for example, 120 bytes give two records through PBUtils.toGyroInfoList,
     * and the last 8 bytes are dropped.
     */
    @WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#BYTES")
    public final ByteString gyroData;

    public PBGyroData(Long timeoffset, Boolean isApply, Integer count, PBGyroDataType type, ByteString gyroData, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.timeoffset = timeoffset;
        this.isApply = isApply;
        this.count = count;
        this.type = type;
        this.gyroData = gyroData;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.timeoffset = timeoffset;
        builder.isApply = isApply;
        builder.count = count;
        builder.type = type;
        builder.gyroData = gyroData;
        // Keeps unknown fields so the rebuilt message re-encodes them.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public static final class Builder extends Message.Builder<PBGyroData, Builder> {
        public Long timeoffset;
        public Boolean isApply;
        public Integer count;
        public PBGyroDataType type;
        public ByteString gyroData;

        public Builder timeoffset(Long timeoffset) {
            this.timeoffset = timeoffset;
            return this;
        }

        public Builder isApply(Boolean isApply) {
            this.isApply = isApply;
            return this;
        }

        public Builder count(Integer count) {
            this.count = count;
            return this;
        }

        public Builder type(PBGyroDataType type) {
            this.type = type;
            return this;
        }

        public Builder gyroData(ByteString gyroData) {
            this.gyroData = gyroData;
            return this;
        }

        @Override
        public PBGyroData build() {
            // No field is required, so unset ones stay null.
            return new PBGyroData(timeoffset, isApply, count, type, gyroData, super.buildUnknownFields());
        }
    }
}
