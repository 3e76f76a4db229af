// Stand-in: the dual-stream player (two hardware H.264 decoders whose frames are paired by time
// and drawn together through an intermediate surface); called members only. It decodes nothing:
// the packets put in are dropped, no frame is ever shown and no error is reported.
package com.melsatra.arcompose;

import android.os.Looper;

public class DualStreamPlayer implements SurfaceClient {

    public interface OnErrorListener {
        void onError(DualStreamPlayer player, int errorCode);
    }

    private OnErrorListener mErrorListener;

    public DualStreamPlayer(Looper looper) {
    }

    public void setPreviewSurface(SurfaceLike previewSurface, SurfaceLike intermediateSurface, int width, int height) {
    }

    public void setFormat(String format) {
    }

    public void setSourceStreamFPS(int fps) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void start() {
    }

    public void putLeftData(ImageData data) {
    }

    public void putRightData(ImageData data) {
    }

    public void release() {
    }

    @Override
    public ImageInfo getImageInfo() {
        return null;
    }
}
