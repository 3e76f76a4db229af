/*
 * Turns typed choices into "Component:Key=value" option strings and passes each one to the wrapped
 * ARCompose through setOption. configOutputFormat records the chosen format. The two quality
 * methods check that record and throw while it is still UNKNOWN, so they must come after it.
 * Resolution, seek position and the hardware switches send options without checking any state.
 */
package com.melsatra.arcompose;

import com.melsatra.nativeutils.Log;

import java.util.Locale;

public class ARComposeConfigurator {
    private static final String TAG = "ARComposeConfigurator";

    /**
     * JPEG and MJPEG share the name "mjpeg", so toString and equalsName cannot tell them apart;
     * they differ only in which options configOutputFormat sends.
     */
    public enum Format {
        MP4("mp4"),
        FRAGMENTED_MP4("fragmented_mp4"),
        JPEG("mjpeg"),
        MJPEG("mjpeg"),
        FLV("flv"),
        UNKNOWN("unknown");

        private final String name;

        Format(String name) {
            this.name = name;
        }

        /**
         * Returns false for null instead of throwing.
         */
        public boolean equalsName(String otherName) {
            return otherName != null && name.equals(otherName);
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * toString supplies the text after SphericalType=, e.g. SphericalTopBottom yields
     * "FFMuxer:SphericalType=top-bottom".
     */
    public enum Type {
        Unknown("unknown"),
        SphericalMono("mono"),
        SphericalTopBottom("top-bottom"),
        SphericalLeftRight("left-right");

        private final String name;

        Type(String name) {
            this.name = name;
        }

        public boolean equalsName(String otherName) {
            return otherName != null && name.equals(otherName);
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    private ARCompose mCompose;
    private Format mOutputForamt = Format.UNKNOWN;

    public ARComposeConfigurator(ARCompose compose) {
        this.mCompose = compose;
    }

    public void configOutputFormat(Format format, Type type) {
        // Stored before the switch, so passing UNKNOWN sends no options and leaves both quality
        // methods throwing.
        mOutputForamt = format;
        switch (format) {
            case MP4:
                mCompose.setOption("FFMuxer:OutputFormat=mp4");
                mCompose.setOption("FFEncoder:VideoCodec=h264");
                if (type != Type.Unknown) {
                    mCompose.setOption("FFMuxer:SphericalType=" + type);
                }
                break;
            case FRAGMENTED_MP4:
                // Through ARCompose.setOption this exact string also adds the option that disables
                // the temporary output file.
                mCompose.setOption("FFMuxer:OutputFormat=fragmented_mp4");
                mCompose.setOption("FFEncoder:VideoCodec=h264");
                if (type != Type.Unknown) {
                    mCompose.setOption("FFMuxer:SphericalType=" + type);
                }
                break;
            // Asks for a thumbnail; a spherical type other than mono gets a warning but is still
            // written as a tag.
            case JPEG:
                mCompose.setOption("FFMuxer:OutputFormat=mjpeg");
                mCompose.setOption("ARCompose:GenerateThumbnail=1");
                mCompose.setOption("FFEncoder:VideoCodec=mjpeg");
                // JPEG support SPHERICAL Tag
                if (type != Type.Unknown) {
                    if (type != Type.SphericalMono) {
                        Log.w(TAG, "typejpeg image output is not support by arcompose");
                    }
                    mCompose.setOption("FFMuxer:SphericalType=" + type);
                }
                break;
            // For MJPEG and FLV a spherical type is only logged and never sent.
            case MJPEG:
                mCompose.setOption("FFMuxer:OutputFormat=mjpeg");
                mCompose.setOption("FFEncoder:VideoCodec=mjpeg");
                if (type != Type.Unknown) {
                    Log.i(TAG, "mjpeg video doesn't support add spherical video tag info");
                }
                break;
            case FLV:
                mCompose.setOption("FFMuxer:OutputFormat=flv");
                mCompose.setOption("FFEncoder:VideoCodec=h264");
                if (type != Type.Unknown) {
                    Log.i(TAG, "flv video format doesn't support add spherical video tag info");
                }
                break;
            default:
                break;
        }
    }

    public void configOutputJpegTurboQuality(int quality) {
        // Check order matters: no format gives IllegalStateException, a non-JPEG format gives
        // IllegalArgumentException. Quality itself is not range-checked.
        if (mOutputForamt == Format.UNKNOWN) {
            throw new IllegalStateException("Before set quality, set output format firstly");
        }
        if (mOutputForamt != Format.JPEG && mOutputForamt != Format.MJPEG) {
            throw new IllegalArgumentException("invalid option for output format: " + mOutputForamt);
        }
        mCompose.setOption(String.format(Locale.getDefault(), "FFEncoder:JpegTurboEncodingQuality=%d", quality));
    }

    /**
     * For a custom ratio, width = num * height / den in int arithmetic, truncated toward zero. For
     * example, 16:9 at 720 gives 11520 / 9 = 1280, and at 1000 gives 16000 / 9 = 1777. For other
     * ratios only the height is sent, and height 0 is accepted.
     */
    public void configOutputResolution(AspectRatio renderRatio, int renderHeight) {
        if (renderRatio.isCustomRatioType()) {
            if (renderHeight == 0) {
                throw new IllegalArgumentException("custom ratio cannot using with height 0");
            }
            AspectRatio.RatioValue customRatioValue = renderRatio.getCustomRatioValue();
            int outWidth = customRatioValue.num * renderHeight / customRatioValue.den;
            mCompose.setOption(String.format(Locale.getDefault(), "ARCompose:TargetWidth=%d", outWidth));
            mCompose.setOption(String.format(Locale.getDefault(), "ARCompose:TargetHeight=%d", renderHeight));
        } else {
            mCompose.setOption(String.format(Locale.getDefault(), "ARCompose:TargetHeight=%d", renderHeight));
        }
    }

    public void configOutputVideoQuality(int quality) {
        if (mOutputForamt == Format.UNKNOWN) {
            throw new IllegalStateException("Before set quality, set output format firstly");
        }
        // The value is sent as the bitrate and is accepted only for FLV, MP4 and fragmented MP4.
        if (mOutputForamt != Format.FLV && mOutputForamt != Format.MP4 && mOutputForamt != Format.FRAGMENTED_MP4) {
            throw new IllegalArgumentException("bitrate configuration is invalid for output format: " + mOutputForamt);
        }
        mCompose.setOption(String.format(Locale.getDefault(), "FFEncoder:VideoBitrate=%d", quality));
    }

    public void configSeekPos(double pos) {
        // %f writes six decimals, e.g. 1.5 becomes "ARCompose:SeekPos=1.500000", always with a
        // dot.
        mCompose.setOption(String.format(Locale.US, "ARCompose:SeekPos=%f", pos));
    }

    /**
     * These switches only add options; nothing here sends the opposite value.
     */
    public void disableHardwareDecoder() {
        mCompose.setOption("ARCompose:DisableHardwareDecoder=1");
    }

    public void disableHardwareEncoder() {
        mCompose.setOption("ARCompose:DisableHardwareEncoder=1");
    }
}
