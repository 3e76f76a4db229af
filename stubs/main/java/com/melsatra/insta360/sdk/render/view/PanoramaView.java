// Stand-in: the panorama view, a GL surface view that owns the EGL context and render thread the
// renderer draws on; called members only. Its render thread calls the renderer as a GL view does:
// surface created, size changed, then frames (continuously at the frame rate, or when asked); the
// EGL stand-ins' GL does nothing, so nothing is drawn.
package com.melsatra.insta360.sdk.render.view;

import android.content.Context;
import android.view.View;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class PanoramaView extends View implements k.a.k.a {

    private final Object lock = new Object();
    private k.a.q.a renderer;
    private double frameRate = 60;
    private int renderMode = RENDERMODE_CONTINUOUSLY;
    private boolean interceptTouchEvent;
    private Thread glThread;
    private int width;
    private int height;
    private boolean renderRequested;

    public PanoramaView(Context context) {
        super(context);
    }

    /** As a GL view does: when dirty, the renderer asks for frames at the view's frame rate. */
    public void setRenderer(k.a.q.a renderer) {
        synchronized (lock) {
            this.renderer = renderer;
            renderer.setRenderSurface(this);
            renderer.setFrameRate(renderMode == RENDERMODE_WHEN_DIRTY ? frameRate : 0);
            lock.notifyAll();
        }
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

    @Override
    public void requestRenderUpdate() {
        synchronized (lock) {
            renderRequested = true;
            lock.notifyAll();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        synchronized (lock) {
            glThread = new Thread(this::render, "GLThread");
            glThread.setDaemon(true);
            glThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        synchronized (lock) {
            glThread = null;
            lock.notifyAll();
        }
        super.onDetachedFromWindow();
    }

    /** A new size is drawn at once, as a GL view does. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        synchronized (lock) {
            width = w;
            height = h;
            renderRequested = true;
            lock.notifyAll();
        }
    }

    /** The render thread's loop, until the view is detached. */
    private void render() {
        Thread self = Thread.currentThread();
        GL10 gl = (GL10) ((EGL10) EGLContext.getEGL()).eglGetCurrentContext().getGL();
        k.a.q.a current = null;
        int surfaceWidth = 0;
        int surfaceHeight = 0;
        while (true) {
            boolean created = current != null;
            int w;
            int h;
            synchronized (lock) {
                try {
                    while (glThread == self && (renderer == null || width == 0 || height == 0 || !renderRequested)) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    break;
                }
                if (glThread != self) {
                    break;
                }
                // Continuously, the next frame is asked for at once; when dirty, it waits for a request.
                renderRequested = renderMode == RENDERMODE_CONTINUOUSLY;
                current = renderer;
                w = width;
                h = height;
            }
            if (!created) {
                current.onRenderSurfaceCreated(null, gl, -1, -1);
            }
            if (w != surfaceWidth || h != surfaceHeight) {
                current.onRenderSurfaceSizeChanged(gl, w, h);
                surfaceWidth = w;
                surfaceHeight = h;
            }
            current.onRenderFrame(gl);
            if (renderMode == RENDERMODE_CONTINUOUSLY) {
                try {
                    Thread.sleep((long) (1000 / frameRate));
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        if (current != null) {
            current.onRenderSurfaceDestroyed(null);
        }
    }
}
