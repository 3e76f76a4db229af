package com.melsatra.algorithm;

import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in (robolectric.properties) for the maker's native offset conversion behind
 * Offset.convertOffset, which cannot be had here. It makes the one conversion the camera preview
 * asks for, ONEX_3040_2880 (80 rows cut from the top and the bottom): in the offset (lens count,
 * then each lens's radius, x, y, yaw, pitch, roll, then width and height), each lens's y moves up 80
 * and the height loses 160. Other conversions, or no offset, give null (no result).
 */
@Implements(Offset.class)
public class ShadowOffset {

    @Implementation
    protected static String nativeConvertOffset(int type, String inJSON) {
        if (type != Offset.ConverType.ONEX_3040_2880 || inJSON == null) {
            return null;
        }
        String[] fields = inJSON.split("_");
        int count = Integer.parseInt(fields[0]);
        for (int lens = 0; lens < count; lens++) {
            fields[3 + 6 * lens] = String.format(Locale.US, "%.2f", Double.parseDouble(fields[3 + 6 * lens]) - 80);
        }
        fields[2 + 6 * count] = String.valueOf(Integer.parseInt(fields[2 + 6 * count]) - 160);
        return String.join("_", fields);
    }
}
