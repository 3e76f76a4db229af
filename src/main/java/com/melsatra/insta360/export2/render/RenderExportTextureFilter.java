/*
 * Re-renders each decoded video frame of an export through a panorama renderer, adding gyro
 * stabilization, watermark switching, keyframed camera states and motion-blur accumulation. The
 * constructor picks a stabilizer decoder from the export parameters. init must then run on a
 * thread with a current EGL context: it obtains the renderer through the callback, sizes it to the
 * target output, creates two blur buffers and binds the incoming texture as the render source.
 * filter runs per frame in a fixed order: bind textures, stabilize, set the watermark, apply the
 * default view and then the play state, choose the output framebuffer, render, and swap the blur
 * buffers. deinit releases the renderer and buffers.
 */
package com.melsatra.insta360.export2.render;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.GPUImageMotionBlurBlendFilter;
import com.melsatra.android.gpuimage.GPUImageSourceOverBlendFilter;
import com.melsatra.arvmedia.exporter.TextureFilter;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.TextureSource;
import com.melsatra.insta360.arutils.utils.BidirectionalGyroStabilizerDecoder;
import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.arutils.utils.IGyroStabilizerDecoder;
import com.melsatra.insta360.export2.ExportParam;
import com.melsatra.insta360.export2.R;
import com.melsatra.insta360.playstate.PlayState;
import com.melsatra.insta360.playstate.StatePoint;
import com.melsatra.insta360.playstate.TransformPointHelper;
import com.melsatra.insta360.sdk.render.controller.gyro.RollingShutterGyroStabilizerDecoder;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.renderer.filter.RajawaliFilterAdapter;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import k.a.o.c;
import k.a.q.b;

import org.rajawali3d.materials.textures.d_2;

public class RenderExportTextureFilter implements TextureFilter {

    private static final String TAG = "RenderExportFilter";
    /**
     * Null when the export does not apply gyro stabilization, and filter checks for that before
     * stabilizing; otherwise its concrete type decides which stabilization branch filter takes.
     */
    private IGyroStabilizerDecoder mGyroDecoder;
    private Insta360PanoRenderer mRenderer;
    private ISource mSource;
    private ExportParam mExportParam;
    private Callback mCallback;
    /**
     * Blur buffer that a frame renders into when it is not the final output; it swaps with
     * mBlurReadRenderTarget after every frame.
     */
    private b mBlurWriteRenderTarget;
    /**
     * Output height given to init; convertFov compares it with the export height to rescale field
     * of view.
     */
    private int mTargetHeight;
    /**
     * Blur buffer holding the previous frame's result, handed to the motion-blur blend filter as
     * its second texture.
     */
    private b mBlurReadRenderTarget;
    /**
     * Set only at the end of a full init, so deinit skips teardown when init never completed.
     */
    private boolean mInited;
    private List<PlayState> mPlayStates;
    /**
     * Created in init only when play states exist; otherwise it stays null, and filter and deinit
     * use it under the same condition.
     */
    private TransformPointHelper mTransformPointHelper;

    /**
     * Framebuffer supplied by the exporter; final frames render here, while intermediate blur
     * frames go to the write buffer.
     */
    private int mDefaultFb;
    /**
     * Watermark state applied last; it starts false, so an early frame with the watermark on
     * changes no bitmap.
     */
    private boolean mLastFrameOffWaterMark = false;
    private boolean mDefaultRotate = false;

    private Context mContext;

    public interface Callback {
        /**
         * Returns the renderer for the given source; gyroApplied tells it whether the stabilizer
         * decoder applies by default.
         */
        Insta360PanoRenderer getRenderer(ISource source, boolean gyroApplied);
    }

    public RenderExportTextureFilter(Context context, Callback callback, ExportParam param) {
        mExportParam = param;
        mCallback = callback;
        mContext = context;
        mSource = SourceFactory.create(param.getSourceUrlForParse());
        mPlayStates = param.getPlayStates();
        // Decoder priority is bullet time, then rolling-shutter correction, then the bidirectional
        // decoder, and filter branches in that same order.
        if (param.isApplyGyroStabilizer()) {
            if (param.isBulletTime()) {
                // Same arguments as the rolling-shutter branch below plus one extra true flag.
                mGyroDecoder = new RollingShutterGyroStabilizerDecoder(
                        param.getSourceUrlForParse(),
                        param.getBiasTimeMs(),
                        param.getSweepTimeMs(),
                        true,
                        true);
                Log.i(TAG, "using 120fps gyro stabilizer");
            } else if (param.isRSCEnable()) {
                mGyroDecoder = new RollingShutterGyroStabilizerDecoder(
                        param.getSourceUrlForParse(),
                        param.getBiasTimeMs(),
                        param.getSweepTimeMs(),
                        true);
                ((RollingShutterGyroStabilizerDecoder) mGyroDecoder).setDirectionalEnable(param.isDirectionalEnable());
                Log.i(TAG, "using rolling shutter gyro stabilizer");
            } else {
                mGyroDecoder = new BidirectionalGyroStabilizerDecoder(param.getSourceUrlForParse());
                Log.i(TAG, "using bidirectional gyro stabilizer");
            }
            Log.i(TAG, "gyro apply:" + mGyroDecoder.isDefaultApplyed());
        }
    }

