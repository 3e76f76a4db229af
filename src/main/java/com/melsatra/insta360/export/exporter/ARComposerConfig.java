/*
 * Defines integer codes for the thumbnail, image and video render types used in exports. It
 * classifies a code as planar or as video. It also writes the muxer, encoder and target-size
 * options onto an ARCompose instance for either still or video output. Callers pick a type code,
 * query it with the two predicates, and call the matching setup method.
 */
package com.melsatra.insta360.export.exporter;

import com.melsatra.arcompose.ARCompose;

import java.util.Locale;

public class ARComposerConfig {
    // Images
    public static final int TYPE_THUMBNAIL_STITCH = 100;
    // Videos
    public static final int TYPE_COMPOSER = 102;
    /**
     * Shares the value 102 with TYPE_COMPOSER, so the two names cannot be told apart and both
     * count as planar and as video below.
     */
    public static final int TYPE_VIDEO_STITCH = 102;

    // Images
    public static final int TYPE_THUMBNAIL_LITTLESTAR = 101;

    public static final int TYPE_THUMBNAIL_MAGICBALL = 103;

    // Videos
    public static final int TYPE_VIDEO_LITTLESTAR = 104;
    public static final int TYPE_VIDEO_MAGICBALL = 105;

    // Images
    public static final int TYPE_THUMBNAIL_FISHEYE = 106;
    public static final int TYPE_IMAGE_PLANAR_PERSPECTIVE = 109;
    public static final int TYPE_IMAGE_SPHERICAL_PERSPECTIVE = 110;
    public static final int TYPE_IMAGE_CYLINDE_PERSPECTIVE = 108;

    // Videos
    public static final int TYPE_VIDEO_FISHEYE = 107;
    public static final int TYPE_VIDEO_CAPTURE_SPHERICAL = 111;
    public static final int TYPE_VIDEO_CAPTURE_PLANAR = 112;

    /**
     * True only for 100, 102 and 112. Since 102 is also a video code, a stitched video is both
     * planar and video, while the stitched thumbnail (100) is planar only.
     */
    public static boolean isPlanarType(int type) {
        return type == TYPE_THUMBNAIL_STITCH
                || type == TYPE_COMPOSER
                || type == TYPE_VIDEO_CAPTURE_PLANAR;
    }

    /**
     * Matches 102, 104, 105, 107, 111 and 112. Every other defined code (100, 101, 103, 106 and
     * 108 to 110) returns false.
     */
    public static boolean isVideoType(int type) {
        return type == TYPE_VIDEO_FISHEYE
                || type == TYPE_VIDEO_LITTLESTAR
                || type == TYPE_VIDEO_MAGICBALL
                || type == TYPE_COMPOSER
                || type == TYPE_VIDEO_CAPTURE_SPHERICAL
                || type == TYPE_VIDEO_CAPTURE_PLANAR;
    }

    /**
     * Configures a single JPEG still: the image2 muxer with the mjpeg encoder at a fixed 5000000
     * bitrate, with the output height taken directly from srcHeight.
     */
    public static void setupGenerateCommonThumbnailOptions(ARCompose arCompose, int srcHeight) {
        arCompose.setOption("ARCompose:GenerateThumbnail=1");
        // Muxer
        arCompose.setOption("FFMuxer:OutputFormat=image2");
        // Encoder
        arCompose.setOption("FFEncoder:VideoCodec=mjpeg");
        arCompose.setOption("FFEncoder:VideoBitrate=5000000");
        // ARCompose
        arCompose.setOption(String.format(Locale.US, "ARCompose:TargetHeight=%d", srcHeight));
    }

    /**
     * Chooses plain or fragmented MP4 by isFragmentedMP4 and always uses h264. Target height and
     * bitrate are passed through without range checks.
     */
    public static void setupProcessCommonVideoOptions(ARCompose arCompose, int targetHeight, int videoBitrate, boolean enableHardwareEncode, boolean enableHardwareDecode, boolean isFragmentedMP4) {
        // Muxer
        if (!isFragmentedMP4) {
            arCompose.setOption("FFMuxer:OutputFormat=mp4");
        } else {
            arCompose.setOption("FFMuxer:OutputFormat=fragmented_mp4");
        }
        // Encoder
        arCompose.setOption("FFEncoder:VideoCodec=h264");
        // ARCompose
        arCompose.setOption(String.format(Locale.US, "ARCompose:TargetHeight=%d", targetHeight));
        // Locale.US keeps the formatted digits ASCII whatever the device locale, so the option
        // string keeps the same form on every device.
        arCompose.setOption(String.format(Locale.US, "FFEncoder:VideoBitrate=%d", videoBitrate));
        // The flags are inverted: enableHardwareEncode=true writes DisableHardwareEncoder=0 and
        // false writes 1. Decoding follows the same rule on the next line.
        arCompose.setOption("ARCompose:DisableHardwareEncoder=" + (enableHardwareEncode ? 0 : 1));
        arCompose.setOption("ARCompose:DisableHardwareDecoder=" + (enableHardwareDecode ? 0 : 1));
    }
}
