/*
 * Holds a work's extra data as one map from string keys to boxed values, with generic put and get
 * methods for strings, ints, longs and booleans, and named accessors that each wrap one fixed key.
 * A named getter and its setter meet only through their key string, so both must spell it the same
 * way. The primitive getters unbox by cast, so a key has to be read back with the type it was
 * stored as. Objects such as Gps, Euler, arrays and ByteStrings are stored and returned as the
 * same reference.
 */
package com.melsatra.extradata;

import com.melsatra.extradata.protobuf.ExtraMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okio.ByteString;

/**
 * The values of a work's extra data, kept by key. ARObject fills it from the file's trailer and
 * writes it back with commit. Each typed getter gives 0, false or null for a value never set.
 */
public class ExtraDataStore
{
    /**
     * Putting a key a second time keeps only the last value; after remove, the getters fall back
     * to their empty result.
     */
    private final HashMap<String, Object> values = new HashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return (String) values.get(key);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * The default covers only a missing key: a key that holds a Long or any other non-Integer
     * throws ClassCastException, for example putLong("x", 5L) followed by getInt("x").
     */
    public int getInt(String key, int defaultValue) {
        Object value = values.get(key);
        return value == null ? defaultValue : (Integer) value;
    }

    /**
     * Needs a Long under the key; a value stored with putInt is an Integer and fails the cast
     * rather than widening.
     */
    public long getLong(String key) {
        Object value = values.get(key);
        return value == null ? 0 : (Long) value;
    }

    /**
     * A missing key reads as false; a stored Boolean is unboxed as it is.
     */
    public boolean getBoolean(String key) {
        Object value = values.get(key);
        return value != null && (Boolean) value;
    }

    /**
     * True even for a key stored with a null value, while the getters still give their empty
     * results for it.
     */
    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public void remove(String key) {
        values.remove(key);
    }

    /**
     * Doubles have no public put; the named double setters go through set, where autoboxing stores
     * the Double this cast expects.
     */
    private double getDouble(String key) {
        Object value = values.get(key);
        return value == null ? 0 : (Double) value;
    }

    private void set(String key, Object value) {
        values.put(key, value);
    }

    /**
     * The cast is unchecked and erased, so a value of the wrong type passes here and throws
     * ClassCastException where the caller assigns the result.
     */
    private <T> T get(String key) {
        return (T) values.get(key);
    }

    /**
     * Stored with putLong, so a value put under this key with putInt fails getLong's cast.
     */
    public long getFileLastModifiedTime() {
        return getLong("file_last_modified_time");
    }

    public void setFileLastModifiedTime(long time) {
        putLong("file_last_modified_time", time);
    }

    /**
     * There is no named setter for this key, so it is filled only through putInt with
     * "extra_data_version".
     */
    public int getExtraDataVersion() {
        return getInt("extra_data_version");
    }

    public int getVersion() {
        return getInt("version");
    }

    public void setVersion(int version) {
        putInt("version", version);
    }

    public String getFileType() {
        return getString("file_type");
    }

    public void setFileType(String fileType) {
        putString("file_type", fileType);
    }

    /**
     * Null when never set; the stored Orientation is returned, not a copy.
     */
    public Orientation getOrientation() {
        return get("orientation");
    }

    public void setOrientation(Orientation orientation) {
        set("orientation", orientation);
    }

    public String getSerialNumber() {
        return getString("serial_number");
    }

    public void setSerialNumber(String serialNumber) {
        putString("serial_number", serialNumber);
    }

    public long getCreationTime() {
        return getLong("creation_time");
    }

    public void setCreationTime(long creationTime) {
        putLong("creation_time", creationTime);
    }

    public long getExportTime() {
        return getLong("export_time");
    }

    public void setExportTime(long exportTime) {
        putLong("export_time", exportTime);
    }

    public String getIp() {
        return getString("ip");
    }

    public void setIp(String ip) {
        putString("ip", ip);
    }

    public String getCameraType() {
        return getString("camera_type");
    }

    public void setCameraType(String cameraType) {
        putString("camera_type", cameraType);
    }

    public String getFWVersion() {
        return getString("fw_version");
    }

    public void setFWVersion(String fwVersion) {
        putString("fw_version", fwVersion);
    }

    public String getMediaOffset() {
        return getString("offset");
    }

    public void setMediaOffset(String offset) {
        putString("offset", offset);
    }

    /**
     * A separate key from the "offset" of getMediaOffset: setting one leaves the other unchanged.
     */
    public String getOriginalOffset() {
        return getString("original_offset");
    }

    public void setOriginalOffset(String originalOffset) {
        putString("original_offset", originalOffset);
    }