    private void applyDefaultView() {
        RenderModel renderModel = mRenderer.getRenderModel();
        // A non-positive fov leaves the camera's field of view unchanged, while a distance of zero
        // is still applied because the check is >= 0.
        if (mExportParam.getFov() > 0) {
            renderModel.getCamera().q(convertFov(mExportParam.getFov()));
        }
        if (mExportParam.getDistance() >= 0) {
            renderModel.getCamera().setZ(mExportParam.getDistance());
        }
    }

    /**
     * Runs after applyDefaultView in filter, so a state point found here overrides the default fov
     * and distance for that frame.
     */
    private synchronized void applyPlayState(long rawPtsMs) {
        RenderModel renderModel = mRenderer.getRenderModel();
        // Looks up the camera state at the frame's raw timestamp in milliseconds; a null result
        // leaves the camera as applyDefaultView set it.
        StatePoint state = mTransformPointHelper.getTransformPointForced(rawPtsMs);
        if (state != null) {
            renderModel.getCamera().q(convertFov(state.getFov()));
            renderModel.getCamera().setZ(state.getDistance());
            // State angles are in radians and are converted to degrees for fromEuler, e.g. a pitch
            // of PI/2 becomes 90.
            double pitch = state.getPitch() * 180.0 / Math.PI;
            double yaw = state.getYaw() * 180.0 / Math.PI;
            double roll = state.getRoll() * 180.0 / Math.PI;
            org.rajawali3d.math.Quaternion quaternion = new org.rajawali3d.math.Quaternion();
            // Argument order is yaw, pitch, roll, which differs from the order the angles are read
            // above.
            quaternion.fromEuler(yaw, pitch, roll);
            renderModel.setOrientation(quaternion);
        }
    }

    /**
     * Called only when the decoder was built as the rolling-shutter type, which the constructor
     * guarantees for bullet time and RSC exports, so the casts hold.
     */
    private void applyRSC(long ptsUS) {
        RenderModel renderModel = mRenderer.getRenderModel();
        ((RollingShutterGyroStabilizerDecoder) mGyroDecoder).setHolder(renderModel);
        ((RollingShutterGyroStabilizerDecoder) mGyroDecoder).setRSCEnabled(true);
        k.a.c holder = ((RollingShutterGyroStabilizerDecoder) mGyroDecoder).getHolder();
        // Planar models get a second matrix set as well; other models get only the first.
        if (renderModel instanceof PlanarRenderModel) {
            float[] rscMatrices = ((RollingShutterGyroStabilizerDecoder) mGyroDecoder).getRSCMatrices(ptsUS, false);
            float[] rscMatrices2 = ((RollingShutterGyroStabilizerDecoder) mGyroDecoder).getRSCMatrices2(ptsUS, false);
            holder.setRSCMatrices(rscMatrices);
            holder.setRSCMatrices2(rscMatrices2);
        } else {
            holder.setRSCMatrices(((RollingShutterGyroStabilizerDecoder) mGyroDecoder).getRSCMatrices(ptsUS, false));
        }
    }

    /**
     * Switches the watermark bitmap only when the requested state differs from the last one
     * applied, so repeated frames cost nothing.
     */
    private void applyWaterMark(boolean off){
        if(mLastFrameOffWaterMark == off){
            return;
        }
        // Without watermark data the state is not recorded, so the check runs again on every
        // frame.
        if(mExportParam.getWaterMarkData() == null){
            return;
        }
        mLastFrameOffWaterMark = off;
        List<c> filters = mRenderer.getPostProcessingManager().c();
        // The watermark filter is taken as the second-to-last post-processing filter, the last
        // being the output and blur filter.
        c waterMarkFilterAdp = filters.get(filters.size()-2);
        if(!(waterMarkFilterAdp instanceof RajawaliFilterAdapter)){
            return;
        }
        GPUImageFilter waterMarkFilter = ((RajawaliFilterAdapter) waterMarkFilterAdp).getFilter();
        if(waterMarkFilter == null || !(waterMarkFilter instanceof GPUImageSourceOverBlendFilter)){
            return;
        }
        GPUImageSourceOverBlendFilter overBlendFilter = (GPUImageSourceOverBlendFilter)waterMarkFilter;
        // When off, the filter's first bitmap becomes the translate drawable; when on, it goes
        // back to the export's watermark resource.
        if(mLastFrameOffWaterMark){
            overBlendFilter.setBitmapByIndex(mContext.getResources(), R.drawable.translate, 0);
        }else{
            overBlendFilter.setBitmapByIndex(mContext.getResources(), mExportParam.getWaterMarkResId(), 0);
        }
    }

