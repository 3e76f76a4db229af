package com.melsatra.arcompose;

/**
 * How frames reach the output: drawn through GL keeping the source projection, stitched from dual
 * fisheye to planar, or decoded straight onto the output surface. value() is the code handed to
 * native code.
 */
public enum RenderWay {
    PlanarKeep(0),
    DualFishEyeStitchingPlanar(1),
    DirectDecoding(2);

    private final int mValue;

    RenderWay(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }
}
