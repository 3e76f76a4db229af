// Stand-in for the camera's driver (a device): called members only.
package com.melsatra.onecamera;

import java.util.HashMap;
import java.util.Map;

/**
 * Camera options, kept by name: a request carries only the ones set on it, a read gives back
 * what the camera holds. An option never set reads as 0 (numbers) or null (text).
 */
public class Options {

    final Map<String, Object> mValues = new HashMap<>();

    private long number(String key) {
        Object value = mValues.get(key);
        return value == null ? 0 : ((Number) value).longValue();
    }

    public int getBatteryStatusBatteryLevel() {
        return (int) number("BATTERY_LEVEL");
    }

    public int getStorageCardState() {
        return (int) number("STORAGE_CARD_STATE");
    }

    public long getStorageTotalSpace() {
        return number("STORAGE_TOTAL_SPACE");
    }

    public long getStorageFreeSpace() {
        return number("STORAGE_FREE_SPACE");
    }

    public long getRemainPictures() {
        return number("REMAIN_PICTURES");
    }

    public long getRemainCaptureTime() {
        return number("REMAIN_CAPTURE_TIME");
    }

    public String getFWVersion() {
        return (String) mValues.get("FW_VERSION");
    }

    public String getMediaOffset() {
        return (String) mValues.get("MEDIA_OFFSET");
    }

    public void setMediaOffset(String mediaOffset) {
        mValues.put("MEDIA_OFFSET", mediaOffset);
    }

    public String getOriginOffset() {
        return (String) mValues.get("ORIGIN_OFFSET");
    }

    public void setOriginOffset(String originOffset) {
        mValues.put("ORIGIN_OFFSET", originOffset);
    }

    public void setAdoptionSystem(int value) {
        mValues.put("ADOPTION_SYSTEM", value);
    }

    public void setLocalTime(long seconds) {
        mValues.put("LOCAL_TIME", seconds);
    }

    public void setTimezoneSecodeFromGMT(int seconds) {
        mValues.put("TIMEZONE_SECONDS_FROM_GMT", seconds);
    }
}