    // Recenters the watermark border when the output size differs from the export size.
    private void changeWaterMarkRect(c waterMarkFilterAdp, int inputHeight, int inputWith){
        if(!(waterMarkFilterAdp instanceof RajawaliFilterAdapter)){
            return;
        }
        GPUImageFilter waterMarkFilter = ((RajawaliFilterAdapter) waterMarkFilterAdp).getFilter();
        if(waterMarkFilter == null || !(waterMarkFilter instanceof GPUImageSourceOverBlendFilter)){
            return;
        }
        GPUImageSourceOverBlendFilter overBlendFilter = (GPUImageSourceOverBlendFilter)waterMarkFilter;
        // The border is shifted in place and set back only if something changed.
        CropRect boarder = overBlendFilter.getBoader();
        if(boarder == null){
            return;
        }
        boolean changed = false;
        if (inputHeight != mExportParam.getHeight()) {
            // Shifts by half the size difference with integer division, e.g. input 1200 against
            // export 1080 moves top and bottom down by 60; a difference of -5 moves them by -2.
            int dh = (inputHeight - mExportParam.getHeight()) / 2;
            boarder.top += dh;
            boarder.bottom += dh;
            changed = true;
        }
        if (inputWith != mExportParam.getWidth()) {
            int dw = (inputWith - mExportParam.getWidth()) / 2;
            boarder.left += dw;
            boarder.right += dw;
            changed = true;
        }
        if(changed){
            overBlendFilter.setBoarder(boarder);
        }
    }

    /**
     * After each frame the buffer just written becomes the read buffer, so the next frame blends
     * with the latest result.
     */
    private void swapBlurRenderTarget() {
        b tmp = mBlurWriteRenderTarget;
        mBlurWriteRenderTarget = mBlurReadRenderTarget;
        mBlurReadRenderTarget = tmp;
    }

    // Rescales a vertical field of view from the export height to the target height.
    private double convertFov(double fov) {
        // Example: fov 90 with export height 1080 and target 720 gives tan(45)=1, scaled to 0.667,
        // and atan*2 gives about 67.4 degrees.
        if(mTargetHeight == mExportParam.getHeight()) {
            return fov;
        }
        double vRadians = Math.toRadians(fov);
        double vTan = Math.tan(vRadians / 2);
        double newTan = vTan * mTargetHeight / mExportParam.getHeight();
        return Math.toDegrees(Math.atan(newTan) * 2);
    }

    private AnimationState mixAnimationState(AnimationState state0, AnimationState state1, double percent) {
        if (state0.getOrientation() == null || state1.getOrientation() == null) {
            double fov = state0.getFov() + (state1.getFov() - state0.getFov()) * percent;
            double z = state0.getZDistance() + (state1.getZDistance() - state0.getZDistance()) * percent;
            double x = state0.getXAxisAngle() + (state1.getXAxisAngle() - state0.getXAxisAngle()) * percent;
            double y = state0.getYAxisAngle() + (state1.getYAxisAngle() - state0.getYAxisAngle()) * percent;
            return new AnimationState(fov, z, x, y, 0.0);
        }
        double fov = state0.getFov() + (state1.getFov() - state0.getFov()) * percent;
        double z = state0.getZDistance() + (state1.getZDistance() - state0.getZDistance()) * percent;
        org.rajawali3d.math.Quaternion orientation = new org.rajawali3d.math.Quaternion().slerp(state0.getOrientation(), state1.getOrientation(), percent);
        if (state0.getLayer0Quaternion() != null) {
            org.rajawali3d.math.Quaternion layer0Quaternion = new org.rajawali3d.math.Quaternion().slerp(state0.getLayer0Quaternion(),
                    state1.getLayer0Quaternion(), percent);
            org.rajawali3d.math.Quaternion layer1Quaternion = new org.rajawali3d.math.Quaternion().slerp(state0.getLayer1Quaternion(),
                    state1.getLayer1Quaternion(), percent);
            return new AnimationState(fov, z, orientation, layer0Quaternion, layer1Quaternion, 0.0);
        } else {
            return new AnimationState(fov, z, orientation, 0.0);
        }
    }