    public Gps getGps() {
        return get("gps");
    }

    public void setGps(Gps gps) {
        set("gps", gps);
    }

    public Gyro getGyro() {
        return get("gyro");
    }

    public void setGyro(Gyro gyro) {
        set("gyro", gyro);
    }

    public Euler getEuler() {
        return get("euler");
    }

    public void setEuler(Euler euler) {
        set("euler", euler);
    }

    public String getFilter() {
        return getString("filter");
    }

    public void setFilter(String filter) {
        putString("filter", filter);
    }

    public String getBeFilter() {
        return getString("befilter");
    }

    public void setBeFilter(String beFilter) {
        putString("befilter", beFilter);
    }

    public boolean isRmPurple() {
        return getBoolean("rm_purple");
    }

    public void setRmPurple(boolean rmPurple) {
        putBoolean("rm_purple", rmPurple);
    }

    public boolean isGyroEnabled() {
        return getBoolean("gyro_enabled");
    }

    public void setGyroEnabled(boolean gyroEnabled) {
        putBoolean("gyro_enabled", gyroEnabled);
    }

    /**
     * The key is "euler_enable", not "euler_enabled"; a putBoolean must use this exact spelling
     * for isEulerEnabled to see it.
     */
    public boolean isEulerEnabled() {
        return getBoolean("euler_enable");
    }

    public void setEulerEnabled(boolean eulerEnabled) {
        putBoolean("euler_enable", eulerEnabled);
    }

    /**
     * Any int is kept as given; 0 stands both for an unset mode and for a stored 0.
     */
    public int getGyroCalibrateMode() {
        return getInt("gyro_calibrate_mode");
    }

    public void setGyroCalibrateMode(int mode) {
        putInt("gyro_calibrate_mode", mode);
    }

    public int getLogoType() {
        return getInt("logo_type");
    }

    public void setLogoType(int logoType) {
        putInt("logo_type", logoType);
    }

    public String getAdjustFilters() {
        return getString("adjust_filters");
    }

    public void setAdjustFilters(String adjustFilters) {
        putString("adjust_filters", adjustFilters);
    }

    public String getLutFilter() {
        return getString("lut_filter");
    }

    public void setLutFilter(String lutFilter) {
        putString("lut_filter", lutFilter);
    }

