/*
 * Creates a native thumbnail exporter from a ThumbExportInfo, then runs it at a chosen timestamp
 * into an output URL. Callers should call setOutputInfo before start, because start passes the
 * stored timestamp and URL to nativeStart; otherwise it sends 0 and null. Progress and estimated
 * size always return 0, and release frees the native side at most once.
 */
package com.melsatra.arvmedia.exporter;

import android.util.Log;

public class OneThumbExport extends OneExport{

    /**
     * Set after nativeRelease runs so that later release calls return early.
     */
    protected boolean mReleased;
    private static final String TAG = "OneThumbExport";

    static {
        NativeLibsLoader.load();
    }

    /**
     * Timestamp and output URL stored by setOutputInfo and read by start; they stay 0 and null
     * until set.
     */
    private int mTimestamp;
    private String mOutUrl;

    public OneThumbExport(ThumbExportInfo thumbExportInfo) {
        nativeCreate(thumbExportInfo);
    }

    private native void nativeCreate(ThumbExportInfo thumbExportInfo);

    private native void nativeRelease();

    private native void nativeStart(int start, String outputURL);

    private native void nativeCancel();

    @Override
    public long getEstimateSize() {
        return 0;
    }

    @Override
    public void release() {
        Log.i(TAG, "release");
        if (mReleased) {
            return;
        }
        nativeRelease();
        mReleased = true;
    }

    @Override
    public void start() {
        nativeStart(mTimestamp, mOutUrl);
    }

    @Override
    public void cancel() {
        nativeCancel();
    }

    @Override
    public double getProgress() {
        return 0;
    }

    /**
     * Only stores the values; they reach native code on the next start call.
     */
    public void setOutputInfo(int timestamp, String outputURL) {
        mTimestamp = timestamp;
        mOutUrl = outputURL;
    }

    /**
     * Plain settable description of the thumbnail job passed to nativeCreate: input URLs, source
     * and target sizes, a texture filter and a decoder switch that starts false.
     */
    public static class ThumbExportInfo {
        private String[] inputUrl;
        private int srcW;
        private int srcH;
        private int targetW;
        private int targetH;
        private TextureFilter textureFilter;
        private boolean enableX264Decoder = false;

        public String[] getInputUrl() {
            return inputUrl;
        }

        public void setInputUrl(String[] inputUrl) {
            this.inputUrl = inputUrl;
        }

        public int getSrcW() {
            return srcW;
        }

        public void setSrcW(int srcW) {
            this.srcW = srcW;
        }

        public int getSrcH() {
            return srcH;
        }

        public void setSrcH(int srcH) {
            this.srcH = srcH;
        }

        public int getTargetW() {
            return targetW;
        }

        public void setTargetW(int targetW) {
            this.targetW = targetW;
        }

        public int getTargetH() {
            return targetH;
        }

        public void setTargetH(int targetH) {
            this.targetH = targetH;
        }

        public TextureFilter getTextureFilter() {
            return textureFilter;
        }

        public void setTextureFilter(TextureFilter textureFilter) {
            this.textureFilter = textureFilter;
        }

        public boolean isEnableX264Decoder() {
            return enableX264Decoder;
        }

        public void setEnableX264Decoder(boolean enableX264Decoder) {
            this.enableX264Decoder = enableX264Decoder;
        }
    }
}
