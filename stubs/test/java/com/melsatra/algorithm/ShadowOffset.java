package com.melsatra.algorithm;

import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in (robolectric.properties) for the maker's native lens parameters behind
 * Offset.getOffsetLenParam, which cannot be had here. Each lens of the offset (as FishEyeMode reads
 * it) is measured on a picture of resolutionInput (width, height); its parameters are for a picture
 * of resolutionOutput: the centre (cx, cy) and the focal lengths (fx, fy) of an equidistant fisheye,
 * whose radius spans half its field of view, scaled by output / input on each axis. An equidistant
 * lens has no distortion terms: k1, k2 and k3 stay 0.
 */
@Implements(Offset.class)
public class ShadowOffset {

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
