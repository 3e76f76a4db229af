package com.melsatra.arvmedia.exporter;

/**
 * Output settings handed to the native export; native code reads the values set here.
 */
public class ExportInfo {
    private int width;
    private int height;
    private int bitrate;
    private String outputUrl;
    private boolean fragmentFormat;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setOutputUrl(String outputUrl) {
        this.outputUrl = outputUrl;
    }

    public void setFragmentFormat(boolean fragmentFormat) {
        this.fragmentFormat = fragmentFormat;
    }

    /**
     * A rectangle in output pixels, e.g. where the watermark goes.
     */
    public static class Rect {
        private int x;
        private int y;
        private int width;
        private int height;

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
