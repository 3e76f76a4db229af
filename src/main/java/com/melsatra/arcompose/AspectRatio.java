package com.melsatra.arcompose;

/**
 * An output aspect ratio: either the source's own ratio or a custom num:den.
 */
public class AspectRatio {

    public static class RatioValue {
        public final int num;
        public final int den;

        public RatioValue(int num, int den) {
            this.num = num;
            this.den = den;
        }
    }

    private final RatioValue mCustomRatioValue;

    /**
     * Keeps the source's ratio.
     */
    public AspectRatio() {
        mCustomRatioValue = null;
    }

    public AspectRatio(int num, int den) {
        mCustomRatioValue = new RatioValue(num, den);
    }

    public boolean isCustomRatioType() {
        return mCustomRatioValue != null;
    }

    public RatioValue getCustomRatioValue() {
        return mCustomRatioValue;
    }
}
