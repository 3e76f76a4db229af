/*
 * Wraps a GPUImageFilter as an EFFECT pass. Filter init and buffer setup happen lazily on the
 * first render. setSize only raises a flag, so the new output size reaches the filter on a later
 * render. Each render clears a target and has the filter draw sourceTarget.j().m() through a
 * full-screen quad, either into mTargetFb or into the previous target. onDestroy queues the
 * teardown on taskHost. Afterwards the released flag and the nulled filter keep render from
 * calling into the filter.
 */
package com.melsatra.insta360.sdk.render.renderer.filter;

import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.GPUImageFilterGroup;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import k.a.o.b;

import static android.opengl.GLES20.*;

public class RajawaliFilterAdapter extends k.a.o.a {

    protected GPUImageFilter filter;

    protected FloatBuffer vertexBuffer;
    protected FloatBuffer texCoordBuffer;
    protected String filterName;

    private k.a.q.a taskHost;
    private boolean initialized = false;
    private boolean sizeChanged = false;
    protected boolean released = false;

    /**
     * With mRenderToScreen true, render takes the mTargetFb branch unless a caller changes it.
     * mClear false leaves clearing to clearFrame.
     */
    public RajawaliFilterAdapter(k.a.q.a taskHost, GPUImageFilter filter) {

        super();
        this.mPassType = b.a.EFFECT;
        this.mNeedsSwap = true;
        this.mClear = false;
        this.mEnabled = true;
        this.mRenderToScreen = true;
        this.filter = filter;
        this.taskHost = taskHost;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    @Override
    public String getName() {
        if (this.filterName != null) return this.filterName;
        else return super.getName();
    }

    /**
     * Teardown runs later as a task on taskHost, not at once. With a null taskHost nothing is
     * released.
     */
    public void onDestroy() {
        if (taskHost != null)
            taskHost.internalOfferTask(new Runnable() {
                @Override
                public void run() {
                    released = true;
                    filter.destroy();
                    filter = null;
                    vertexBuffer = null;
                    texCoordBuffer = null;
                    taskHost = null;
                }
            });
    }

    @Override
    public void render(k.a.r.a renderState, k.a.q.a renderer, k.a.p.b scene, k.a.q.b previous, k.a.q.b sourceTarget, long ellapsedTime, double frameTime) {
        // glFinish blocks until all earlier GL commands have completed before this pass draws.
        GLES20.glFinish();
        if (!initialized) {
            initialized = true;
            if (!released) filter.init();
            initBuffers();
        }
        // sizeChanged stays set while filter is null, so the size is applied only once a filter
        // exists.
        if (sizeChanged) {
            if (filter != null) {
                sizeChanged = false;
                if (!released) filter.onOutputSizeChanged(mWidth, mHeight);
            }
        }
        if (filter != null && initialized) {
            if (mRenderToScreen) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mTargetFb);
                clearFrame();
                if (!released) filter.setTargetFb(mTargetFb);
                if (!released)
                    filter.onDraw(sourceTarget.j().m(), vertexBuffer, texCoordBuffer);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            } else {
                // Otherwise the previous target is bound with a() and released with r() around the
                // draw, and its g() is handed to the filter as the framebuffer.
                previous.a();
                clearFrame();
                if (!released) filter.setTargetFb(previous.g());
                if (!released)
                    filter.onDraw(sourceTarget.j().m(), vertexBuffer, texCoordBuffer);
                previous.r();
            }
        }

    }

    public void setName(String name) {
        this.filterName = name;
    }

    @Override
    public void setRotated(boolean yRotated) {
        super.setRotated(yRotated);
        Log.i("RajawaliFilterAdapter", "yRotated:" + yRotated);
        // For a group with merged filters, only the last merged filter receives the rotation flag.
        // Any other filter gets it directly.
        GPUImageFilter filter = this.filter;
        if (this.filter instanceof GPUImageFilterGroup && ((GPUImageFilterGroup) this.filter).getMergedFilters().size() > 0) {
            List<GPUImageFilter> gpuImageFilters = ((GPUImageFilterGroup) this.filter).getMergedFilters();
            filter = gpuImageFilters.get(gpuImageFilters.size() - 1);
        }
        filter.setRotated(yRotated);
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        sizeChanged = true;
    }

    /**
     * Clears color to opaque white, plus depth and stencil. It then leaves depth test, culling,
     * blending and scissor disabled, with color, depth and stencil writes enabled for the filter
     * draw.
     */
    private void clearFrame() {
        glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        glEnable(GL10.GL_DEPTH_TEST);
        glDepthFunc(GL10.GL_LESS);
        glDepthMask(true);
        GLES20.glClearDepthf(1.0f);

        glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        glDisable(GL10.GL_CULL_FACE);
        glDisable(GL10.GL_BLEND);

        glDisable(GL10.GL_DEPTH_TEST);
        glDepthMask(false);
        glDisable(GL10.GL_SCISSOR_TEST);
        glColorMask(true, true, true, true);
        glDepthMask(true);
        glStencilMask(0xFFFFFFFF);
        glClear(GL_DEPTH_BUFFER_BIT | GL_COLOR_BUFFER_BIT | GL_STENCIL_BUFFER_BIT);

    }

    /**
     * Builds a quad covering the full clip space, -1 to 1, paired with texture coordinates 0 to 1.
     * The corners run bottom-left, bottom-right, top-left, top-right, giving 8 floats of 4 bytes
     * each. Buffers are direct and in native order, as GL reads them, and are rewound to position
     * 0 so reading starts at the first corner.
     */
    private void initBuffers() {

        vertexBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(new float[]{
                -1.0F, -1.0F,
                1.0F, -1.0F,
                -1.0F, 1.0F,
                1.0F, 1.0F
        });

        vertexBuffer.position(0);
        texCoordBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(new float[]{
                0.0F, 0.0F,
                1.0F, 0.0F,
                0.0F, 1.0F,
                1.0F, 1.0F
        });
        texCoordBuffer.position(0);
    }
}
