package com.melsatra.insta360.arutils.utils;

/**
 * The bidirectional decoder fed with all of a video's gyro samples in one batch, for high frame
 * rate and bullet-time videos.
 */
public class FulldataGyroStabilizerDecoder extends BidirectionalGyroStabilizerDecoder {
    public FulldataGyroStabilizerDecoder(String filePath) {
        super(filePath, true, false);
    }
}
