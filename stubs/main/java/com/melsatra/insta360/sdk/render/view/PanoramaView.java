// Stand-in: the panorama view, a GL surface view that owns the EGL context and render thread the
// renderer draws on; called members only. It keeps what is set and draws nothing.
package com.melsatra.insta360.sdk.render.view;

import android.content.Context;
import android.view.View;

public class PanoramaView extends View {

    private k.a.q.a renderer;
    private double frameRate;
    private int renderMode;
    private boolean interceptTouchEvent;

    public PanoramaView(Context context) {
        super(context);
    }

    public void setRenderer(k.a.q.a renderer) {
        this.renderer = renderer;
    }

    public void setFrameRate(double frameRate) {
        this.frameRate = frameRate;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public void setInterceptTouchEvent(boolean interceptTouchEvent) {
        this.interceptTouchEvent = interceptTouchEvent;
    }
}
