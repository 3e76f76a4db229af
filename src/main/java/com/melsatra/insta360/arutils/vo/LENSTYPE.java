package com.melsatra.insta360.arutils.vo;

/**
 * The camera lens an offset was made for. The type is the lens version an offset carries
 * (IFishEyeLens.getLenVersion) and the number the stitcher tool is given.
 */
public enum LENSTYPE {
    ONE(1),
    ONE_WATERPROOF(2),
    ONEX(3),
    ONEXWATERPROOF(4),
    ONEXDIVING_AIR(5),
    ONEXDIVING_WATER(6);

    private final int type;

    LENSTYPE(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
