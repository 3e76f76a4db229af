/*
 * startExport turns the ExportParam into output settings, a texture filter and a OneRenderExport,
 * then starts it; the filter asks createRenderer for a renderer per source. The exporter's state
 * callback maps its state number to the manager's callback, clears both flags and releases the
 * exporter. notifyProgress and cancel do nothing until startExport has set mExport, and cancel
 * also does nothing once the job is no longer running.
 */
package com.melsatra.insta360.export2;

import android.app.Application;
import android.os.Handler;

import com.melsatra.arvmedia.exporter.ExportError;
import com.melsatra.arvmedia.exporter.ExportInfo;
import com.melsatra.arvmedia.exporter.OneExportCallback;
import com.melsatra.arvmedia.exporter.OneRenderExport;
import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.export2.render.FilterParam;
import com.melsatra.insta360.export2.render.RenderExportTextureFilter;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.filter.RajawaliFilterAdapter;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;

/**
 * One export of ExportManager: the clips are rendered through RenderExportTextureFilter by the
 * media exporter. The end (complete, error, cancel) is reported once on the handler's thread, and
 * the task is then no longer alive.
 */
class RenderExportTask {

    private final Application mApplication;
    private final ExportParam mParam;
    private final ExportManager.RenderExportCallback mCallback;
    private final Handler mHandler;
    private final int mId;
    /**
     * Null until startExport; notifyProgress and cancel check for that.
     */
    private OneRenderExport mExport;
    /**
     * Set just before the exporter starts and cleared in the state callback; a task that was never
     * started is alive but not running.
     */
    private boolean mRunning;
    private boolean mAlive = true;

    RenderExportTask(Application application, ExportParam param, ExportManager.RenderExportCallback callback, Handler handler, int id) {
        mApplication = application;
        mParam = param;
        mCallback = callback;
        mHandler = handler;
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public boolean isRunning() {
        return mRunning;
    }

    public boolean isAlive() {
        return mAlive;
    }

    public void startExport() {
        ExportInfo info = new ExportInfo();
        info.setWidth(mParam.getWidth());
        info.setHeight(mParam.getHeight());
        info.setBitrate(mParam.getBitrate());
        info.setOutputUrl(mParam.getOutputUrl());
        info.setFragmentFormat(mParam.isFragmentFormat());
        RenderExportTextureFilter filter = new RenderExportTextureFilter(mApplication, new RenderExportTextureFilter.Callback() {
            @Override
            public Insta360PanoRenderer getRenderer(ISource source, boolean gyroApplied) {
                return createRenderer(source);
            }
        }, mParam);
        mExport = new OneRenderExport(mParam.getSourceItem(), mParam.getBgmItems(), mParam.getFps(), info, filter);
        mExport.setStateCallback(new OneExportCallback() {
            @Override
            public void onExportStateNotify(int state, ExportError error) {
                // Cleared before the manager is told, so a check of isRunning or isAlive from
                // inside its callback already sees the task as ended.
                mRunning = false;
                mAlive = false;
                if (mCallback != null) {
                    // State 0 is an error, 1 a cancel and 2 completion; any other number reports
                    // nothing yet still ends and releases the task.
                    if (state == 0) {
                        mCallback.onError(mId, new RenderExportError(error));
                    } else if (state == 1) {
                        mCallback.onCanceled(mId);
                    } else if (state == 2) {
                        mCallback.onComplete(mId, mParam.getOutputUrl());
                    }
                }
                mExport.release();
            }
        }, mHandler);
        // Set before start so that a cancel issued right after startExport reaches the exporter.
        mRunning = true;
        mExport.start();
    }

    /**
     * Sends the exporter's current progress and estimated output size as two callbacks each time
     * it is called.
     */
    public void notifyProgress() {
        if (mCallback != null && mExport != null) {
            mCallback.onProgressChange(mId, mExport.getProgress());
            mCallback.onFileSizeChanged(mId, mExport.getEstimateSize());
        }
    }

    public void cancel() {
        if (mExport != null && mRunning) {
            mExport.cancel();
        }
    }

    /**
     * A panorama output is the unrolled plane (stitched when the source has an offset), any other
     * output the view from inside the sphere; the param's fov and distance apply when both are
     * positive. The param's filters are drawn after the model, in order.
     */
    private Insta360PanoRenderer createRenderer(ISource source) {
        Insta360PanoRenderer renderer = new Insta360PanoRenderer(mApplication);
        // Each model is tied to this renderer through the renderer's id.
        String id = renderer.getId();
        RenderModel model;
        if (mParam.isPanoOutput()) {
            model = source.hasOffset() ? new PlanarStitchModel(id) : new PlanarModel(id);
        } else {
            model = source.hasOffset() ? new SphericalStitchModel(id) : new SphericalModel(id);
        }
        // Pre and post matrices are set only when the param gives them.
        if (mParam.getPreMatrix() != null) {
            model.setPreMatrix(mParam.getPreMatrix());
        }
        if (mParam.getPostMatrix() != null) {
            model.setPostMatrix(mParam.getPostMatrix());
        }
        // For example, fov 90 with distance 0 falls back to the no-argument strategy, so the fov
        // is dropped too.
        FishEyeStrategy strategy = mParam.getFov() > 0 && mParam.getDistance() > 0
                ? new FishEyeStrategy(mParam.getFov(), mParam.getDistance()) : new FishEyeStrategy();
        renderer.init(strategy, null, model, new SingleScreen());
        for (FilterParam filterParam : mParam.getFilterParams()) {
            GPUImageFilter gpuImageFilter = filterParam.createFilter(mApplication);
            // A FilterParam that yields no filter is skipped; the others are added in the param's
            // order, after init.
            if (gpuImageFilter != null) {
                renderer.getPostProcessingManager().a(new RajawaliFilterAdapter(renderer, gpuImageFilter));
            }
        }
        return renderer;
    }
}
