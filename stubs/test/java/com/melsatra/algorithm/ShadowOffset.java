package com.melsatra.algorithm;

import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;

import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in (robolectric.properties) for the maker's native offset library behind Offset, which
 * cannot be had here; the offset is read as FishEyeMode reads it (lens count, then each lens's
 * radius, x, y, yaw, pitch, roll, then width and height).
 * - convertOffset makes the one conversion the camera preview asks for, ONEX_3040_2880 (80 rows
 *   cut from the top and the bottom): each lens's y moves up 80 and the height loses 160. Other
 *   conversions, or no offset, give null (no result).
 * - getOffsetLenParam: each lens is measured on a picture of resolutionInput (width, height); its
 *   parameters are for a picture of resolutionOutput: the centre (cx, cy) and the focal lengths
 *   (fx, fy) of an equidistant fisheye, whose radius spans half its field of view, scaled by
 *   output / input on each axis. An equidistant lens has no distortion terms: k1, k2 and k3 stay 0.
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

    @Implementation
    protected static Offset.OffsetLenParam[] nativeGetOffsetLenParam(String authFile,
            int[] resolutionInput, int[] resolutionOutput) {
        FishEyeMode mode = FishEyeMode.parseOffset(authFile);
        double scaleX = (double) resolutionOutput[0] / resolutionInput[0];
        double scaleY = (double) resolutionOutput[1] / resolutionInput[1];
        Offset.OffsetLenParam[] params = new Offset.OffsetLenParam[mode.getLensCount()];
        for (int i = 0; i < params.length; i++) {
            IFishEyeLens lens = mode.getLens(i);
            double focal = lens.getCenterR() / Math.toRadians(lens.getFieldOfView() / 2);
            params[i] = new Offset.OffsetLenParam();
            params[i].cx = lens.getCenterX() * scaleX;
            params[i].cy = lens.getCenterY() * scaleY;
            params[i].fx = focal * scaleX;
            params[i].fy = focal * scaleY;
        }
        return params;
    }
}