    /**
     * Empty, never null, when none were set (the message's list is never null either).
     */
    public ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> getOffsetConvertStates() {
        // The stored list itself is returned, so adding to it changes the store; the empty list
        // made for a missing key is not stored.
        ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> states = get("offset_convert_states");
        return states == null ? new ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState>() : states;
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach the store; a null
     * list throws NullPointerException.
     */
    public void setOffsetConvertStates(List<ExtraMetadata.ExtraUserOptions.OffsetConvertState> states) {
        set("offset_convert_states", new ArrayList<>(states));
    }

    /**
     * Null when no dimension was set; otherwise {x, y}.
     */
    public int[] getDimension() {
        // The stored array is returned, so writing into it changes the store.
        return get("dimension");
    }

    /**
     * Replaces the whole pair: setDimension(3040, 1504) stores {3040, 1504}, and
     * MediaTypeChecker.needsDefaultCropConversion compares its second value with 1504.
     */
    public void setDimension(int x, int y) {
        set("dimension", new int[]{x, y});
    }

    /**
     * Null when never set; otherwise {x, y} as given to setImageTranslate.
     */
    public int[] getImageTranslate() {
        return get("image_translate");
    }

    public void setImageTranslate(int x, int y) {
        set("image_translate", new int[]{x, y});
    }

    public long getFileSize() {
        return getLong("file_size");
    }

    public void setFileSize(long fileSize) {
        putLong("file_size", fileSize);
    }

    public long getFirstFrameTimestamp() {
        return getLong("first_frame_timestamp");
    }

    public void setFirstFrameTimestamp(long firstFrameTimestamp) {
        putLong("first_frame_timestamp", firstFrameTimestamp);
    }

    public int getFrameRate() {
        return getInt("frame_rate");
    }

    public void setFrameRate(int frameRate) {
        putInt("frame_rate", frameRate);
    }

    public String getGammaMode() {
        return getString("gamma_mode");
    }

    public void setGammaMode(String gammaMode) {
        putString("gamma_mode", gammaMode);
    }

    public String getHDRIdentifier() {
        return getString("hdr_identifier");
    }

    public void setHDRIdentifier(String hdrIdentifier) {
        putString("hdr_identifier", hdrIdentifier);
    }

    public int getHDRState() {
        return getInt("hdr_state");
    }

    public void setHDRState(int hdrState) {
        putInt("hdr_state", hdrState);
    }

    public int getTotalTime() {
        return getInt("total_time");
    }

    public void setTotalTime(int totalTime) {
        putInt("total_time", totalTime);
    }

    public int getTriggerSource() {
        return getInt("trigger_source");
    }

    public void setTriggerSource(int triggerSource) {
        putInt("trigger_source", triggerSource);
    }

    public int getThumbGyroIndex() {
        return getInt("thumbnail_gyro_index");
    }

    public void setThumbGyroIndex(int index) {
        putInt("thumbnail_gyro_index", index);
    }

    public long getThumbGyroTimestamp() {
        return getLong("thumbnail_gyro_timestamp");
    }

    public void setThumbGyroTimestamp(long timestamp) {
        putLong("thumbnail_gyro_timestamp", timestamp);
    }

    /**
     * Reads the key that setRollShutterTime writes; gives 0 when it was never set.
     */
    public double getRollingShutterTime() {
        return getDouble("rolling_shutter_time");
    }

    public void setRollShutterTime(double rollingShutterTime) {
        set("rolling_shutter_time", rollingShutterTime);
    }

    public int getSubMediaType() {
        return getInt("sub_media_type");
    }

    public void setSubMediaType(int subMediaType) {
        putInt("sub_media_type", subMediaType);
    }

    public int getFileGroupIndex() {
        return getInt("file_group_index");
    }

    public void setFileGroupIndex(int index) {
        putInt("file_group_index", index);
    }

    public String getFileGroupIdentify() {
        return getString("file_group_identify");
    }

    public void setFileGroupIdentify(String identify) {
        putString("file_group_identify", identify);
    }

    /**
     * Null when never set; the protobuf message is stored and returned as given.
     */
    public ExtraMetadata.WindowCropInfo getWindowCropInfo() {
        return get("window_crop_info");
    }

    public void setWindowCropInfo(ExtraMetadata.WindowCropInfo windowCropInfo) {
        set("window_crop_info", windowCropInfo);
    }

    /**
     * Gives 0 both when unset and when 0 was stored; containsKey("gyro_timestamp") or the
     * is_has_gyro_timestamp flag tells these apart.
     */
    public double getGyroTimestamp() {
        return getDouble("gyro_timestamp");
    }

    public void setGyroTimestamp(double gyroTimestamp) {
        set("gyro_timestamp", gyroTimestamp);
    }

    public boolean getIsHasGyroTimestamp() {
        return getBoolean("is_has_gyro_timestamp");
    }

    public void setIsHasGyroTimestamp(boolean isHasGyroTimestamp) {
        putBoolean("is_has_gyro_timestamp", isHasGyroTimestamp);
    }

    public long getVideoGyroTimeOffset() {
        return getLong("video_gyro_time_offset");
    }

    public void setVideoGyroTimeOffset(long timeOffset) {
        putLong("video_gyro_time_offset", timeOffset);
    }

    public boolean isVideoGyroApply() {
        return getBoolean("video_gyro_apply");
    }

    public void setVideoGyroApply(boolean apply) {
        putBoolean("video_gyro_apply", apply);
    }

    public int getVideoGyroCount() {
        return getInt("video_gyro_count");
    }

    public void setVideoGyroCount(int count) {
        putInt("video_gyro_count", count);
    }

    public int getVideoGyroDataType() {
        return getInt("video_gyro_data_type");
    }

    public void setVideoGyroDataType(int type) {
        putInt("video_gyro_data_type", type);
    }

    /**
     * Held and returned as the same okio ByteString, which cannot be changed once made, so sharing
     * it needs no copy.
     */
    public ByteString getVideoGyroData() {
        return get("video_gyro_data");
    }

    public void setVideoGyroData(ByteString data) {
        set("video_gyro_data", data);
    }

    /**
     * The key is "video_thumbnail_data", kept apart from the "ext_thumbnail_data" that
     * getExtThumbnailData reads.
     */
    public ByteString getThumbnailData() {
        return get("video_thumbnail_data");
    }

    public void setThumbnailData(ByteString data) {
        set("video_thumbnail_data", data);
    }

    public ByteString getExtThumbnailData() {
        return get("ext_thumbnail_data");
    }

    public void setExtThumbnailData(ByteString data) {
        set("ext_thumbnail_data", data);
    }

    /**
     * Null when never set, as for each ByteString getter here.
     */
    public ByteString getExposureTimeData() {
        return get("exposure_time_data");
    }

    public void setExposureTimeData(ByteString data) {
        set("exposure_time_data", data);
    }
}
