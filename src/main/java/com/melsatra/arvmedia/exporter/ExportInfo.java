package com.melsatra.arvmedia.exporter;

/**
 * Output settings handed to the native export.
 */
public class ExportInfo {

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
