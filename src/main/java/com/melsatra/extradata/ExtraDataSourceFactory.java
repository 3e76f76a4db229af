package com.melsatra.extradata;

import android.content.Context;

/**
 * Makes the ExtraDataFile for a url of the given kind. Nothing is opened until open is called.
 */
public class ExtraDataSourceFactory {

    public enum COM_MELSATRA_EXTRADATA_SOURCE_TYPE {
        FILE(0),
        URL(1),
        ASSERT(2),
        URI(3);

        private final int value;

        COM_MELSATRA_EXTRADATA_SOURCE_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Null for a number with no constant.
         */
        public static COM_MELSATRA_EXTRADATA_SOURCE_TYPE fromValue(int value) {
            for (COM_MELSATRA_EXTRADATA_SOURCE_TYPE type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public static ExtraDataFile create(Context context, String url, COM_MELSATRA_EXTRADATA_SOURCE_TYPE type) {
        return new ExtraDataFile(context, url, type);
    }
}
