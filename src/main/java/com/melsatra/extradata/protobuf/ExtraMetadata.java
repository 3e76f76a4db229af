/*
 * Defines the ExtraMetadata protobuf message and its nested message and enum types as Wire
 * AndroidMessage classes, so the metadata can be encoded to and decoded from protobuf bytes and
 * passed through Android Parcels. Each message type pairs an immutable value class with a mutable
 * Builder and a private ProtoAdapter. Decode reads tags in a loop into a Builder and calls
 * build(); encode writes non-null fields in tag order followed by any preserved unknown bytes;
 * newBuilder copies a message back into a Builder. Nested messages (ExtraUserOptions, Vector2,
 * GyroIndex, FileGroupInfo, WindowCropInfo) are handled by calling their own static ADAPTER from
 * the parent adapter, and each enum supplies an EnumAdapter that maps wire numbers through
 * fromValue. Unrecognized tags and enum numbers without a constant are kept as unknown fields, so
 * a decode followed by an encode re-emits them, and absent scalar and message fields stay null
 * rather than taking the DEFAULT_ constants.
 */
package com.melsatra.extradata.protobuf;

import android.os.Parcelable;

import com.squareup.wire.AndroidMessage;
import com.squareup.wire.EnumAdapter;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireEnum;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import okio.ByteString;

import java.io.IOException;
import java.util.List;

/**
 * Immutable value holding the top-level metadata fields, each a nullable boxed type so that null
 * can mean "not present on the wire". Instances come from the constructors, from Builder.build(),
 * or from ADAPTER.decode, and all three routes end in the full constructor, which stores the
 * arguments as given. To change a value, call newBuilder(), set fields, and build a new instance.
 */
public final class ExtraMetadata extends AndroidMessage<ExtraMetadata, ExtraMetadata.Builder> {
    /**
     * Shared adapter that does all encoding, decoding, sizing and redaction for this type. The
     * constructor passes it to the superclass, so the message's own encode calls and the Parcel
     * creator route through the same code.
     */
    public static final ProtoAdapter<ExtraMetadata> ADAPTER = new ProtoAdapter_ExtraMetadata();

    /**
     * Parcel support: AndroidMessage.newCreator rebuilds instances from a Parcel by decoding with
     * ADAPTER. This line must stay after ADAPTER, because static fields initialize top to bottom
     * and a creator built before ADAPTER is assigned would hold null.
     */
    public static final Parcelable.Creator<ExtraMetadata> CREATOR = AndroidMessage.newCreator(ADAPTER);

    /**
     * Fixed serialization version, so the Java-serialized form of this Message subclass keeps one
     * identifier regardless of edits to the class body.
     */
    private static final long serialVersionUID = 0L;

    /**
     * Defaults for the numeric fields are chained, each reusing the previous constant, so
     * DEFAULT_CREATION_TIME, DEFAULT_EXPORT_TIME, DEFAULT_FILE_SIZE and
     * DEFAULT_FIRST_FRAME_TIMESTAMP are all 0L. Nothing in decode or build applies these
     * constants: a field missing from the input stays null, so callers that want a zero must
     * substitute the default themselves.
     */
    public static final Long DEFAULT_CREATION_TIME = 0L;
    public static final Long DEFAULT_EXPORT_TIME = DEFAULT_CREATION_TIME;
    public static final Long DEFAULT_FILE_SIZE = DEFAULT_EXPORT_TIME;
    /**
     * DEFAULT_FRAME_RATE further down reuses this constant, so both integer defaults are 0.
     */
    public static final Integer DEFAULT_TOTAL_TIME = 0;
    /**
     * The three byte-field defaults, for gps, orientation and gyro, all resolve to the same
     * ByteString.EMPTY instance through the chain.
     */
    public static final ByteString DEFAULT_GPS = ByteString.EMPTY;
    public static final ByteString DEFAULT_ORIENTATION = DEFAULT_GPS;
    public static final ByteString DEFAULT_GYRO = DEFAULT_ORIENTATION;
    /**
     * The enum defaults name the constants whose wire number is 0: NOT_HDR here and Unknown on the
     * next line.
     */
    public static final HDR_STATE DEFAULT_HDR_STATE = HDR_STATE.NOT_HDR;
    public static final TriggerSource DEFAULT_TRIGGER_SOURCE = TriggerSource.Unknown;
    public static final Integer DEFAULT_FRAME_RATE = DEFAULT_TOTAL_TIME;
    public static final Long DEFAULT_FIRST_FRAME_TIMESTAMP = DEFAULT_FILE_SIZE;
    /**
     * DEFAULT_GYRO_TIMESTAMP reuses this constant, so both double defaults are 0.0.
     */
    public static final Double DEFAULT_ROLLING_SHUTTER_TIME = 0.0d;
    public static final String DEFAULT_SERIAL_NUMBER = "";
    public static final String DEFAULT_CAMERA_TYPE = "";
    public static final String DEFAULT_FW_VERSION = "";
    public static final String DEFAULT_FILE_TYPE = "";
    public static final String DEFAULT_OFFSET = "";
    public static final String DEFAULT_IP = "";
    public static final String DEFAULT_HDR_IDENTIFIER = "";
    public static final String DEFAULT_ORIGINAL_OFFSET = "";
    public static final String DEFAULT_GAMMA_MODE = "";
    public static final Double DEFAULT_GYRO_TIMESTAMP = DEFAULT_ROLLING_SHUTTER_TIME;
    /**
     * Like the other defaults, false is not applied when tag 29 is absent; is_has_gyro_timestamp
     * is then null, and code that tests it must treat null separately from false.
     */
    public static final Boolean DEFAULT_IS_HAS_GYRO_TIMESTAMP = false;