    // Renders either to the default framebuffer or into the blur write target, blending with the previous frame.
    private void applyMotionBlur(boolean render, int index) {
        // The output filter is the last post-processing filter, and rotation is applied only when
        // rendering to the exporter's framebuffer.
        List<c> filters = mRenderer.getPostProcessingManager().c();
        c f = filters.get(filters.size() - 1);
        if (render) {
            mRenderer.getPostProcessingManager().j(mDefaultFb);
            f.setRotated(mDefaultRotate);
        } else {
            mRenderer.getPostProcessingManager().j(mBlurWriteRenderTarget.g());
            f.setRotated(false);
        }
        if (!(f instanceof RajawaliFilterAdapter)) {
            return;
        }
        GPUImageFilter gpuImageFilter = ((RajawaliFilterAdapter) f).getFilter();
        if (gpuImageFilter != null && gpuImageFilter instanceof GPUImageMotionBlurBlendFilter) {
            GPUImageMotionBlurBlendFilter motionBlurBlendFilter = (GPUImageMotionBlurBlendFilter) gpuImageFilter;
            // The mix value is index/(index+1): index 0 gives 0, index 1 gives 0.5 and index 3
            // gives 0.75.
            motionBlurBlendFilter.setMixPercent((float)index / (1.0F + index));
            motionBlurBlendFilter.setBlurTexture(mBlurReadRenderTarget.j().m());
        }
    }

