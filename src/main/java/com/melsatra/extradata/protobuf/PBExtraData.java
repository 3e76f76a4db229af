/*
 * Wire's ADAPTER reads and writes this message from the @WireField annotation, so tag 1 and the
 * PBGyroData adapter named there decide the encoding. newBuilder and Builder.build copy it for
 * changes and pass unknown fields along.
 */
package com.melsatra.extradata.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireField;

import okio.ByteString;

/**
 * The AIR trailer's gyro section: one PBGyroData. Wire encodes it from the field tag.
 */
public final class PBExtraData extends Message<PBExtraData, PBExtraData.Builder> {
    public static final ProtoAdapter<PBExtraData> ADAPTER = ProtoAdapter.newMessageAdapter(PBExtraData.class);

    private static final long serialVersionUID = 0L;

    @WireField(tag = 1, adapter = "com.melsatra.extradata.protobuf.PBGyroData#ADAPTER")
    public final PBGyroData gyrodata;

    public PBExtraData(PBGyroData gyrodata) {
        this(gyrodata, ByteString.EMPTY);
    }

    public PBExtraData(PBGyroData gyrodata, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.gyrodata = gyrodata;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.gyrodata = gyrodata;
        // Carries fields this class has no tag for into the builder, so a rebuilt copy encodes
        // them again instead of losing them.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public static final class Builder extends Message.Builder<PBExtraData, Builder> {
        public PBGyroData gyrodata;

        public Builder gyrodata(PBGyroData gyrodata) {
            this.gyrodata = gyrodata;
            return this;
        }

        @Override
        public PBExtraData build() {
            // gyrodata may still be null; nothing here requires it.
            return new PBExtraData(gyrodata, super.buildUnknownFields());
        }
    }
}