    /**
     * String fields 1 to 6 use the STRING adapter, which writes UTF-8 bytes after a length prefix.
     * Tags 1 to 15 fit in a one-byte key, so a serial_number of "abc" costs 1 key byte, 1 length
     * byte and 3 data bytes, 5 in all.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String serial_number;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String camera_type;

    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String fw_version;

    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String file_type;

    @WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String offset;

    @WireField(
            tag = 6,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String ip;

    /**
     * UINT64 values arrive in a signed Long, so anything at or above 2^63 shows up negative; for
     * example, a wire value of 2^64 - 1 decodes as -1L. Arithmetic or comparisons on
     * creation_time, export_time and file_size need Long's unsigned helpers if such values can
     * occur.
     */
    @WireField(
            tag = 7,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long creation_time;

    @WireField(
            tag = 8,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long export_time;

    @WireField(
            tag = 9,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long file_size;

    /**
     * UINT32 is held in a signed Integer, so wire values from 2^31 upward read back as negative
     * ints, the same caveat as the UINT64 fields.
     */
    @WireField(
            tag = 10,
            adapter = "com.squareup.wire.ProtoAdapter#UINT32"
    )
    public final Integer total_time;

    /**
     * gps, orientation and gyro are carried as raw byte strings. This class does not look inside
     * them: it length-prefixes them on encode and hands them back as-is on decode.
     */
    @WireField(
            tag = 11,
            adapter = "com.squareup.wire.ProtoAdapter#BYTES"
    )
    public final ByteString gps;

    @WireField(
            tag = 12,
            adapter = "com.squareup.wire.ProtoAdapter#BYTES"
    )
    public final ByteString orientation;

    /**
     * Nested message, written as a length-delimited field under tag 13 through
     * ExtraUserOptions.ADAPTER. It may be null, and redact() descends into it only when it is
     * present.
     */
    @WireField(
            tag = 13,
            adapter = "insta360.messages.ExtraMetadata$ExtraUserOptions#ADAPTER"
    )
    public final ExtraUserOptions user_options;

    @WireField(
            tag = 14,
            adapter = "com.squareup.wire.ProtoAdapter#BYTES"
    )
    public final ByteString gyro;

    /**
     * Enum field: decode turns the wire number into a constant through HDR_STATE.fromValue. A
     * number with no constant leaves this field null and keeps the raw number among the unknown
     * fields instead, so null here can mean either absent or unrecognized.
     */
    @WireField(
            tag = 15,
            adapter = "insta360.messages.ExtraMetadata$HDR_STATE#ADAPTER"
    )
    public final HDR_STATE hdr_state;

    @WireField(
            tag = 16,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String hdr_identifier;

    @WireField(
            tag = 17,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String original_offset;

    /**
     * Same unknown-number handling as hdr_state, using tag 18 and TriggerSource.fromValue.
     */
    @WireField(
            tag = 18,
            adapter = "insta360.messages.ExtraMetadata$TriggerSource#ADAPTER"
    )
    public final TriggerSource trigger_source;

    /**
     * dimension and image_translate share the Vector2 message type and adapter; only their tags,
     * 19 and 21, tell them apart on the wire.
     */
    @WireField(
            tag = 19,
            adapter = "insta360.messages.ExtraMetadata$Vector2#ADAPTER"
    )
    public final Vector2 dimension;

    /**
     * INT32 sign-extends negatives to 64 bits, giving ten-byte varints. A frame_rate of -1 costs 2
     * key bytes plus 10 value bytes, while 30 costs 2 plus 1. Tag 20 needs a two-byte key because
     * 20 << 3 = 160 exceeds 127.
     */
    @WireField(
            tag = 20,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer frame_rate;

    @WireField(
            tag = 21,
            adapter = "insta360.messages.ExtraMetadata$Vector2#ADAPTER"
    )
    public final Vector2 image_translate;

    @WireField(
            tag = 22,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String gamma_mode;

    /**
     * Nested GyroIndex message. If tag 23 appears more than once in the input, the later object
     * replaces the earlier one, because decode simply calls the setter again.
     */
    @WireField(
            tag = 23,
            adapter = "insta360.messages.ExtraMetadata$GyroIndex#ADAPTER"
    )
    public final GyroIndex thumbnail_gyro_index;

    @WireField(
            tag = 24,
            adapter = "com.squareup.wire.ProtoAdapter#INT64"
    )
    public final Long first_frame_timestamp;

    /**
     * DOUBLE is fixed64 on the wire, so a non-null rolling_shutter_time always takes 8 value bytes
     * plus a two-byte key for tag 25, 10 bytes in all; gyro_timestamp at tag 28 costs the same.
     */
    @WireField(
            tag = 25,
            adapter = "com.squareup.wire.ProtoAdapter#DOUBLE"
    )
    public final Double rolling_shutter_time;

    @WireField(
            tag = 26,
            adapter = "insta360.messages.ExtraMetadata$FileGroupInfo#ADAPTER"
    )
    public final FileGroupInfo file_group_info;

    @WireField(
            tag = 27,
            adapter = "insta360.messages.ExtraMetadata$WindowCropInfo#ADAPTER"
    )
    public final WindowCropInfo window_crop_info;

    @WireField(
            tag = 28,
            adapter = "com.squareup.wire.ProtoAdapter#DOUBLE"
    )
    public final Double gyro_timestamp;

    /**
     * BOOL encodes as a one-byte varint, so with its two-byte key (29 << 3 = 232) a non-null value
     * adds 3 bytes. Nothing here ties it to gyro_timestamp; the two are set, encoded and compared
     * independently.
     */
    @WireField(
            tag = 29,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL"
    )
    public final Boolean is_has_gyro_timestamp;

    /**
     * Convenience constructor for code building a message from scratch: it forwards every argument
     * and supplies ByteString.EMPTY, meaning no unknown fields.
     */
    public ExtraMetadata(String serial_number, String camera_type, String fw_version, String file_type, String offset, String ip, Long creation_time, Long export_time, Long file_size, Integer total_time, ByteString gps, ByteString orientation, ExtraUserOptions user_options, ByteString gyro, HDR_STATE hdr_state, String hdr_identifier, String original_offset, TriggerSource trigger_source, Vector2 dimension, Integer frame_rate, Vector2 image_translate, String gamma_mode, GyroIndex thumbnail_gyro_index, Long first_frame_timestamp, Double rolling_shutter_time, FileGroupInfo file_group_info, WindowCropInfo window_crop_info, Double gyro_timestamp, Boolean is_has_gyro_timestamp) {
        this(serial_number, camera_type, fw_version, file_type, offset, ip, creation_time, export_time, file_size, total_time, gps, orientation, user_options, gyro, hdr_state, hdr_identifier, original_offset, trigger_source, dimension, frame_rate, image_translate, gamma_mode, thumbnail_gyro_index, first_frame_timestamp, rolling_shutter_time, file_group_info, window_crop_info, gyro_timestamp, is_has_gyro_timestamp, ByteString.EMPTY);
    }

    /**
     * Canonical constructor that every other path reaches; Builder.build() passes
     * super.buildUnknownFields() as the last argument. It assigns references as given and performs
     * no range or null checks, so any combination of null fields is accepted.
     */
    public ExtraMetadata(String serial_number, String camera_type, String fw_version, String file_type, String offset, String ip, Long creation_time, Long export_time, Long file_size, Integer total_time, ByteString gps, ByteString orientation, ExtraUserOptions user_options, ByteString gyro, HDR_STATE hdr_state, String hdr_identifier, String original_offset, TriggerSource trigger_source, Vector2 dimension, Integer frame_rate, Vector2 image_translate, String gamma_mode, GyroIndex thumbnail_gyro_index, Long first_frame_timestamp, Double rolling_shutter_time, FileGroupInfo file_group_info, WindowCropInfo window_crop_info, Double gyro_timestamp, Boolean is_has_gyro_timestamp, ByteString unknownFields) {
        // The superclass keeps the adapter and the unknown-field bytes. unknownFields() later
        // returns these bytes to equals, hashCode, newBuilder and the adapter's encode.
        super(ADAPTER, unknownFields);
        this.serial_number = serial_number;
        this.camera_type = camera_type;
        this.fw_version = fw_version;
        this.file_type = file_type;
        this.offset = offset;
        this.ip = ip;
        this.creation_time = creation_time;
        this.export_time = export_time;
        this.file_size = file_size;
        this.total_time = total_time;
        this.gps = gps;
        this.orientation = orientation;
        this.user_options = user_options;
        this.gyro = gyro;
        this.hdr_state = hdr_state;
        this.hdr_identifier = hdr_identifier;
        this.original_offset = original_offset;
        this.trigger_source = trigger_source;
        this.dimension = dimension;
        this.frame_rate = frame_rate;
        this.image_translate = image_translate;
        this.gamma_mode = gamma_mode;
        this.thumbnail_gyro_index = thumbnail_gyro_index;
        this.first_frame_timestamp = first_frame_timestamp;
        this.rolling_shutter_time = rolling_shutter_time;
        this.file_group_info = file_group_info;
        this.window_crop_info = window_crop_info;
        this.gyro_timestamp = gyro_timestamp;
        this.is_has_gyro_timestamp = is_has_gyro_timestamp;
    }

    /**
     * Equality covers the unknown fields as well as the 29 declared fields. A message decoded from
     * bytes that carried an extra tag, say 30, therefore differs from one built with the same
     * declared values but no extras. Field comparisons use Internal.equals, which treats two nulls
     * as equal.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        // instanceof also rejects null, and because the class is final no subclass can reach the
        // cast.
        if (!(other instanceof ExtraMetadata)) return false;
        com.melsatra.extradata.protobuf.ExtraMetadata o = (com.melsatra.extradata.protobuf.ExtraMetadata) other;
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(serial_number, o.serial_number)
                && Internal.equals(camera_type, o.camera_type)
                && Internal.equals(fw_version, o.fw_version)
                && Internal.equals(file_type, o.file_type)
                && Internal.equals(offset, o.offset)
                && Internal.equals(ip, o.ip)
                && Internal.equals(creation_time, o.creation_time)
                && Internal.equals(export_time, o.export_time)
                && Internal.equals(file_size, o.file_size)
                && Internal.equals(total_time, o.total_time)
                && Internal.equals(gps, o.gps)
                && Internal.equals(orientation, o.orientation)
                && Internal.equals(user_options, o.user_options)
                && Internal.equals(gyro, o.gyro)
                && Internal.equals(hdr_state, o.hdr_state)
                && Internal.equals(hdr_identifier, o.hdr_identifier)
                && Internal.equals(original_offset, o.original_offset)
                && Internal.equals(trigger_source, o.trigger_source)
                && Internal.equals(dimension, o.dimension)
                && Internal.equals(frame_rate, o.frame_rate)
                && Internal.equals(image_translate, o.image_translate)
                && Internal.equals(gamma_mode, o.gamma_mode)
                && Internal.equals(thumbnail_gyro_index, o.thumbnail_gyro_index)
                && Internal.equals(first_frame_timestamp, o.first_frame_timestamp)
                && Internal.equals(rolling_shutter_time, o.rolling_shutter_time)
                && Internal.equals(file_group_info, o.file_group_info)
                && Internal.equals(window_crop_info, o.window_crop_info)
                && Internal.equals(gyro_timestamp, o.gyro_timestamp)
                && Internal.equals(is_has_gyro_timestamp, o.is_has_gyro_timestamp);
    }

    /**
     * Computes the hash once and caches it in the hashCode field inherited from Message; the
     * fields are final, so the cached value cannot go stale. Because 0 also marks "not yet
     * computed", an instance whose hash really is 0 recomputes it on every call, getting the same
     * result each time.
     */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // The hash is seeded with the unknown-field hash, matching equals, which also compares
            // unknown fields, so equal messages produce equal hashes.
            result = unknownFields().hashCode();
            // Each step multiplies by 37 and adds the field hash, or 0 for null. With only
            // serial_number (hash h1) and camera_type (hash h2) set and u the unknown-field hash,
            // the result is (u*37 + h1)*37 + h2, then multiplied by 37 for every later null field.
            // Reordering these lines changes the value.
            result = result * 37 + (serial_number != null ? serial_number.hashCode() : 0);
            result = result * 37 + (camera_type != null ? camera_type.hashCode() : 0);
            result = result * 37 + (fw_version != null ? fw_version.hashCode() : 0);
            result = result * 37 + (file_type != null ? file_type.hashCode() : 0);
            result = result * 37 + (offset != null ? offset.hashCode() : 0);
            result = result * 37 + (ip != null ? ip.hashCode() : 0);
            result = result * 37 + (creation_time != null ? creation_time.hashCode() : 0);
            result = result * 37 + (export_time != null ? export_time.hashCode() : 0);
            result = result * 37 + (file_size != null ? file_size.hashCode() : 0);
            result = result * 37 + (total_time != null ? total_time.hashCode() : 0);
            result = result * 37 + (gps != null ? gps.hashCode() : 0);
            result = result * 37 + (orientation != null ? orientation.hashCode() : 0);
            result = result * 37 + (user_options != null ? user_options.hashCode() : 0);
            result = result * 37 + (gyro != null ? gyro.hashCode() : 0);
            result = result * 37 + (hdr_state != null ? hdr_state.hashCode() : 0);
            result = result * 37 + (hdr_identifier != null ? hdr_identifier.hashCode() : 0);
            result = result * 37 + (original_offset != null ? original_offset.hashCode() : 0);
            result = result * 37 + (trigger_source != null ? trigger_source.hashCode() : 0);
            result = result * 37 + (dimension != null ? dimension.hashCode() : 0);
            result = result * 37 + (frame_rate != null ? frame_rate.hashCode() : 0);
            result = result * 37 + (image_translate != null ? image_translate.hashCode() : 0);
            result = result * 37 + (gamma_mode != null ? gamma_mode.hashCode() : 0);
            result = result * 37 + (thumbnail_gyro_index != null ? thumbnail_gyro_index.hashCode() : 0);
            result = result * 37 + (first_frame_timestamp != null ? first_frame_timestamp.hashCode() : 0);
            result = result * 37 + (rolling_shutter_time != null ? rolling_shutter_time.hashCode() : 0);
            result = result * 37 + (file_group_info != null ? file_group_info.hashCode() : 0);
            result = result * 37 + (window_crop_info != null ? window_crop_info.hashCode() : 0);
            result = result * 37 + (gyro_timestamp != null ? gyro_timestamp.hashCode() : 0);
            result = result * 37 + (is_has_gyro_timestamp != null ? is_has_gyro_timestamp.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * Copies every field reference into a new Builder, so the caller can change some fields and
     * build() a new message while the original, whose fields are final, stays as it was. Nested
     * messages and ByteStrings are shared rather than duplicated; neither can be modified after
     * construction.
     */
    @Override
    public ExtraMetadata.Builder newBuilder() {
        ExtraMetadata.Builder builder = new ExtraMetadata.Builder();
        builder.serial_number = serial_number;
        builder.camera_type = camera_type;
        builder.fw_version = fw_version;
        builder.file_type = file_type;
        builder.offset = offset;
        builder.ip = ip;
        builder.creation_time = creation_time;
        builder.export_time = export_time;
        builder.file_size = file_size;
        builder.total_time = total_time;
        builder.gps = gps;
        builder.orientation = orientation;
        builder.user_options = user_options;
        builder.gyro = gyro;
        builder.hdr_state = hdr_state;
        builder.hdr_identifier = hdr_identifier;
        builder.original_offset = original_offset;
        builder.trigger_source = trigger_source;
        builder.dimension = dimension;
        builder.frame_rate = frame_rate;
        builder.image_translate = image_translate;
        builder.gamma_mode = gamma_mode;
        builder.thumbnail_gyro_index = thumbnail_gyro_index;
        builder.first_frame_timestamp = first_frame_timestamp;
        builder.rolling_shutter_time = rolling_shutter_time;
        builder.file_group_info = file_group_info;
        builder.window_crop_info = window_crop_info;
        builder.gyro_timestamp = gyro_timestamp;
        builder.is_has_gyro_timestamp = is_has_gyro_timestamp;
        // Carrying the unknown bytes over means a decode, newBuilder, build and encode sequence
        // still re-emits fields this class does not recognize.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    /**
     * Lists only non-null fields, each prefixed with ", ". For serial_number "A" and frame_rate 30
     * the buffer becomes ", serial_number=A, frame_rate=30", and the final replace turns it into
     * "ExtraMetadata{serial_number=A, frame_rate=30}". Unknown fields are not printed.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (serial_number != null) builder.append(", serial_number=").append(serial_number);
        if (camera_type != null) builder.append(", camera_type=").append(camera_type);
        if (fw_version != null) builder.append(", fw_version=").append(fw_version);
        if (file_type != null) builder.append(", file_type=").append(file_type);
        if (offset != null) builder.append(", offset=").append(offset);
        if (ip != null) builder.append(", ip=").append(ip);
        if (creation_time != null) builder.append(", creation_time=").append(creation_time);
        if (export_time != null) builder.append(", export_time=").append(export_time);
        if (file_size != null) builder.append(", file_size=").append(file_size);
        if (total_time != null) builder.append(", total_time=").append(total_time);
        if (gps != null) builder.append(", gps=").append(gps);
        if (orientation != null) builder.append(", orientation=").append(orientation);
        if (user_options != null) builder.append(", user_options=").append(user_options);
        if (gyro != null) builder.append(", gyro=").append(gyro);
        if (hdr_state != null) builder.append(", hdr_state=").append(hdr_state);
        if (hdr_identifier != null) builder.append(", hdr_identifier=").append(hdr_identifier);
        if (original_offset != null) builder.append(", original_offset=").append(original_offset);
        if (trigger_source != null) builder.append(", trigger_source=").append(trigger_source);
        if (dimension != null) builder.append(", dimension=").append(dimension);
        if (frame_rate != null) builder.append(", frame_rate=").append(frame_rate);
        if (image_translate != null) builder.append(", image_translate=").append(image_translate);
        if (gamma_mode != null) builder.append(", gamma_mode=").append(gamma_mode);
        if (thumbnail_gyro_index != null)
            builder.append(", thumbnail_gyro_index=").append(thumbnail_gyro_index);
        if (first_frame_timestamp != null)
            builder.append(", first_frame_timestamp=").append(first_frame_timestamp);
        if (rolling_shutter_time != null)
            builder.append(", rolling_shutter_time=").append(rolling_shutter_time);
        if (file_group_info != null)
            builder.append(", file_group_info=").append(file_group_info);
        if (window_crop_info != null)
            builder.append(", window_crop_info=").append(window_crop_info);
        if (gyro_timestamp != null) builder.append(", gyro_timestamp=").append(gyro_timestamp);
        if (is_has_gyro_timestamp != null)
            builder.append(", is_has_gyro_timestamp=").append(is_has_gyro_timestamp);
        // replace(0, 2, ...) swaps the first ", " for the type name and brace. On an all-null
        // message the buffer is empty, StringBuilder clamps the end index to the length, and the
        // result is just "ExtraMetadata{}".
        return builder.replace(0, 2, "ExtraMetadata{").append('}').toString();
    }

    /**
     * Wire enum for FileGroupInfo.type. Each constant carries its wire number explicitly, and
     * EnumAdapter writes getValue(), not ordinal(). Reordering the constants therefore leaves the
     * wire format alone, while changing a number changes it.
     */
    public enum SubMediaType implements WireEnum {
        VIDEO_NORMAL(0),
        VIDEO_BULLETTIME(1),
        VIDEO_TIMELAPSE(2),
        PHOTO_NORMAL(3),
        PHOTO_HDR(4),
        PHOTO_INTERVALSHOOTING(5);

        /**
         * Adapter named by the field annotation and called by FileGroupInfo's adapter; it relies
         * on fromValue for the number-to-constant lookup.
         */
        public static final ProtoAdapter<SubMediaType> ADAPTER = new ProtoAdapter_SubMediaType();

        private final int value;

        SubMediaType(int value) {
            this.value = value;
        }

        /**
         * Maps a wire number to its constant. Returning null for any other number, such as 6 or
         * -1, makes EnumAdapter throw EnumConstantNotFoundException, which the message decoders
         * catch to keep the number as an unknown field. A new constant must be added both to the
         * list above and to this switch, or its number will decode as unknown.
         */
        public static SubMediaType fromValue(int value) {
            switch (value) {
                case 0:
                    return VIDEO_NORMAL;
                case 1:
                    return VIDEO_BULLETTIME;
                case 2:
                    return VIDEO_TIMELAPSE;
                case 3:
                    return PHOTO_NORMAL;
                case 4:
                    return PHOTO_HDR;
                case 5:
                    return PHOTO_INTERVALSHOOTING;
                default:
                    return null;
            }
        }

        /**
         * The number written to the wire for this constant; the enum adapter reads it when
         * encoding and when computing sizes.
         */
        @Override
        public int getValue() {
            return value;
        }

        /**
         * EnumAdapter reads the varint and calls this override to turn it into a constant; a null
         * return is the signal that no constant matches.
         */
        private static final class ProtoAdapter_SubMediaType extends EnumAdapter<SubMediaType> {
            ProtoAdapter_SubMediaType() {
                super(SubMediaType.class);
            }

            @Override
            protected SubMediaType fromValue(int value) {
                return SubMediaType.fromValue(value);
            }
        }
    }

    /**
     * Enum for ExtraMetadata.hdr_state, with wire numbers 0 to 2. As with every enum here, the
     * constructor values and the fromValue switch must agree.
     */
    public enum HDR_STATE implements WireEnum {
        NOT_HDR(0),
        WAITING_PROCESS(1),
        PROCESSED(2);

        public static final ProtoAdapter<HDR_STATE> ADAPTER = new ProtoAdapter_HDR_STATE();

        private final int value;

        HDR_STATE(int value) {
            this.value = value;
        }

        /**
         * Numbers outside 0 to 2 return null, which makes ADAPTER.decode throw. ExtraMetadata's
         * decoder then records the number as an unknown tag-15 varint and leaves hdr_state null.
         * For example, a wire value of 7 yields hdr_state == null plus the unknown field (15,
         * VARINT, 7), and re-encoding writes 7 back under tag 15.
         */
        public static HDR_STATE fromValue(int value) {
            switch (value) {
                case 0:
                    return NOT_HDR;
                case 1:
                    return WAITING_PROCESS;
                case 2:
                    return PROCESSED;
                default:
                    return null;
            }
        }

        @Override
        public int getValue() {
            return value;
        }

        private static final class ProtoAdapter_HDR_STATE extends EnumAdapter<HDR_STATE> {
            ProtoAdapter_HDR_STATE() {
                super(HDR_STATE.class);
            }

            @Override
            protected HDR_STATE fromValue(int value) {
                return HDR_STATE.fromValue(value);
            }
        }
    }

    /**
     * Enum for trigger_source, with wire numbers 0 to 3. toString output shows the constant names
     * exactly as declared, since an enum's toString returns its name.
     */
    public enum TriggerSource implements WireEnum {
        Unknown(0),
        CameraButton(1),
        RemoteControl(2),
        USB(3);

        public static final ProtoAdapter<TriggerSource> ADAPTER = new ProtoAdapter_TriggerSource();

        private final int value;

        TriggerSource(int value) {
            this.value = value;
        }

        /**
         * Only 0 to 3 map to constants; any other number takes the same unknown-field route as
         * HDR_STATE, under tag 18.
         */
        public static TriggerSource fromValue(int value) {
            switch (value) {
                case 0:
                    return Unknown;
                case 1:
                    return CameraButton;
                case 2:
                    return RemoteControl;
                case 3:
                    return USB;
                default:
                    return null;
            }
        }

        @Override
        public int getValue() {
            return value;
        }

        private static final class ProtoAdapter_TriggerSource extends EnumAdapter<TriggerSource> {
            ProtoAdapter_TriggerSource() {
                super(TriggerSource.class);
            }

            @Override
            protected TriggerSource fromValue(int value) {
                return TriggerSource.fromValue(value);
            }
        }
    }

    /**
     * Nested message stored in ExtraMetadata.user_options (tag 13). It follows the same value,
     * Builder and adapter pattern as the outer class, with one repeated field,
     * offset_convert_states, which, unlike the other fields, is never null.
     */
    public static final class ExtraUserOptions extends AndroidMessage<ExtraUserOptions, ExtraUserOptions.Builder> {
        /**
         * Called from the outer adapter's encodedSize, encode, decode and redact for tag 13, and
         * used by this type's own constructor and Parcel creator.
         */
        public static final ProtoAdapter<ExtraUserOptions> ADAPTER = new ProtoAdapter_ExtraUserOptions();

        /**
         * Declared after ADAPTER for the same initialization-order reason as the outer CREATOR.
         */
        public static final Parcelable.Creator<ExtraUserOptions> CREATOR = AndroidMessage.newCreator(ADAPTER);

        private static final long serialVersionUID = 0L;

        /**
         * As in the outer class, these defaults are not applied on decode or build.
         * DEFAULT_EULER_ENABLE reuses DEFAULT_RM_PURPLE, so both are false.
         */
        public static final ByteString DEFAULT_EULER = ByteString.EMPTY;
        public static final Boolean DEFAULT_RM_PURPLE = false;
        public static final Integer DEFAULT_GYRO_CALIBRATE_MODE = 0;
        public static final Boolean DEFAULT_EULER_ENABLE = DEFAULT_RM_PURPLE;
        public static final LogoType DEFAULT_LOGO_TYPE = LogoType.UNKNOWN_LOGO_TYPE;
        public static final String DEFAULT_FILTER = "";
        public static final String DEFAULT_BEFILTER = "";
        public static final String DEFAULT_ADJUSTFILTERS = "";
        public static final String DEFAULT_LUT_FILTER = "";

        @WireField(
                tag = 1,
                adapter = "com.squareup.wire.ProtoAdapter#STRING"
        )
        public final String filter;

        @WireField(
                tag = 2,
                adapter = "com.squareup.wire.ProtoAdapter#STRING"
        )
        public final String befilter;

        /**
         * euler is opaque bytes; nothing in this class interprets them or relates them to
         * euler_enable.
         */
        @WireField(
                tag = 3,
                adapter = "com.squareup.wire.ProtoAdapter#BYTES"
        )
        public final ByteString euler;

        @WireField(
                tag = 4,
                adapter = "com.squareup.wire.ProtoAdapter#BOOL"
        )
        public final Boolean rm_purple;

        @WireField(
                tag = 5,
                adapter = "com.squareup.wire.ProtoAdapter#UINT32"
        )
        public final Integer gyro_calibrate_mode;

        @WireField(
                tag = 6,
                adapter = "com.squareup.wire.ProtoAdapter#BOOL"
        )
        public final Boolean euler_enable;

        @WireField(
                tag = 7,
                adapter = "insta360.messages.ExtraMetadata$ExtraUserOptions$LogoType#ADAPTER"
        )
        public final LogoType logo_type;

        @WireField(
                tag = 8,
                adapter = "com.squareup.wire.ProtoAdapter#STRING"
        )
        public final String adjustFilters;

        @WireField(
                tag = 9,
                adapter = "com.squareup.wire.ProtoAdapter#STRING"
        )
        public final String lut_filter;

        /**
         * Repeated enum field. Each element is written as its own tag-10 varint entry, and decode
         * appends one element per tag-10 entry it reads, so the list order follows the wire order.
         */
        @WireField(
                tag = 10,
                adapter = "insta360.messages.ExtraMetadata$ExtraUserOptions$OffsetConvertState#ADAPTER",
                label = WireField.Label.REPEATED
        )
        public final List<OffsetConvertState> offset_convert_states;

        /**
         * Convenience constructor that supplies no unknown fields.
         */
        public ExtraUserOptions(String filter, String befilter, ByteString euler, Boolean rm_purple, Integer gyro_calibrate_mode, Boolean euler_enable, LogoType logo_type, String adjustFilters, String lut_filter, List<OffsetConvertState> offset_convert_states) {
            this(filter, befilter, euler, rm_purple, gyro_calibrate_mode, euler_enable, logo_type, adjustFilters, lut_filter, offset_convert_states, ByteString.EMPTY);
        }

        /**
         * Full constructor used by Builder.build(). Scalar fields are stored as given; the list
         * goes through Internal.immutableCopyOf.
         */
        public ExtraUserOptions(String filter, String befilter, ByteString euler, Boolean rm_purple, Integer gyro_calibrate_mode, Boolean euler_enable, LogoType logo_type, String adjustFilters, String lut_filter, List<OffsetConvertState> offset_convert_states, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.filter = filter;
            this.befilter = befilter;
            this.euler = euler;
            this.rm_purple = rm_purple;
            this.gyro_calibrate_mode = gyro_calibrate_mode;
            this.euler_enable = euler_enable;
            this.logo_type = logo_type;
            this.adjustFilters = adjustFilters;
            this.lut_filter = lut_filter;
            // Internal.immutableCopyOf yields a list that cannot be changed through this message
            // and rejects a null list or null elements. That is why equals, hashCode and toString
            // call methods on offset_convert_states without null checks, and why a list containing
            // null fails here rather than at encode time.
            this.offset_convert_states = Internal.immutableCopyOf("offset_convert_states", offset_convert_states);
        }

        /**
         * Same rules as the outer equals. The list is compared with List.equals, so element order
         * matters: [WaterProof, DivingAir] differs from [DivingAir, WaterProof].
         */
        @Override
        public boolean equals(Object other) {
            if (other == this) return true;
            if (!(other instanceof ExtraUserOptions)) return false;
            com.melsatra.extradata.protobuf.ExtraMetadata.ExtraUserOptions o = (com.melsatra.extradata.protobuf.ExtraMetadata.ExtraUserOptions) other;
            return unknownFields().equals(o.unknownFields())
                    && Internal.equals(filter, o.filter)
                    && Internal.equals(befilter, o.befilter)
                    && Internal.equals(euler, o.euler)
                    && Internal.equals(rm_purple, o.rm_purple)
                    && Internal.equals(gyro_calibrate_mode, o.gyro_calibrate_mode)
                    && Internal.equals(euler_enable, o.euler_enable)
                    && Internal.equals(logo_type, o.logo_type)
                    && Internal.equals(adjustFilters, o.adjustFilters)
                    && Internal.equals(lut_filter, o.lut_filter)
                    && offset_convert_states.equals(o.offset_convert_states);
        }

        /**
         * Cached like the outer hashCode. The list term has no null branch because the constructor
         * guarantees a non-null list, and element order affects the result, as it does in equals.
         */
        @Override
        public int hashCode() {
            int result = hashCode;
            if (result == 0) {
                result = unknownFields().hashCode();
                result = result * 37 + (filter != null ? filter.hashCode() : 0);
                result = result * 37 + (befilter != null ? befilter.hashCode() : 0);
                result = result * 37 + (euler != null ? euler.hashCode() : 0);
                result = result * 37 + (rm_purple != null ? rm_purple.hashCode() : 0);
                result = result * 37 + (gyro_calibrate_mode != null ? gyro_calibrate_mode.hashCode() : 0);
                result = result * 37 + (euler_enable != null ? euler_enable.hashCode() : 0);
                result = result * 37 + (logo_type != null ? logo_type.hashCode() : 0);
                result = result * 37 + (adjustFilters != null ? adjustFilters.hashCode() : 0);
                result = result * 37 + (lut_filter != null ? lut_filter.hashCode() : 0);
                result = result * 37 + offset_convert_states.hashCode();
                hashCode = result;
            }
            return result;
        }

        /**
         * Fills a Builder with this message's values. The list is passed through Internal.copyOf,
         * so the builder holds a list it can append to, kept apart from this message's
         * unmodifiable one.
         */
        @Override
        public ExtraMetadata.ExtraUserOptions.Builder newBuilder() {
            ExtraMetadata.ExtraUserOptions.Builder builder = new ExtraMetadata.ExtraUserOptions.Builder();
            builder.filter = filter;
            builder.befilter = befilter;
            builder.euler = euler;
            builder.rm_purple = rm_purple;
            builder.gyro_calibrate_mode = gyro_calibrate_mode;
            builder.euler_enable = euler_enable;
            builder.logo_type = logo_type;
            builder.adjustFilters = adjustFilters;
            builder.lut_filter = lut_filter;
            builder.offset_convert_states = Internal.copyOf("offset_convert_states", offset_convert_states);
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        /**
         * Uses the same ", "-prefix technique as ExtraMetadata.toString. The repeated field is
         * omitted when empty rather than when null, since it is never null.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            if (filter != null) builder.append(", filter=").append(filter);
            if (befilter != null) builder.append(", befilter=").append(befilter);
            if (euler != null) builder.append(", euler=").append(euler);
            if (rm_purple != null) builder.append(", rm_purple=").append(rm_purple);
            if (gyro_calibrate_mode != null)
                builder.append(", gyro_calibrate_mode=").append(gyro_calibrate_mode);
            if (euler_enable != null) builder.append(", euler_enable=").append(euler_enable);
            if (logo_type != null) builder.append(", logo_type=").append(logo_type);
            if (adjustFilters != null) builder.append(", adjustFilters=").append(adjustFilters);
            if (lut_filter != null) builder.append(", lut_filter=").append(lut_filter);
            // With no fields set and an empty list the buffer stays empty and the output is
            // "ExtraUserOptions{}".
            if (!offset_convert_states.isEmpty())
                builder.append(", offset_convert_states=").append(offset_convert_states);
            return builder.replace(0, 2, "ExtraUserOptions{").append('}').toString();
        }

        /**
         * Enum element type for offset_convert_states, with wire numbers 0 to 3.
         */
        public enum OffsetConvertState implements WireEnum {
            WaterProof(0),
            DivingWater(1),
            DivingAir(2),
            StitchOptimization(3);

            public static final ProtoAdapter<OffsetConvertState> ADAPTER = new ProtoAdapter_OffsetConvertState();

            private final int value;

            OffsetConvertState(int value) {
                this.value = value;
            }

            /**
             * Unmatched numbers return null, and for this repeated field the decoder then stores
             * the number as an unknown tag-10 varint instead of a list element. Tracing wire
             * entries 0, 9, 1: the list becomes [WaterProof, DivingWater], 9 goes to the unknown
             * fields, and a re-encode writes 0 and 1 first and 9 after them, changing the order on
             * the wire.
             */
            public static OffsetConvertState fromValue(int value) {
                switch (value) {
                    case 0:
                        return WaterProof;
                    case 1:
                        return DivingWater;
                    case 2:
                        return DivingAir;
                    case 3:
                        return StitchOptimization;
                    default:
                        return null;
                }
            }

            @Override
            public int getValue() {
                return value;
            }

            private static final class ProtoAdapter_OffsetConvertState extends EnumAdapter<OffsetConvertState> {
                ProtoAdapter_OffsetConvertState() {
                    super(OffsetConvertState.class);
                }

                @Override
                protected OffsetConvertState fromValue(int value) {
                    return OffsetConvertState.fromValue(value);
                }
            }
        }

        /**
         * Enum for ExtraUserOptions.logo_type, with wire numbers 0 to 2; toString output shows the
         * constant names exactly as declared.
         */
        public enum LogoType implements WireEnum {
            UNKNOWN_LOGO_TYPE(0),
            NO_LOGO(1),
            INSTA_LOGO(2);

            public static final ProtoAdapter<LogoType> ADAPTER = new ProtoAdapter_LogoType();

            private final int value;

            LogoType(int value) {
                this.value = value;
            }

            /**
             * Numbers other than 0, 1 and 2 return null and end up as an unknown tag-7 varint in
             * ExtraUserOptions, with logo_type left null.
             */
            public static LogoType fromValue(int value) {
                switch (value) {
                    case 0:
                        return UNKNOWN_LOGO_TYPE;
                    case 1:
                        return NO_LOGO;
                    case 2:
                        return INSTA_LOGO;
                    default:
                        return null;
                }
            }

            @Override
            public int getValue() {
                return value;
            }

            private static final class ProtoAdapter_LogoType extends EnumAdapter<LogoType> {
                ProtoAdapter_LogoType() {
                    super(LogoType.class);
                }

                @Override
                protected LogoType fromValue(int value) {
                    return LogoType.fromValue(value);
                }
            }
        }

        /**
         * Adapter for ExtraUserOptions. LENGTH_DELIMITED tells Wire that, when this message is
         * nested, it is written as a length prefix followed by the bytes counted by encodedSize.
         * encodedSize and encode must therefore list exactly the same fields and tags, or the
         * prefix will not match the body.
         */
        private static final class ProtoAdapter_ExtraUserOptions extends ProtoAdapter<com.melsatra.extradata.protobuf.ExtraMetadata.ExtraUserOptions> {
            public ProtoAdapter_ExtraUserOptions() {
                super(FieldEncoding.LENGTH_DELIMITED, com.melsatra.extradata.protobuf.ExtraMetadata.ExtraUserOptions.class);
            }

            /**
             * Sums each field's tagged size, where a null field contributes 0, plus the raw
             * unknown bytes. For a message with only rm_purple = true this is 1 key byte plus 1
             * value byte, 2 in all. Nested under tag 13 in ExtraMetadata it costs 1 more key byte
             * and 1 length byte, 4 in all.
             */
            @Override
            public int encodedSize(com.melsatra.extradata.protobuf.ExtraMetadata.ExtraUserOptions value) {
                return ProtoAdapter.STRING.encodedSizeWithTag(1, value.filter)
                        + ProtoAdapter.STRING.encodedSizeWithTag(2, value.befilter)
                        + ProtoAdapter.BYTES.encodedSizeWithTag(3, value.euler)
                        + ProtoAdapter.BOOL.encodedSizeWithTag(4, value.rm_purple)
                        + ProtoAdapter.UINT32.encodedSizeWithTag(5, value.gyro_calibrate_mode)
                        + ProtoAdapter.BOOL.encodedSizeWithTag(6, value.euler_enable)
                        + ExtraMetadata.ExtraUserOptions.LogoType.ADAPTER.encodedSizeWithTag(7, value.logo_type)
                        + ProtoAdapter.STRING.encodedSizeWithTag(8, value.adjustFilters)
                        + ProtoAdapter.STRING.encodedSizeWithTag(9, value.lut_filter)
                        + ExtraMetadata.ExtraUserOptions.OffsetConvertState.ADAPTER.asRepeated().encodedSizeWithTag(10, value.offset_convert_states)
                        + value.unknownFields().size();
            }

            /**
             * Writes known fields in ascending tag order, skipping nulls, then appends the unknown
             * bytes verbatim. The unknown bytes already carry their own tags and lengths, which is
             * why they need no extra framing.
             */
            @Override
            public void encode(ProtoWriter writer, com.melsatra.extradata.protobuf.ExtraMetadata.ExtraUserOptions value) throws IOException {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.filter);
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.befilter);
                ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.euler);
                ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.rm_purple);
                ProtoAdapter.UINT32.encodeWithTag(writer, 5, value.gyro_calibrate_mode);
                ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.euler_enable);
                ExtraMetadata.ExtraUserOptions.LogoType.ADAPTER.encodeWithTag(writer, 7, value.logo_type);
                ProtoAdapter.STRING.encodeWithTag(writer, 8, value.adjustFilters);
                ProtoAdapter.STRING.encodeWithTag(writer, 9, value.lut_filter);
                // asRepeated writes one tag-10 entry per list element; an empty list writes
                // nothing.
                ExtraMetadata.ExtraUserOptions.OffsetConvertState.ADAPTER.asRepeated().encodeWithTag(writer, 10, value.offset_convert_states);
                writer.writeBytes(value.unknownFields());
            }

            /**
             * Reads fields in whatever order they appear, dispatching on the tag. A scalar tag
             * seen twice keeps the last value, because the setter simply overwrites. The builder
             * starts with an empty mutable list so that case 10 can append to it.
             */
            @Override
            public com.melsatra.extradata.protobuf.ExtraMetadata.ExtraUserOptions decode(ProtoReader reader) throws IOException {
                ExtraMetadata.ExtraUserOptions.Builder builder = new ExtraMetadata.ExtraUserOptions.Builder();
                // beginMessage returns a token for the current message scope, and the same token
                // must be passed to endMessage after the loop.
                long token = reader.beginMessage();
                // nextTag returns -1 at the end of the current message, which ends the loop. At
                // top level that is the end of input; when nested, it is the limit set by the
                // length prefix.
                for (
                        int tag;
                        (tag = reader.nextTag()) != -1; ) {
                    switch (tag) {
                        case 1:
                            builder.filter(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 2:
                            builder.befilter(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 3:
                            builder.euler(ProtoAdapter.BYTES.decode(reader));
                            break;
                        case 4:
                            builder.rm_purple(ProtoAdapter.BOOL.decode(reader));
                            break;
                        case 5:
                            builder.gyro_calibrate_mode(ProtoAdapter.UINT32.decode(reader));
                            break;
                        case 6:
                            builder.euler_enable(ProtoAdapter.BOOL.decode(reader));
                            break;
                        case 7:
                            // If the number has no LogoType constant, EnumAdapter throws
                            // EnumConstantNotFoundException. Catching it keeps the raw number as
                            // an unknown varint under tag 7 instead of failing the whole decode,
                            // and logo_type stays null.
                            try {
                                builder.logo_type(ExtraMetadata.ExtraUserOptions.LogoType.ADAPTER.decode(reader));
                            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                                builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                            }
                            break;
                        case 8:
                            builder.adjustFilters(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 9:
                            builder.lut_filter(ProtoAdapter.STRING.decode(reader));
                            break;
                        // Each tag-10 entry adds one element. An unrecognized number goes to the
                        // unknown fields instead, as traced at OffsetConvertState.fromValue.
                        case 10:
                            try {
                                builder.offset_convert_states.add(ExtraMetadata.ExtraUserOptions.OffsetConvertState.ADAPTER.decode(reader));
                            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                                builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                            }
                            break;
                        // For tags this class does not know, peekFieldEncoding reports the wire
                        // type, rawProtoAdapter reads the value in that raw form, and
                        // addUnknownField keeps tag, type and value so encode can write them back.
                        // For instance, a varint under tag 12 is preserved as (12, VARINT, value).
                        default:
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                            builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
                // Closes the scope opened by beginMessage; build() then assembles the message
                // together with the collected unknown fields.
                reader.endMessage(token);
                return builder.build();
            }

            /**
             * Redaction here only strips unknown fields. No field is marked redacted and this
             * message has no nested message fields to descend into, so the known values, including
             * euler's bytes, survive.
             */
            @Override
            public com.melsatra.extradata.protobuf.ExtraMetadata.ExtraUserOptions redact(com.melsatra.extradata.protobuf.ExtraMetadata.ExtraUserOptions value) {
                ExtraMetadata.ExtraUserOptions.Builder builder = value.newBuilder();
                builder.clearUnknownFields();
                return builder.build();
            }
        }

        /**
         * Mutable counterpart of ExtraUserOptions. newBuilder assigns its public fields directly,
         * and the decoder uses the fluent setters. The setters have the same effect as direct
         * assignment, except offset_convert_states(...), which checks its argument first.
         */
        public static final class Builder extends Message.Builder<com.melsatra.extradata.protobuf.ExtraMetadata.ExtraUserOptions, ExtraMetadata.ExtraUserOptions.Builder> {
            public String filter;

            public String befilter;

            public ByteString euler;

            public Boolean rm_purple;

            public Integer gyro_calibrate_mode;

            public Boolean euler_enable;

            public ExtraMetadata.ExtraUserOptions.LogoType logo_type;

            public String adjustFilters;

            public String lut_filter;

            /**
             * Public and mutable. Code that replaces or appends to this list directly bypasses the
             * setter's null-element check, so a null element would only be caught when build()
             * calls immutableCopyOf.
             */
            public List<ExtraMetadata.ExtraUserOptions.OffsetConvertState> offset_convert_states;

            /**
             * Starts with an empty mutable list, so decode's add() calls work and build() never
             * receives a null list from a fresh builder.
             */
            public Builder() {
                offset_convert_states = Internal.newMutableList();
            }

            public ExtraMetadata.ExtraUserOptions.Builder filter(String filter) {
                this.filter = filter;
                return this;
            }

            public ExtraMetadata.ExtraUserOptions.Builder befilter(String befilter) {
                this.befilter = befilter;
                return this;
            }

            public ExtraMetadata.ExtraUserOptions.Builder euler(ByteString euler) {
                this.euler = euler;
                return this;
            }

            public ExtraMetadata.ExtraUserOptions.Builder rm_purple(Boolean rm_purple) {
                this.rm_purple = rm_purple;
                return this;
            }

            public ExtraMetadata.ExtraUserOptions.Builder gyro_calibrate_mode(Integer gyro_calibrate_mode) {
                this.gyro_calibrate_mode = gyro_calibrate_mode;
                return this;
            }

            public ExtraMetadata.ExtraUserOptions.Builder euler_enable(Boolean euler_enable) {
                this.euler_enable = euler_enable;
                return this;
            }

            public ExtraMetadata.ExtraUserOptions.Builder logo_type(ExtraMetadata.ExtraUserOptions.LogoType logo_type) {
                this.logo_type = logo_type;
                return this;
            }

            public ExtraMetadata.ExtraUserOptions.Builder adjustFilters(String adjustFilters) {
                this.adjustFilters = adjustFilters;
                return this;
            }

            public ExtraMetadata.ExtraUserOptions.Builder lut_filter(String lut_filter) {
                this.lut_filter = lut_filter;
                return this;
            }

            /**
             * Internal.checkElementsNotNull rejects a null list or a null element before the list
             * is stored, so the problem surfaces at the call site rather than in build().
             */
            public ExtraMetadata.ExtraUserOptions.Builder offset_convert_states(List<ExtraMetadata.ExtraUserOptions.OffsetConvertState> offset_convert_states) {
                Internal.checkElementsNotNull(offset_convert_states);
                this.offset_convert_states = offset_convert_states;
                return this;
            }

            /**
             * Creates the immutable message, passing buildUnknownFields(), which returns the bytes
             * collected through addUnknownField or addUnknownFields.
             */
            @Override
            public ExtraMetadata.ExtraUserOptions build() {
                return new ExtraMetadata.ExtraUserOptions(filter, befilter, euler, rm_purple, gyro_calibrate_mode, euler_enable, logo_type, adjustFilters, lut_filter, offset_convert_states, super.buildUnknownFields());
            }
        }
    }

    /**
     * Adapter for the top-level message, also used by CREATOR for Parcel round trips. Sizing,
     * encoding and decoding each list the 29 tags in the same order, and nested message fields
     * delegate to the nested types' ADAPTER, which adds the length prefix around their own bytes.
     */
    private static final class ProtoAdapter_ExtraMetadata extends ProtoAdapter<com.melsatra.extradata.protobuf.ExtraMetadata> {
        public ProtoAdapter_ExtraMetadata() {
            super(FieldEncoding.LENGTH_DELIMITED, com.melsatra.extradata.protobuf.ExtraMetadata.class);
        }

        /**
         * Must equal the number of bytes encode() writes. With only serial_number "abc",
         * frame_rate 30 and rolling_shutter_time set: 5 bytes for tag 1 (key, length and 3
         * characters), 3 for tag 20 (two-byte key, one-byte value) and 10 for tag 25 (two-byte
         * key, 8-byte double), 18 in all plus the size of any unknown bytes. Tags from 16 up
         * always need a two-byte key.
         */
        @Override
        public int encodedSize(com.melsatra.extradata.protobuf.ExtraMetadata value) {
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.serial_number)
                    + ProtoAdapter.STRING.encodedSizeWithTag(2, value.camera_type)
                    + ProtoAdapter.STRING.encodedSizeWithTag(3, value.fw_version)
                    + ProtoAdapter.STRING.encodedSizeWithTag(4, value.file_type)
                    + ProtoAdapter.STRING.encodedSizeWithTag(5, value.offset)
                    + ProtoAdapter.STRING.encodedSizeWithTag(6, value.ip)
                    + ProtoAdapter.UINT64.encodedSizeWithTag(7, value.creation_time)
                    + ProtoAdapter.UINT64.encodedSizeWithTag(8, value.export_time)
                    + ProtoAdapter.UINT64.encodedSizeWithTag(9, value.file_size)
                    + ProtoAdapter.UINT32.encodedSizeWithTag(10, value.total_time)
                    + ProtoAdapter.BYTES.encodedSizeWithTag(11, value.gps)
                    + ProtoAdapter.BYTES.encodedSizeWithTag(12, value.orientation)
                    + ExtraMetadata.ExtraUserOptions.ADAPTER.encodedSizeWithTag(13, value.user_options)
                    + ProtoAdapter.BYTES.encodedSizeWithTag(14, value.gyro)
                    + ExtraMetadata.HDR_STATE.ADAPTER.encodedSizeWithTag(15, value.hdr_state)
                    + ProtoAdapter.STRING.encodedSizeWithTag(16, value.hdr_identifier)
                    + ProtoAdapter.STRING.encodedSizeWithTag(17, value.original_offset)
                    + ExtraMetadata.TriggerSource.ADAPTER.encodedSizeWithTag(18, value.trigger_source)
                    + ExtraMetadata.Vector2.ADAPTER.encodedSizeWithTag(19, value.dimension)
                    + ProtoAdapter.INT32.encodedSizeWithTag(20, value.frame_rate)
                    + ExtraMetadata.Vector2.ADAPTER.encodedSizeWithTag(21, value.image_translate)
                    + ProtoAdapter.STRING.encodedSizeWithTag(22, value.gamma_mode)
                    + ExtraMetadata.GyroIndex.ADAPTER.encodedSizeWithTag(23, value.thumbnail_gyro_index)
                    + ProtoAdapter.INT64.encodedSizeWithTag(24, value.first_frame_timestamp)
                    + ProtoAdapter.DOUBLE.encodedSizeWithTag(25, value.rolling_shutter_time)
                    + FileGroupInfo.ADAPTER.encodedSizeWithTag(26, value.file_group_info)
                    + WindowCropInfo.ADAPTER.encodedSizeWithTag(27, value.window_crop_info)
                    + ProtoAdapter.DOUBLE.encodedSizeWithTag(28, value.gyro_timestamp)
                    + ProtoAdapter.BOOL.encodedSizeWithTag(29, value.is_has_gyro_timestamp)
                    + value.unknownFields().size();
        }

        /**
         * Writes fields 1 to 29 in tag order, skipping nulls, then the preserved unknown bytes. On
         * output the unknown fields therefore always come after the known ones, whatever their
         * position in the input.
         */
        @Override
        public void encode(ProtoWriter writer, com.melsatra.extradata.protobuf.ExtraMetadata value) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.serial_number);
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.camera_type);
            ProtoAdapter.STRING.encodeWithTag(writer, 3, value.fw_version);
            ProtoAdapter.STRING.encodeWithTag(writer, 4, value.file_type);
            ProtoAdapter.STRING.encodeWithTag(writer, 5, value.offset);
            ProtoAdapter.STRING.encodeWithTag(writer, 6, value.ip);
            ProtoAdapter.UINT64.encodeWithTag(writer, 7, value.creation_time);
            ProtoAdapter.UINT64.encodeWithTag(writer, 8, value.export_time);
            ProtoAdapter.UINT64.encodeWithTag(writer, 9, value.file_size);
            ProtoAdapter.UINT32.encodeWithTag(writer, 10, value.total_time);
            ProtoAdapter.BYTES.encodeWithTag(writer, 11, value.gps);
            ProtoAdapter.BYTES.encodeWithTag(writer, 12, value.orientation);
            // Nested messages go out as key, length and body. The body bytes come from
            // ExtraUserOptions' own encode, so its encodedSize must be exact for the length to be
            // right.
            ExtraMetadata.ExtraUserOptions.ADAPTER.encodeWithTag(writer, 13, value.user_options);
            ProtoAdapter.BYTES.encodeWithTag(writer, 14, value.gyro);
            ExtraMetadata.HDR_STATE.ADAPTER.encodeWithTag(writer, 15, value.hdr_state);
            ProtoAdapter.STRING.encodeWithTag(writer, 16, value.hdr_identifier);
            ProtoAdapter.STRING.encodeWithTag(writer, 17, value.original_offset);
            ExtraMetadata.TriggerSource.ADAPTER.encodeWithTag(writer, 18, value.trigger_source);
            ExtraMetadata.Vector2.ADAPTER.encodeWithTag(writer, 19, value.dimension);
            ProtoAdapter.INT32.encodeWithTag(writer, 20, value.frame_rate);
            ExtraMetadata.Vector2.ADAPTER.encodeWithTag(writer, 21, value.image_translate);
            ProtoAdapter.STRING.encodeWithTag(writer, 22, value.gamma_mode);
            ExtraMetadata.GyroIndex.ADAPTER.encodeWithTag(writer, 23, value.thumbnail_gyro_index);
            ProtoAdapter.INT64.encodeWithTag(writer, 24, value.first_frame_timestamp);
            ProtoAdapter.DOUBLE.encodeWithTag(writer, 25, value.rolling_shutter_time);
            FileGroupInfo.ADAPTER.encodeWithTag(writer, 26, value.file_group_info);
            WindowCropInfo.ADAPTER.encodeWithTag(writer, 27, value.window_crop_info);
            ProtoAdapter.DOUBLE.encodeWithTag(writer, 28, value.gyro_timestamp);
            ProtoAdapter.BOOL.encodeWithTag(writer, 29, value.is_has_gyro_timestamp);
            // The unknown bytes are written last; encodedSize counts them with
            // unknownFields().size(), which keeps the two in step.
            writer.writeBytes(value.unknownFields());
        }

        /**
         * Mirrors encode: each known tag goes to its builder setter, enum tags guard against
         * unmatched numbers, and all other tags are kept raw. A message with no fields decodes to
         * an instance with every field null, not to the DEFAULT_ values.
         */
        @Override
        public com.melsatra.extradata.protobuf.ExtraMetadata decode(ProtoReader reader) throws IOException {
            ExtraMetadata.Builder builder = new ExtraMetadata.Builder();
            // The token from beginMessage must come back to endMessage below; nested adapters open
            // and close their own scopes inside this one.
            long token = reader.beginMessage();
            for (
                    int tag;
                    (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.serial_number(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 2:
                        builder.camera_type(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 3:
                        builder.fw_version(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 4:
                        builder.file_type(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 5:
                        builder.offset(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 6:
                        builder.ip(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 7:
                        builder.creation_time(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 8:
                        builder.export_time(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 9:
                        builder.file_size(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 10:
                        builder.total_time(ProtoAdapter.UINT32.decode(reader));
                        break;
                    case 11:
                        builder.gps(ProtoAdapter.BYTES.decode(reader));
                        break;
                    case 12:
                        builder.orientation(ProtoAdapter.BYTES.decode(reader));
                        break;
                    case 13:
                        // A nested message is decoded through its own adapter, which reads the
                        // length prefix and stops there. If tag 13 occurs twice, the second object
                        // replaces the first rather than being merged with it.
                        builder.user_options(ExtraMetadata.ExtraUserOptions.ADAPTER.decode(reader));
                        break;
                    case 14:
                        builder.gyro(ProtoAdapter.BYTES.decode(reader));
                        break;
                    // Unmatched HDR_STATE numbers become an unknown tag-15 varint, as traced at
                    // HDR_STATE.fromValue.
                    case 15:
                        try {
                            builder.hdr_state(ExtraMetadata.HDR_STATE.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 16:
                        builder.hdr_identifier(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 17:
                        builder.original_offset(ProtoAdapter.STRING.decode(reader));
                        break;
                    // Same handling for trigger_source: an unmatched number becomes an unknown
                    // tag-18 varint and the field stays null.
                    case 18:
                        try {
                            builder.trigger_source(ExtraMetadata.TriggerSource.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 19:
                        builder.dimension(ExtraMetadata.Vector2.ADAPTER.decode(reader));
                        break;
                    case 20:
                        builder.frame_rate(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 21:
                        builder.image_translate(ExtraMetadata.Vector2.ADAPTER.decode(reader));
                        break;
                    case 22:
                        builder.gamma_mode(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 23:
                        builder.thumbnail_gyro_index(ExtraMetadata.GyroIndex.ADAPTER.decode(reader));
                        break;
                    case 24:
                        builder.first_frame_timestamp(ProtoAdapter.INT64.decode(reader));
                        break;
                    case 25:
                        builder.rolling_shutter_time(ProtoAdapter.DOUBLE.decode(reader));
                        break;
                    case 26:
                        builder.file_group_info(FileGroupInfo.ADAPTER.decode(reader));
                        break;
                    case 27:
                        builder.window_crop_info(WindowCropInfo.ADAPTER.decode(reader));
                        break;
                    case 28:
                        builder.gyro_timestamp(ProtoAdapter.DOUBLE.decode(reader));
                        break;
                    case 29:
                        builder.is_has_gyro_timestamp(ProtoAdapter.BOOL.decode(reader));
                        break;
                    // Any tag outside 1 to 29, for example 30, is read in its raw wire form and
                    // stored, so encode re-emits it after the known fields.
                    default:
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
            // Ends the message scope and builds. The unknown fields collected above become part of
            // the instance and take part in its equals and hashCode.
            reader.endMessage(token);
            return builder.build();
        }

        /**
         * Copies the message, replaces each non-null nested message with its redacted copy, and
         * drops this level's unknown fields. The null checks are needed because the nested
         * adapters' redact methods call newBuilder on their argument. Scalar and byte fields,
         * including gps and gyro, are kept unchanged.
         */
        @Override
        public com.melsatra.extradata.protobuf.ExtraMetadata redact(com.melsatra.extradata.protobuf.ExtraMetadata value) {
            ExtraMetadata.Builder builder = value.newBuilder();
            if (builder.user_options != null)
                builder.user_options = ExtraMetadata.ExtraUserOptions.ADAPTER.redact(builder.user_options);
            if (builder.dimension != null)
                builder.dimension = ExtraMetadata.Vector2.ADAPTER.redact(builder.dimension);
            if (builder.image_translate != null)
                builder.image_translate = ExtraMetadata.Vector2.ADAPTER.redact(builder.image_translate);
            if (builder.thumbnail_gyro_index != null)
                builder.thumbnail_gyro_index = ExtraMetadata.GyroIndex.ADAPTER.redact(builder.thumbnail_gyro_index);
            if (builder.file_group_info != null)
                builder.file_group_info = FileGroupInfo.ADAPTER.redact(builder.file_group_info);
            if (builder.window_crop_info != null)
                builder.window_crop_info = WindowCropInfo.ADAPTER.redact(builder.window_crop_info);
            // Every nested redact above also clears its own unknown fields, so after this line the
            // result has none at any level.
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Two-integer message used for ExtraMetadata.dimension (tag 19) and image_translate (tag 21).
     * Both coordinates are nullable, so a null x and x = 0 are different values: 0 is written to
     * the wire as an explicit field, while null writes nothing.
     */
    public static final class Vector2 extends AndroidMessage<Vector2, Vector2.Builder> {
        public static final ProtoAdapter<Vector2> ADAPTER = new ProtoAdapter_Vector2();

        /**
         * Declared after ADAPTER for the same initialization-order reason as the outer CREATOR.
         */
        public static final Parcelable.Creator<Vector2> CREATOR = AndroidMessage.newCreator(ADAPTER);

        private static final long serialVersionUID = 0L;

        /**
         * DEFAULT_Y reuses DEFAULT_X, so both are 0; as elsewhere, they are not substituted for
         * null.
         */
        public static final Integer DEFAULT_X = 0;
        public static final Integer DEFAULT_Y = DEFAULT_X;

        @WireField(
                tag = 1,
                adapter = "com.squareup.wire.ProtoAdapter#INT32"
        )
        public final Integer x;

        @WireField(
                tag = 2,
                adapter = "com.squareup.wire.ProtoAdapter#INT32"
        )
        public final Integer y;

        /**
         * Convenience constructor with no unknown fields; Builder.build() uses the three-argument
         * form.
         */
        public Vector2(Integer x, Integer y) {
            this(x, y, ByteString.EMPTY);
        }

        public Vector2(Integer x, Integer y, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.x = x;
            this.y = y;
        }

        /**
         * Equal when the unknown bytes, x and y all match, with two nulls counting as equal.
         */
        @Override
        public boolean equals(Object other) {
            if (other == this) return true;
            if (!(other instanceof Vector2)) return false;
            com.melsatra.extradata.protobuf.ExtraMetadata.Vector2 o = (com.melsatra.extradata.protobuf.ExtraMetadata.Vector2) other;
            return unknownFields().equals(o.unknownFields())
                    && Internal.equals(x, o.x)
                    && Internal.equals(y, o.y);
        }

        /**
         * With x = 1, y = 2 and u the unknown-field hash, the result is u*37 + 1, then (u*37 +
         * 1)*37 + 2, since Integer.hashCode returns the value itself. Swapping the coordinates
         * gives (u*37 + 2)*37 + 1, a different hash for a different message.
         */
        @Override
        public int hashCode() {
            int result = hashCode;
            if (result == 0) {
                result = unknownFields().hashCode();
                result = result * 37 + (x != null ? x.hashCode() : 0);
                result = result * 37 + (y != null ? y.hashCode() : 0);
                hashCode = result;
            }
            return result;
        }

        @Override
        public ExtraMetadata.Vector2.Builder newBuilder() {
            ExtraMetadata.Vector2.Builder builder = new ExtraMetadata.Vector2.Builder();
            builder.x = x;
            builder.y = y;
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        /**
         * Vector2 with x = 1 and y = 2 prints as "Vector2{x=1, y=2}"; with both null it prints
         * "Vector2{}".
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            if (x != null) builder.append(", x=").append(x);
            if (y != null) builder.append(", y=").append(y);
            return builder.replace(0, 2, "Vector2{").append('}').toString();
        }

        /**
         * Adapter for Vector2, used by this type directly and by the outer adapter for tags 19 and
         * 21.
         */
        private static final class ProtoAdapter_Vector2 extends ProtoAdapter<com.melsatra.extradata.protobuf.ExtraMetadata.Vector2> {
            public ProtoAdapter_Vector2() {
                super(FieldEncoding.LENGTH_DELIMITED, com.melsatra.extradata.protobuf.ExtraMetadata.Vector2.class);
            }

            /**
             * x = 1 and y = 2 cost 2 + 2 = 4 bytes, one key byte and one value byte each. INT32
             * sign-extends a negative coordinate to a 10-byte varint, so x = -1 alone costs 11
             * bytes.
             */
            @Override
            public int encodedSize(com.melsatra.extradata.protobuf.ExtraMetadata.Vector2 value) {
                return ProtoAdapter.INT32.encodedSizeWithTag(1, value.x)
                        + ProtoAdapter.INT32.encodedSizeWithTag(2, value.y)
                        + value.unknownFields().size();
            }

            @Override
            public void encode(ProtoWriter writer, com.melsatra.extradata.protobuf.ExtraMetadata.Vector2 value) throws IOException {
                ProtoAdapter.INT32.encodeWithTag(writer, 1, value.x);
                ProtoAdapter.INT32.encodeWithTag(writer, 2, value.y);
                writer.writeBytes(value.unknownFields());
            }

            /**
             * Reads x and y in any order. Anything else, such as a tag 3, is kept as an unknown
             * field, and a repeated tag keeps its last value.
             */
            @Override
            public com.melsatra.extradata.protobuf.ExtraMetadata.Vector2 decode(ProtoReader reader) throws IOException {
                ExtraMetadata.Vector2.Builder builder = new ExtraMetadata.Vector2.Builder();
                long token = reader.beginMessage();
                for (
                        int tag;
                        (tag = reader.nextTag()) != -1; ) {
                    switch (tag) {
                        case 1:
                            builder.x(ProtoAdapter.INT32.decode(reader));
                            break;
                        case 2:
                            builder.y(ProtoAdapter.INT32.decode(reader));
                            break;
                        default:
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                            builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
                reader.endMessage(token);
                return builder.build();
            }

            /**
             * Only the unknown fields are removed; x and y are kept.
             */
            @Override
            public com.melsatra.extradata.protobuf.ExtraMetadata.Vector2 redact(com.melsatra.extradata.protobuf.ExtraMetadata.Vector2 value) {
                ExtraMetadata.Vector2.Builder builder = value.newBuilder();
                builder.clearUnknownFields();
                return builder.build();
            }
        }

        /**
         * Mutable builder whose fields start null; build() passes them through unchanged along
         * with any collected unknown bytes.
         */
        public static final class Builder extends Message.Builder<com.melsatra.extradata.protobuf.ExtraMetadata.Vector2, ExtraMetadata.Vector2.Builder> {
            public Integer x;

            public Integer y;

            public ExtraMetadata.Vector2.Builder x(Integer x) {
                this.x = x;
                return this;
            }

            public ExtraMetadata.Vector2.Builder y(Integer y) {
                this.y = y;
                return this;
            }

            @Override
            public com.melsatra.extradata.protobuf.ExtraMetadata.Vector2 build() {
                return new com.melsatra.extradata.protobuf.ExtraMetadata.Vector2(x, y, super.buildUnknownFields());
            }
        }
    }

    /**
     * Message used for ExtraMetadata.thumbnail_gyro_index (tag 23), pairing an INT32 index with an
     * INT64 timestamp. A negative value in either field costs a 10-byte varint.
     */
    public static final class GyroIndex extends AndroidMessage<GyroIndex, GyroIndex.Builder> {
        public static final ProtoAdapter<GyroIndex> ADAPTER = new ProtoAdapter_GyroIndex();

        public static final Parcelable.Creator<GyroIndex> CREATOR = AndroidMessage.newCreator(ADAPTER);

        private static final long serialVersionUID = 0L;

        /**
         * The defaults are 0 and 0L and, as elsewhere, are not applied to missing fields.
         */
        public static final Integer DEFAULT_INDEX = 0;
        public static final Long DEFAULT_TIMESTAMP = 0L;

        @WireField(
                tag = 1,
                adapter = "com.squareup.wire.ProtoAdapter#INT32"
        )
        public final Integer index;

        @WireField(
                tag = 2,
                adapter = "com.squareup.wire.ProtoAdapter#INT64"
        )
        public final Long timestamp;

        /**
         * Convenience constructor with no unknown fields.
         */
        public GyroIndex(Integer index, Long timestamp) {
            this(index, timestamp, ByteString.EMPTY);
        }

        public GyroIndex(Integer index, Long timestamp, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.index = index;
            this.timestamp = timestamp;
        }

        /**
         * Equal when the unknown bytes, index and timestamp all match, with two nulls counting as
         * equal.
         */
        @Override
        public boolean equals(Object other) {
            if (other == this) return true;
            if (!(other instanceof GyroIndex)) return false;
            com.melsatra.extradata.protobuf.ExtraMetadata.GyroIndex o = (com.melsatra.extradata.protobuf.ExtraMetadata.GyroIndex) other;
            return unknownFields().equals(o.unknownFields())
                    && Internal.equals(index, o.index)
                    && Internal.equals(timestamp, o.timestamp);
        }

        /**
         * Cached hash seeded from the unknown fields, then index, then timestamp. Long.hashCode
         * XORs the high and low 32 bits, so a timestamp of 1000 contributes 1000.
         */
        @Override
        public int hashCode() {
            int result = hashCode;
            if (result == 0) {
                result = unknownFields().hashCode();
                result = result * 37 + (index != null ? index.hashCode() : 0);
                result = result * 37 + (timestamp != null ? timestamp.hashCode() : 0);
                hashCode = result;
            }
            return result;
        }

        @Override
        public ExtraMetadata.GyroIndex.Builder newBuilder() {
            ExtraMetadata.GyroIndex.Builder builder = new ExtraMetadata.GyroIndex.Builder();
            builder.index = index;
            builder.timestamp = timestamp;
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        /**
         * Prints only non-null fields, for example "GyroIndex{index=5, timestamp=1000}".
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            if (index != null) builder.append(", index=").append(index);
            if (timestamp != null) builder.append(", timestamp=").append(timestamp);
            return builder.replace(0, 2, "GyroIndex{").append('}').toString();
        }

        /**
         * Adapter for GyroIndex; the outer adapter calls it for tag 23.
         */
        private static final class ProtoAdapter_GyroIndex extends ProtoAdapter<com.melsatra.extradata.protobuf.ExtraMetadata.GyroIndex> {
            public ProtoAdapter_GyroIndex() {
                super(FieldEncoding.LENGTH_DELIMITED, com.melsatra.extradata.protobuf.ExtraMetadata.GyroIndex.class);
            }

            /**
             * For index 5 and timestamp 1000: tag 1 costs 1 key byte plus 1 value byte, and tag 2
             * costs 1 key byte plus 2 value bytes (1000 needs two 7-bit groups), 5 bytes in all.
             */
            @Override
            public int encodedSize(com.melsatra.extradata.protobuf.ExtraMetadata.GyroIndex value) {
                return ProtoAdapter.INT32.encodedSizeWithTag(1, value.index)
                        + ProtoAdapter.INT64.encodedSizeWithTag(2, value.timestamp)
                        + value.unknownFields().size();
            }

            @Override
            public void encode(ProtoWriter writer, com.melsatra.extradata.protobuf.ExtraMetadata.GyroIndex value) throws IOException {
                ProtoAdapter.INT32.encodeWithTag(writer, 1, value.index);
                ProtoAdapter.INT64.encodeWithTag(writer, 2, value.timestamp);
                writer.writeBytes(value.unknownFields());
            }

            /**
             * Unrecognized tags are kept as unknown fields, and a duplicate of tag 1 or 2 keeps
             * its last value.
             */
            @Override
            public com.melsatra.extradata.protobuf.ExtraMetadata.GyroIndex decode(ProtoReader reader) throws IOException {
                ExtraMetadata.GyroIndex.Builder builder = new ExtraMetadata.GyroIndex.Builder();
                long token = reader.beginMessage();
                for (
                        int tag;
                        (tag = reader.nextTag()) != -1; ) {
                    switch (tag) {
                        case 1:
                            builder.index(ProtoAdapter.INT32.decode(reader));
                            break;
                        case 2:
                            builder.timestamp(ProtoAdapter.INT64.decode(reader));
                            break;
                        default:
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                            builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
                reader.endMessage(token);
                return builder.build();
            }

            /**
             * Strips unknown fields only; index and timestamp are kept.
             */
            @Override
            public com.melsatra.extradata.protobuf.ExtraMetadata.GyroIndex redact(com.melsatra.extradata.protobuf.ExtraMetadata.GyroIndex value) {
                ExtraMetadata.GyroIndex.Builder builder = value.newBuilder();
                builder.clearUnknownFields();
                return builder.build();
            }
        }

        /**
         * Mutable builder with null-initialised fields and chaining setters.
         */
        public static final class Builder extends Message.Builder<com.melsatra.extradata.protobuf.ExtraMetadata.GyroIndex, ExtraMetadata.GyroIndex.Builder> {
            public Integer index;

            public Long timestamp;

            public ExtraMetadata.GyroIndex.Builder index(Integer index) {
                this.index = index;
                return this;
            }

            public ExtraMetadata.GyroIndex.Builder timestamp(Long timestamp) {
                this.timestamp = timestamp;
                return this;
            }

            @Override
            public com.melsatra.extradata.protobuf.ExtraMetadata.GyroIndex build() {
                return new com.melsatra.extradata.protobuf.ExtraMetadata.GyroIndex(index, timestamp, super.buildUnknownFields());
            }
        }
    }

    /**
     * Message for ExtraMetadata.file_group_info (tag 26): an enum type, an unsigned index and a
     * string. Its enum field is decoded with the same unknown-number fallback as the outer enums.
     */
    public static final class FileGroupInfo extends AndroidMessage<FileGroupInfo, FileGroupInfo.Builder> {
        public static final ProtoAdapter<FileGroupInfo> ADAPTER = new ProtoAdapter_FileGroupInfo();

        public static final Parcelable.Creator<FileGroupInfo> CREATOR = AndroidMessage.newCreator(ADAPTER);

        private static final long serialVersionUID = 0L;

        /**
         * VIDEO_NORMAL is the constant with wire number 0. Like the other defaults, these are not
         * applied on decode.
         */
        public static final ExtraMetadata.SubMediaType DEFAULT_TYPE = ExtraMetadata.SubMediaType.VIDEO_NORMAL;
        public static final Integer DEFAULT_INDEX = 0;
        public static final String DEFAULT_IDENTIFY = "";

        @WireField(
                tag = 1,
                adapter = "insta360.messages.ExtraMetadata$SubMediaType#ADAPTER"
        )
        public final ExtraMetadata.SubMediaType type;

        /**
         * UINT32 is held in an Integer, so values from 2^31 up appear negative.
         */
        @WireField(
                tag = 2,
                adapter = "com.squareup.wire.ProtoAdapter#UINT32"
        )
        public final Integer index;

        @WireField(
                tag = 3,
                adapter = "com.squareup.wire.ProtoAdapter#STRING"
        )
        public final String identify;

        public FileGroupInfo(ExtraMetadata.SubMediaType type, Integer index, String identify) {
            this(type, index, identify, ByteString.EMPTY);
        }

        public FileGroupInfo(ExtraMetadata.SubMediaType type, Integer index, String identify, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.type = type;
            this.index = index;
            this.identify = identify;
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) return true;
            if (!(other instanceof FileGroupInfo)) return false;
            com.melsatra.extradata.protobuf.ExtraMetadata.FileGroupInfo o = (com.melsatra.extradata.protobuf.ExtraMetadata.FileGroupInfo) other;
            return unknownFields().equals(o.unknownFields())
                    && Internal.equals(type, o.type)
                    && Internal.equals(index, o.index)
                    && Internal.equals(identify, o.identify);
        }

        @Override
        public int hashCode() {
            int result = hashCode;
            if (result == 0) {
                result = unknownFields().hashCode();
                result = result * 37 + (type != null ? type.hashCode() : 0);
                result = result * 37 + (index != null ? index.hashCode() : 0);
                result = result * 37 + (identify != null ? identify.hashCode() : 0);
                hashCode = result;
            }
            return result;
        }

        @Override
        public ExtraMetadata.FileGroupInfo.Builder newBuilder() {
            ExtraMetadata.FileGroupInfo.Builder builder = new ExtraMetadata.FileGroupInfo.Builder();
            builder.type = type;
            builder.index = index;
            builder.identify = identify;
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            if (type != null) builder.append(", type=").append(type);
            if (index != null) builder.append(", index=").append(index);
            if (identify != null) builder.append(", identify=").append(identify);
            return builder.replace(0, 2, "FileGroupInfo{").append('}').toString();
        }

        private static final class ProtoAdapter_FileGroupInfo extends ProtoAdapter<com.melsatra.extradata.protobuf.ExtraMetadata.FileGroupInfo> {
            public ProtoAdapter_FileGroupInfo() {
                super(FieldEncoding.LENGTH_DELIMITED, com.melsatra.extradata.protobuf.ExtraMetadata.FileGroupInfo.class);
            }

            /**
             * For type PHOTO_HDR (4), index 3 and identify "g1": 2 + 2 + 4 = 8 bytes, the string
             * costing a key byte, a length byte and two data bytes.
             */
            @Override
            public int encodedSize(com.melsatra.extradata.protobuf.ExtraMetadata.FileGroupInfo value) {
                return ExtraMetadata.SubMediaType.ADAPTER.encodedSizeWithTag(1, value.type)
                        + ProtoAdapter.UINT32.encodedSizeWithTag(2, value.index)
                        + ProtoAdapter.STRING.encodedSizeWithTag(3, value.identify)
                        + value.unknownFields().size();
            }

            @Override
            public void encode(ProtoWriter writer, com.melsatra.extradata.protobuf.ExtraMetadata.FileGroupInfo value) throws IOException {
                ExtraMetadata.SubMediaType.ADAPTER.encodeWithTag(writer, 1, value.type);
                ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.index);
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.identify);
                writer.writeBytes(value.unknownFields());
            }

            /**
             * Reads type, index and identify in any order; unknown tags are preserved.
             */
            @Override
            public com.melsatra.extradata.protobuf.ExtraMetadata.FileGroupInfo decode(ProtoReader reader) throws IOException {
                ExtraMetadata.FileGroupInfo.Builder builder = new ExtraMetadata.FileGroupInfo.Builder();
                long token = reader.beginMessage();
                for (
                        int tag;
                        (tag = reader.nextTag()) != -1; ) {
                    switch (tag) {
                        case 1:
                            // A type number outside 0 to 5 leaves type null and is kept as an
                            // unknown tag-1 varint, so re-encoding writes it back.
                            try {
                                builder.type(ExtraMetadata.SubMediaType.ADAPTER.decode(reader));
                            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                                builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                            }
                            break;
                        case 2:
                            builder.index(ProtoAdapter.UINT32.decode(reader));
                            break;
                        case 3:
                            builder.identify(ProtoAdapter.STRING.decode(reader));
                            break;
                        default:
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                            builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
                reader.endMessage(token);
                return builder.build();
            }

            /**
             * Unknown fields are removed; type, index and identify are kept.
             */
            @Override
            public com.melsatra.extradata.protobuf.ExtraMetadata.FileGroupInfo redact(com.melsatra.extradata.protobuf.ExtraMetadata.FileGroupInfo value) {
                ExtraMetadata.FileGroupInfo.Builder builder = value.newBuilder();
                builder.clearUnknownFields();
                return builder.build();
            }
        }

        /**
         * Mutable builder; fields start null and build() adds the collected unknown bytes.
         */
        public static final class Builder extends Message.Builder<com.melsatra.extradata.protobuf.ExtraMetadata.FileGroupInfo, ExtraMetadata.FileGroupInfo.Builder> {
            public ExtraMetadata.SubMediaType type;

            public Integer index;

            public String identify;

            public ExtraMetadata.FileGroupInfo.Builder type(ExtraMetadata.SubMediaType type) {
                this.type = type;
                return this;
            }

            public ExtraMetadata.FileGroupInfo.Builder index(Integer index) {
                this.index = index;
                return this;
            }

            public ExtraMetadata.FileGroupInfo.Builder identify(String identify) {
                this.identify = identify;
                return this;
            }

            @Override
            public com.melsatra.extradata.protobuf.ExtraMetadata.FileGroupInfo build() {
                return new com.melsatra.extradata.protobuf.ExtraMetadata.FileGroupInfo(type, index, identify, super.buildUnknownFields());
            }
        }
    }

    /**
     * Message for ExtraMetadata.window_crop_info (tag 27), holding four unsigned 32-bit sizes, two
     * for a source and two for a destination. No relation between the four values is checked
     * anywhere here.
     */
    public static final class WindowCropInfo extends AndroidMessage<WindowCropInfo, WindowCropInfo.Builder> {
        public static final ProtoAdapter<WindowCropInfo> ADAPTER = new ProtoAdapter_WindowCropInfo();

        public static final Parcelable.Creator<WindowCropInfo> CREATOR = AndroidMessage.newCreator(ADAPTER);

        private static final long serialVersionUID = 0L;

        /**
         * All four defaults chain back to DEFAULT_SRC_WIDTH and are 0.
         */
        public static final Integer DEFAULT_SRC_WIDTH = 0;
        public static final Integer DEFAULT_SRC_HEIGHT = DEFAULT_SRC_WIDTH;
        public static final Integer DEFAULT_DST_WIDTH = DEFAULT_SRC_HEIGHT;
        public static final Integer DEFAULT_DST_HEIGHT = DEFAULT_DST_WIDTH;

        /**
         * UINT32 values are held in Integer fields, so 2^31 and above read back negative.
         */
        @WireField(
                tag = 1,
                adapter = "com.squareup.wire.ProtoAdapter#UINT32"
        )
        public final Integer src_width;

        @WireField(
                tag = 2,
                adapter = "com.squareup.wire.ProtoAdapter#UINT32"
        )
        public final Integer src_height;

        @WireField(
                tag = 3,
                adapter = "com.squareup.wire.ProtoAdapter#UINT32"
        )
        public final Integer dst_width;

        @WireField(
                tag = 4,
                adapter = "com.squareup.wire.ProtoAdapter#UINT32"
        )
        public final Integer dst_height;

        public WindowCropInfo(Integer src_width, Integer src_height, Integer dst_width, Integer dst_height) {
            this(src_width, src_height, dst_width, dst_height, ByteString.EMPTY);
        }

        public WindowCropInfo(Integer src_width, Integer src_height, Integer dst_width, Integer dst_height, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.src_width = src_width;
            this.src_height = src_height;
            this.dst_width = dst_width;
            this.dst_height = dst_height;
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) return true;
            if (!(other instanceof WindowCropInfo)) return false;
            com.melsatra.extradata.protobuf.ExtraMetadata.WindowCropInfo o = (com.melsatra.extradata.protobuf.ExtraMetadata.WindowCropInfo) other;
            return unknownFields().equals(o.unknownFields())
                    && Internal.equals(src_width, o.src_width)
                    && Internal.equals(src_height, o.src_height)
                    && Internal.equals(dst_width, o.dst_width)
                    && Internal.equals(dst_height, o.dst_height);
        }

        @Override
        public int hashCode() {
            int result = hashCode;
            if (result == 0) {
                result = unknownFields().hashCode();
                result = result * 37 + (src_width != null ? src_width.hashCode() : 0);
                result = result * 37 + (src_height != null ? src_height.hashCode() : 0);
                result = result * 37 + (dst_width != null ? dst_width.hashCode() : 0);
                result = result * 37 + (dst_height != null ? dst_height.hashCode() : 0);
                hashCode = result;
            }
            return result;
        }

        @Override
        public ExtraMetadata.WindowCropInfo.Builder newBuilder() {
            ExtraMetadata.WindowCropInfo.Builder builder = new ExtraMetadata.WindowCropInfo.Builder();
            builder.src_width = src_width;
            builder.src_height = src_height;
            builder.dst_width = dst_width;
            builder.dst_height = dst_height;
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            if (src_width != null) builder.append(", src_width=").append(src_width);
            if (src_height != null) builder.append(", src_height=").append(src_height);
            if (dst_width != null) builder.append(", dst_width=").append(dst_width);
            if (dst_height != null) builder.append(", dst_height=").append(dst_height);
            return builder.replace(0, 2, "WindowCropInfo{").append('}').toString();
        }

        private static final class ProtoAdapter_WindowCropInfo extends ProtoAdapter<com.melsatra.extradata.protobuf.ExtraMetadata.WindowCropInfo> {
            public ProtoAdapter_WindowCropInfo() {
                super(FieldEncoding.LENGTH_DELIMITED, com.melsatra.extradata.protobuf.ExtraMetadata.WindowCropInfo.class);
            }

            /**
             * For a source and a destination of 1920 x 1080, each value needs a two-byte varint
             * (both lie between 128 and 16383) plus a one-byte key. That is 3 bytes per field and
             * 12 in all.
             */
            @Override
            public int encodedSize(com.melsatra.extradata.protobuf.ExtraMetadata.WindowCropInfo value) {
                return ProtoAdapter.UINT32.encodedSizeWithTag(1, value.src_width)
                        + ProtoAdapter.UINT32.encodedSizeWithTag(2, value.src_height)
                        + ProtoAdapter.UINT32.encodedSizeWithTag(3, value.dst_width)
                        + ProtoAdapter.UINT32.encodedSizeWithTag(4, value.dst_height)
                        + value.unknownFields().size();
            }

            @Override
            public void encode(ProtoWriter writer, com.melsatra.extradata.protobuf.ExtraMetadata.WindowCropInfo value) throws IOException {
                ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.src_width);
                ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.src_height);
                ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.dst_width);
                ProtoAdapter.UINT32.encodeWithTag(writer, 4, value.dst_height);
                writer.writeBytes(value.unknownFields());
            }

            /**
             * Reads the four sizes in any order; other tags are kept as unknown fields.
             */
            @Override
            public com.melsatra.extradata.protobuf.ExtraMetadata.WindowCropInfo decode(ProtoReader reader) throws IOException {
                ExtraMetadata.WindowCropInfo.Builder builder = new ExtraMetadata.WindowCropInfo.Builder();
                long token = reader.beginMessage();
                for (
                        int tag;
                        (tag = reader.nextTag()) != -1; ) {
                    switch (tag) {
                        case 1:
                            builder.src_width(ProtoAdapter.UINT32.decode(reader));
                            break;
                        case 2:
                            builder.src_height(ProtoAdapter.UINT32.decode(reader));
                            break;
                        case 3:
                            builder.dst_width(ProtoAdapter.UINT32.decode(reader));
                            break;
                        case 4:
                            builder.dst_height(ProtoAdapter.UINT32.decode(reader));
                            break;
                        default:
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                            builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
                reader.endMessage(token);
                return builder.build();
            }

            /**
             * Strips unknown fields only; the four sizes are kept.
             */
            @Override
            public com.melsatra.extradata.protobuf.ExtraMetadata.WindowCropInfo redact(com.melsatra.extradata.protobuf.ExtraMetadata.WindowCropInfo value) {
                ExtraMetadata.WindowCropInfo.Builder builder = value.newBuilder();
                builder.clearUnknownFields();
                return builder.build();
            }
        }

        /**
         * Mutable builder with null-initialised fields and chaining setters.
         */
        public static final class Builder extends Message.Builder<com.melsatra.extradata.protobuf.ExtraMetadata.WindowCropInfo, ExtraMetadata.WindowCropInfo.Builder> {
            public Integer src_width;

            public Integer src_height;

            public Integer dst_width;

            public Integer dst_height;

            public ExtraMetadata.WindowCropInfo.Builder src_width(Integer src_width) {
                this.src_width = src_width;
                return this;
            }

            public ExtraMetadata.WindowCropInfo.Builder src_height(Integer src_height) {
                this.src_height = src_height;
                return this;
            }

            public ExtraMetadata.WindowCropInfo.Builder dst_width(Integer dst_width) {
                this.dst_width = dst_width;
                return this;
            }

            public ExtraMetadata.WindowCropInfo.Builder dst_height(Integer dst_height) {
                this.dst_height = dst_height;
                return this;
            }

            @Override
            public com.melsatra.extradata.protobuf.ExtraMetadata.WindowCropInfo build() {
                return new com.melsatra.extradata.protobuf.ExtraMetadata.WindowCropInfo(src_width, src_height, dst_width, dst_height, super.buildUnknownFields());
            }
        }
    }

    /**
     * Mutable builder for ExtraMetadata, filled by newBuilder(), by the decoder through the fluent
     * setters, or by callers. Every field starts null and build() performs no validation, so any
     * subset of fields may be set.
     */
    public static final class Builder extends Message.Builder<com.melsatra.extradata.protobuf.ExtraMetadata, ExtraMetadata.Builder> {
        /**
         * The fields are public so that newBuilder() and redact() can assign them directly;
         * assigning a field and calling its setter have the same effect.
         */
        public String serial_number;

        public String camera_type;

        public String fw_version;

        public String file_type;

        public String offset;

        public String ip;

        public Long creation_time;

        public Long export_time;

        public Long file_size;

        public Integer total_time;

        public ByteString gps;

        public ByteString orientation;

        public ExtraMetadata.ExtraUserOptions user_options;

        public ByteString gyro;

        public ExtraMetadata.HDR_STATE hdr_state;

        public String hdr_identifier;

        public String original_offset;

        public ExtraMetadata.TriggerSource trigger_source;

        public ExtraMetadata.Vector2 dimension;

        public Integer frame_rate;

        public ExtraMetadata.Vector2 image_translate;

        public String gamma_mode;

        public ExtraMetadata.GyroIndex thumbnail_gyro_index;

        public Long first_frame_timestamp;

        public Double rolling_shutter_time;

        public FileGroupInfo file_group_info;

        public WindowCropInfo window_crop_info;

        public Double gyro_timestamp;

        public Boolean is_has_gyro_timestamp;

        /**
         * Each setter stores its argument and returns this for chaining. None of them validate,
         * and passing null clears the field.
         */
        public ExtraMetadata.Builder serial_number(String serial_number) {
            this.serial_number = serial_number;
            return this;
        }

        public ExtraMetadata.Builder camera_type(String camera_type) {
            this.camera_type = camera_type;
            return this;
        }

        public ExtraMetadata.Builder fw_version(String fw_version) {
            this.fw_version = fw_version;
            return this;
        }

        public ExtraMetadata.Builder file_type(String file_type) {
            this.file_type = file_type;
            return this;
        }

        public ExtraMetadata.Builder offset(String offset) {
            this.offset = offset;
            return this;
        }

        public ExtraMetadata.Builder ip(String ip) {
            this.ip = ip;
            return this;
        }

        public ExtraMetadata.Builder creation_time(Long creation_time) {
            this.creation_time = creation_time;
            return this;
        }

        public ExtraMetadata.Builder export_time(Long export_time) {
            this.export_time = export_time;
            return this;
        }

        public ExtraMetadata.Builder file_size(Long file_size) {
            this.file_size = file_size;
            return this;
        }

        public ExtraMetadata.Builder total_time(Integer total_time) {
            this.total_time = total_time;
            return this;
        }

        public ExtraMetadata.Builder gps(ByteString gps) {
            this.gps = gps;
            return this;
        }

        public ExtraMetadata.Builder orientation(ByteString orientation) {
            this.orientation = orientation;
            return this;
        }

        /**
         * Stores the nested message by reference; redact() later swaps in a redacted copy when it
         * is non-null.
         */
        public ExtraMetadata.Builder user_options(ExtraMetadata.ExtraUserOptions user_options) {
            this.user_options = user_options;
            return this;
        }

        public ExtraMetadata.Builder gyro(ByteString gyro) {
            this.gyro = gyro;
            return this;
        }

        public ExtraMetadata.Builder hdr_state(ExtraMetadata.HDR_STATE hdr_state) {
            this.hdr_state = hdr_state;
            return this;
        }

        public ExtraMetadata.Builder hdr_identifier(String hdr_identifier) {
            this.hdr_identifier = hdr_identifier;
            return this;
        }

        public ExtraMetadata.Builder original_offset(String original_offset) {
            this.original_offset = original_offset;
            return this;
        }

        public ExtraMetadata.Builder trigger_source(ExtraMetadata.TriggerSource trigger_source) {
            this.trigger_source = trigger_source;
            return this;
        }

        public ExtraMetadata.Builder dimension(ExtraMetadata.Vector2 dimension) {
            this.dimension = dimension;
            return this;
        }

        public ExtraMetadata.Builder frame_rate(Integer frame_rate) {
            this.frame_rate = frame_rate;
            return this;
        }

        public ExtraMetadata.Builder image_translate(ExtraMetadata.Vector2 image_translate) {
            this.image_translate = image_translate;
            return this;
        }

        public ExtraMetadata.Builder gamma_mode(String gamma_mode) {
            this.gamma_mode = gamma_mode;
            return this;
        }

        public ExtraMetadata.Builder thumbnail_gyro_index(ExtraMetadata.GyroIndex thumbnail_gyro_index) {
            this.thumbnail_gyro_index = thumbnail_gyro_index;
            return this;
        }

        public ExtraMetadata.Builder first_frame_timestamp(Long first_frame_timestamp) {
            this.first_frame_timestamp = first_frame_timestamp;
            return this;
        }

        public ExtraMetadata.Builder rolling_shutter_time(Double rolling_shutter_time) {
            this.rolling_shutter_time = rolling_shutter_time;
            return this;
        }

        public ExtraMetadata.Builder file_group_info(FileGroupInfo file_group_info) {
            this.file_group_info = file_group_info;
            return this;
        }

        public ExtraMetadata.Builder window_crop_info(WindowCropInfo window_crop_info) {
            this.window_crop_info = window_crop_info;
            return this;
        }

        public ExtraMetadata.Builder gyro_timestamp(Double gyro_timestamp) {
            this.gyro_timestamp = gyro_timestamp;
            return this;
        }

        public ExtraMetadata.Builder is_has_gyro_timestamp(Boolean is_has_gyro_timestamp) {
            this.is_has_gyro_timestamp = is_has_gyro_timestamp;
            return this;
        }

        /**
         * Assembles the message from the current field values plus buildUnknownFields(), which
         * returns the unknown-field bytes gathered through addUnknownFields or addUnknownField.
         */
        @Override
        public com.melsatra.extradata.protobuf.ExtraMetadata build() {
            return new com.melsatra.extradata.protobuf.ExtraMetadata(serial_number, camera_type, fw_version, file_type, offset, ip, creation_time, export_time, file_size, total_time, gps, orientation, user_options, gyro, hdr_state, hdr_identifier, original_offset, trigger_source, dimension, frame_rate, image_translate, gamma_mode, thumbnail_gyro_index, first_frame_timestamp, rolling_shutter_time, file_group_info, window_crop_info, gyro_timestamp, is_has_gyro_timestamp, super.buildUnknownFields());
        }
    }
}