    @Override
    public int init(int width, int height, int targetWidth, int targetHeight, boolean oesTexture, int defaultFramebuffer, boolean yRotate) {
        Log.i(TAG, "init");
        // Uses the EGL context current on the calling thread, so init must run where the exporter
        // made its context current.
        EGL10 egl10 = (EGL10) EGLContext.getEGL();
        EGLContext eglContext = egl10.eglGetCurrentContext();
        mTargetHeight = targetHeight;
        mDefaultFb = defaultFramebuffer;
        mDefaultRotate = yRotate;
        boolean applyGyro = mGyroDecoder != null ? mGyroDecoder.isDefaultApplyed() : false;
        // The renderer is requested with the decoder's default-apply flag, which is false when
        // there is no decoder.
        mRenderer = mCallback.getRenderer(mSource, applyGyro);
        mRenderer.getPostProcessingManager().j(defaultFramebuffer);
        // The offset is read from the parsed source before the renderer starts and is copied into
        // the texture source created below.
        String offsetString = mSource.getOffset();
        mRenderer.getRenderModel().getCamera().s(false);
        mRenderer.onResume();
        // The surface is created and then sized to the target output, and both blur buffers use
        // the same target size.
        mRenderer.onRenderSurfaceCreated(null, (GL10) eglContext.getGL(), -1, -1);
        mRenderer.onRenderSurfaceSizeChanged((GL10) eglContext.getGL(), targetWidth, targetHeight);
        mBlurWriteRenderTarget = new b(mRenderer.getId(), "blur_write_render_target", targetWidth, targetHeight);
        mBlurReadRenderTarget = new b(mRenderer.getId(), "blur_read_render_target", targetWidth, targetHeight);
        mBlurWriteRenderTarget.d();
        mBlurReadRenderTarget.d();
        Log.i(TAG, " target:" + defaultFramebuffer);
        // The texture source takes its size from the parsed media, not from init's width and
        // height, and is marked as an OES texture and dual stream as the caller requires.
        TextureSource sourceFromTexture = (TextureSource) SourceFactory.createSourceFromTexture(mSource.getWidth(), mSource.getHeight());
        sourceFromTexture.updateOffset(offsetString);
        sourceFromTexture.setIsOESTexture(oesTexture);
        sourceFromTexture.setDualStream(mExportParam.isDualStream());
        mRenderer.setTextureDirty(sourceFromTexture);
        List<c> filters = mRenderer.getPostProcessingManager().c();
        c f = filters.get(filters.size() - 1);
        f.setRotated(yRotate);
        // For this output filter type, a y-rotated output also renders the model back-sided.
        if (f instanceof k.a.o.g.c) {
            mRenderer.getRenderModel().setBackSided(yRotate);
        }
        Log.i(TAG, " yRotated:" + yRotate);
        // Watermark rectangle adjustment runs only when at least two filters exist, because the
        // watermark filter sits second from last.
        if(filters.size() >= 2){
            c waterMarkfilter = filters.get(filters.size() - 2);
            changeWaterMarkRect(waterMarkfilter, targetHeight, targetWidth);
        }
        if (mExportParam.getCropRect() != null) {
            // The crop's left edge is negated while its top is passed as is.
            mRenderer.getPostProcessingManager().k(-mExportParam.getCropRect().left);
            mRenderer.getPostProcessingManager().l(mExportParam.getCropRect().top);
        }
        // One frame renders during init so the renderer finishes its GL setup before the first
        // real frame arrives.
        mRenderer.onRenderFrame((GL10) eglContext.getGL());
        mInited = true;
        // Culling and depth testing are disabled after each render, and filter repeats this after
        // every frame.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        if (mPlayStates != null && !mPlayStates.isEmpty()) {
            mTransformPointHelper = new TransformPointHelper();
            mTransformPointHelper.setStateList(mPlayStates);
        }
        // Always returns 0.
        return 0;
    }

    @Override
    public void deinit() {
        if (mInited) {
            if (mRenderer != null) {
                mRenderer.onPause();
                if (mBlurWriteRenderTarget != null) {
                    // Each blur buffer is released and nulled before the renderer is destroyed,
                    // because the release uses the renderer's id.
                    d_2.f(mRenderer.getId()).q(mBlurWriteRenderTarget.j());
                    mBlurWriteRenderTarget.j().O(true);
                    d_2.f(mRenderer.getId()).n(mBlurWriteRenderTarget.j());
                    mBlurWriteRenderTarget.f();
                    mBlurWriteRenderTarget = null;
                }
                if (mBlurReadRenderTarget != null) {
                    d_2.f(mRenderer.getId()).q(mBlurReadRenderTarget.j());
                    mBlurReadRenderTarget.j().O(true);
                    d_2.f(mRenderer.getId()).n(mBlurReadRenderTarget.j());
                    mBlurReadRenderTarget.f();
                    mBlurReadRenderTarget = null;
                }
                mRenderer.onDestroy();
                mRenderer.onRenderSurfaceDestroyed(null);
                mRenderer = null;
            }
            // The helper is cleared under the same play-state condition init used to create it.
            if (mPlayStates != null && !mPlayStates.isEmpty()) {
                mTransformPointHelper.clear();
                mTransformPointHelper = null;
            }
        }
        // Reset even when init never ran, so a second deinit does nothing.
        mInited = false;
    }

    @Override
    public int filter(TextureFilter.Frame frame) {
        Log.d(TAG, "filter frame blurIndex = " + frame.blurIndex + ", renderTarget = " + frame.renderTarget);
        EGL10 egl10 = (EGL10) EGLContext.getEGL();
        EGLContext eglContext = egl10.eglGetCurrentContext();
        // Binds this frame's texture id to the renderer's primary texture, and binds the secondary
        // one only for dual-stream exports that have a secondary texture.
        mRenderer.getTextureHolder().getTexture().I(frame.textureId);
        if (mExportParam.isDualStream() && mRenderer.getTextureHolder().getSecondaryTexture()!= null) {
            mRenderer.getTextureHolder().getSecondaryTexture().I(frame.secTextureId);
        }
        if (mGyroDecoder != null && mGyroDecoder.isDefaultApplyed()) {
            if (mExportParam.isBulletTime()) {
                // Raw timestamps are in milliseconds and the decoders take microseconds, e.g. 40
                // ms becomes 40000.
                applyRSC(frame.rawPtsMs * 1000L);
            } else if (mExportParam.isRSCEnable()) {
                applyRSC(frame.rawPtsMs * 1000L);
            } else {
                // The bidirectional decoder yields a matrix that is transposed and set as the
                // model's post matrix; a null matrix leaves the previous post matrix in place.
                float[] matrix = mGyroDecoder.getMatrix(frame.rawPtsMs * 1000L, true);
                if (matrix != null) {
                    org.rajawali3d.math.Matrix4 postMatrix = new org.rajawali3d.math.Matrix4(matrix);
                    postMatrix.transpose();
                    mRenderer.getRenderModel().setPostMatrix(postMatrix);
                }
            }

        }
        applyWaterMark(frame.waterMarkOff);
        applyDefaultView();
        if(mPlayStates != null && !mPlayStates.isEmpty()) {
            applyPlayState(frame.rawPtsMs);
        }
        // The framebuffer and blend inputs must be set before onRenderFrame, because that call
        // renders through the post-processing chain.
        applyMotionBlur(frame.renderTarget, frame.blurIndex);
        mRenderer.onRenderFrame((GL10) eglContext.getGL());
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // Swapped unconditionally, including after final frames rendered to the default
        // framebuffer.
        swapBlurRenderTarget();
        // Always returns 0.
        return 0;
    }

}
