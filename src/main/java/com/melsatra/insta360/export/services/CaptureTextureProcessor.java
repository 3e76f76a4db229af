/*
 * Renders each incoming video frame through a panorama renderer: the constructor picks a gyro
 * stabilizer decoder from the capture request, and init, on a thread with a current EGL context,
 * builds and configures the renderer supplied by the Callback. filter then runs per frame in a
 * fixed order: bind the frame texture, apply gyro stabilization, apply the default view, apply
 * interpolated keyframe animation, apply play-state transforms, then render. Later steps overwrite
 * camera values set by earlier ones. deinit releases the renderer and play-state helper, and init
 * must run again before further filtering.
 */
package com.melsatra.insta360.export.services;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.algorithm.Offset;
import com.melsatra.arveditor.filter.TextureFilter;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.TextureSource;
import com.melsatra.insta360.arutils.utils.BidirectionalGyroStabilizerDecoder;
import com.melsatra.insta360.arutils.utils.FulldataGyroStabilizerDecoder;
import com.melsatra.insta360.arutils.utils.IGyroStabilizerDecoder;
import com.melsatra.insta360.arutils.utils.MetaUtil;
import com.melsatra.insta360.playstate.PlayState;
import com.melsatra.insta360.playstate.StatePoint;
import com.melsatra.insta360.playstate.TransformPointHelper;
import com.melsatra.insta360.sdk.render.controller.gyro.RollingShutterGyroStabilizerDecoder;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import k.a.c;
import k.a.n.MathUtils;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

/**
 * Holds per-capture render state; filter may only run between init and deinit, because mRenderer
 * is null outside that window.
 */
public class CaptureTextureProcessor implements TextureFilter {

    private static final String TAG = "CaptureTextureProcessor";
    private Insta360PanoRenderer mRenderer;
    private List<AnimationState> mAnimationStates;
    /**
     * Set only once init has completed its first render; lets deinit skip teardown when init never
     * ran or teardown already happened.
     */
    private boolean mInited;


    private TransformPointHelper mTransformPointHelper;

    private List<PlayState> mPlayStates;

    private ISource mSource;
    /**
     * Stays null for non-video sources or when stabilization is off, so every gyro step checks it
     * first.
     */
    private IGyroStabilizerDecoder mGyroDecoder;
    private boolean mIsApplyGyroStabilizer = true;
    private CaptureRequest mCaptureRequest;
    private Context mContext;
    private Callback mCallback;

    /**
     * Chooses a decoder only for video with stabilization requested, in priority order: 120fps
     * full-data first, then rolling shutter if RSC is enabled, otherwise bidirectional. filter and
     * calculate repeat the same 120fps and RSC tests, so their branches match the decoder chosen
     * here.
     */
    public CaptureTextureProcessor(Context context, CaptureRequest request, Callback callback) {
        mCaptureRequest = request;
        mContext = context;
        mCallback = callback;
        mAnimationStates = mCaptureRequest.getAnimationStates();
        mPlayStates = mCaptureRequest.getPlayStates();
        mSource = SourceFactory.create(mCaptureRequest.getInput());
        mIsApplyGyroStabilizer = mCaptureRequest.isApplyGyroStabilizer();
        Log.i(TAG, "CaptureTextureProcessor, source type: " + mSource.getType() + ", applyPlayState gyro stabilizer ? " + (mIsApplyGyroStabilizer ? "yes" : "no"));
        if (mSource.getType() == SOURCE_TYPE.VIDEO && mIsApplyGyroStabilizer) {
            if (MetaUtil.is120fpsVideo(mCaptureRequest.getInput())) {
                mGyroDecoder = new FulldataGyroStabilizerDecoder(mCaptureRequest.getInput());
                Log.i(TAG, "using 120fps gyro stabilizer");
            } else if (mCaptureRequest.getRSCEnabled()) {
                mGyroDecoder = new RollingShutterGyroStabilizerDecoder(mCaptureRequest.getInput());
                ((RollingShutterGyroStabilizerDecoder) mGyroDecoder).setDirectionalEnable(mCaptureRequest.isDirectionalEnale());
                Log.i(TAG, "using rolling shutter gyro stabilizer");
            } else {
                mGyroDecoder = new BidirectionalGyroStabilizerDecoder(mCaptureRequest.getInput());
                Log.i(TAG, "using bidirectional gyro stabilizer");
            }
            Log.i(TAG, "gyro apply:" + mGyroDecoder.isDefaultApplyed());
        }

    }


    /**
     * Turns the decoder's float array into a Matrix4 and transposes it. Unless
     * MetaUtil.isVideoOfOne is true for the input, it combines the result element by element with
     * a sign mask whose -1 entries sit at array positions 2, 6, 8 and 9.
     */
    private Matrix4 getMatrix(float[] m) {
        Matrix4 matrix = new Matrix4(m);
        matrix.transpose();
        if (!MetaUtil.isVideoOfOne(mCaptureRequest.getInput())) {
            Matrix4 mirror = new Matrix4(new float[]{
                    1, 1, -1, 1,
                    1, 1, -1, 1,
                    -1, -1, 1, 1,
                    1, 1, 1, 1});
            MathUtils.multiplyElementwise(matrix, mirror);
        }
        return matrix;
    }

    /**
     * Only positive request values override the camera; a fov or distance of 0 leaves the
     * renderer's current value. filter calls this before animation and play state so those can
     * overwrite it.
     */
    public void applyDefaultView() {
        RenderModel renderModel = mRenderer.getRenderModel();
        if (mCaptureRequest.getFov() > 0.) {
            renderModel.getCamera().q(mCaptureRequest.getFov());
        }
        if (mCaptureRequest.getDistance() > 0.) {
            renderModel.getCamera().setZ(mCaptureRequest.getDistance());
        }
    }

    /**
     * Requires the helper built in init, which exists only when play states are non-empty; filter
     * checks the same condition before calling. A null point leaves the camera untouched.
     */
    public synchronized void applyPlayState(long ptsMs) {
        RenderModel renderModel = mRenderer.getRenderModel();
        StatePoint point = mTransformPointHelper.getTransformPointForced(ptsMs);
        if (point != null) {
            renderModel.getCamera().q(point.getFov());
            renderModel.getCamera().setZ(point.getDistance());

            // Angles arrive in radians and are converted to degrees for Quaternion.fromEuler, for
            // example PI/2 becomes 90.
            double yaw = point.getYaw() * 180.0 / Math.PI;
            double pitch = point.getPitch() * 180.0 / Math.PI;
            double roll = point.getRoll() * 180.0 / Math.PI;

            Quaternion quaternion = new Quaternion();
            quaternion.fromEuler(yaw, pitch, roll);
            renderModel.setOrientation(quaternion);
        }
    }

    /**
     * Casts unconditionally, so it must only be called when the constructor chose the
     * rolling-shutter decoder: RSC enabled and not 120fps, which is what filter checks. timeUs is
     * in microseconds.
     */
    public void applyRSC(long timeUs) {
        // The render model is attached as the decoder's holder on every call, so a model swapped
        // in the renderer is picked up on the next frame.
        RenderModel renderModel = mRenderer.getRenderModel();
        ((RollingShutterGyroStabilizerDecoder) mGyroDecoder).setHolder(renderModel);
        ((RollingShutterGyroStabilizerDecoder) mGyroDecoder).setRSCEnabled(true);
        c holder = ((RollingShutterGyroStabilizerDecoder) mGyroDecoder).getHolder();
        // Planar models receive a second matrix set as well; other models get only the first.
        if (renderModel instanceof PlanarRenderModel) {
            float[] rscMatrices = ((RollingShutterGyroStabilizerDecoder) mGyroDecoder).getRSCMatrices(timeUs, false);
            float[] rscMatrices2 = ((RollingShutterGyroStabilizerDecoder) mGyroDecoder).getRSCMatrices2(timeUs, false);
            holder.setRSCMatrices(rscMatrices);
            holder.setRSCMatrices2(rscMatrices2);
        } else {
            holder.setRSCMatrices(((RollingShutterGyroStabilizerDecoder) mGyroDecoder).getRSCMatrices(timeUs, false));
        }
    }

    /**
     * 120fps input ignores the timestamp and uses the first keyframe. Otherwise the keyframes
     * around ptsMs are interpolated. Layers 0 and 1 are both written, so the render model must
     * have at least two layers.
     */
    public synchronized void calculate(long ptsMs) {
        RenderModel renderModel = mRenderer.getRenderModel();
        AnimationState animationState;
        if (MetaUtil.is120fpsVideo(mCaptureRequest.getInput())) {
            animationState = generateTransformation();
        } else {
            animationState = applyTransformation(ptsMs);
        }

        renderModel.getCamera().q(animationState.getFov());
        renderModel.getCamera().setZ(animationState.getZDistance());
        renderModel.setOrientation(animationState.getOrientation());
        renderModel.getLayerAt(0).setOrientation(animationState.getLayer0Quaternion());
        renderModel.getLayerAt(1).setOrientation(animationState.getLayer1Quaternion());

    }

    /**
     * Teardown runs in order: pause, destroy, then surface-destroyed.
     */
    public void deinit() {
        if (!mInited) {
            return;
        }
        if (mRenderer != null) {
            mRenderer.onPause();
            mRenderer.onDestroy();
            mRenderer.onRenderSurfaceDestroyed(null);
            mRenderer = null;
        }
        // Mirrors the condition under which init created the helper.
        if (mPlayStates != null && !mPlayStates.isEmpty()) {
            mTransformPointHelper.clear();
            mTransformPointHelper = null;
        }
        mInited = false;
    }

    /**
     * Timestamps are converted per consumer: rawPtsMs times 1000 gives microseconds for the gyro
     * decoders, and ptsUs divided by 1000 gives milliseconds for keyframes. For example, ptsUs
     * 2500000 becomes 2500 ms. Play state uses rawPtsMs directly.
     */
    @Override
    public int filter(Frame frame) {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLContext eglContext = egl.eglGetCurrentContext();

        mRenderer.getTextureHolder().getTexture().I(frame.textureId);

        // Stabilization runs only when the decoder reports it applies by default, the same flag
        // init passed to the renderer.
        if (mGyroDecoder != null && mGyroDecoder.isDefaultApplyed()) {
            if (MetaUtil.is120fpsVideo(mCaptureRequest.getInput()) || !mCaptureRequest.getRSCEnabled()) {
                float[] m = mGyroDecoder.getMatrix(frame.rawPtsMs * 1000L, false);
                // A null matrix keeps whatever post matrix the render model already holds.
                if (m != null) {
                    Matrix4 gyroPostMatrix = getMatrix(m);
                    mRenderer.getRenderModel().setPostMatrix(gyroPostMatrix);
                }
            } else {
                applyRSC(frame.rawPtsMs * 1000L);
            }
        }

        applyDefaultView();

        // Keyframe interpolation needs at least one state; applyTransformation reads the first and
        // last entries.
        if (mAnimationStates != null && !mAnimationStates.isEmpty()) {
            calculate(frame.ptsUs / 1000L);
        }
        if (mPlayStates != null && !mPlayStates.isEmpty()) {
            applyPlayState(frame.rawPtsMs);
        }
        mRenderer.onRenderFrame((GL10) eglContext.getGL());

        // The renderer may leave culling and depth testing on, so they are switched off after each
        // render, as in init.
        GLES20.glDisable(GL10.GL_CULL_FACE);
        GLES20.glDisable(GL10.GL_DEPTH_TEST);

        return 0;
    }

    @Override
    public int init(int inputWidth, int inputHeight, boolean oesSrc, int zouMoDuSrc, boolean dstYRotated) {
        Log.i(TAG, "init");
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLContext eglContext = egl.eglGetCurrentContext();

        boolean applyGyro = false;
        if (mGyroDecoder != null) {
            applyGyro = mGyroDecoder.isDefaultApplyed();
        }
        mRenderer = mCallback.getRenderer(mSource, applyGyro);
        mRenderer.getPostProcessingManager().j(zouMoDuSrc);

        String offset = mSource.getOffset();
        // Only 120fps input with an offset has its offset converted by Offset.normal2One120fps;
        // otherwise the source's offset string is used unchanged.
        if (mSource.hasOffset() && MetaUtil.is120fpsVideo(mCaptureRequest.getInput())) {
            offset = Offset.normal2One120fps(mSource.getOffset());
            Log.i(TAG, "update offset from:" + mSource.getOffset() + " to:" + offset);
            mRenderer.getRenderModel().getCamera().s(true);
        } else {
            mRenderer.getRenderModel().getCamera().s(false);
        }

        mRenderer.onResume();
        mRenderer.onRenderSurfaceCreated(null, (GL10) eglContext.getGL(), -1, -1);
        mRenderer.onRenderSurfaceSizeChanged((GL10) eglContext.getGL(), mCallback.getViewportWidth(), mCallback.getViewportHeight());

        com.melsatra.nativeutils.Log.i(TAG, " target:" + zouMoDuSrc);
        // The texture source takes its size from the decoded source's width and height. It carries
        // the chosen offset and the OES flag into the renderer.
        TextureSource textureSource = (TextureSource) SourceFactory.createSourceFromTexture(mSource.getWidth(), mSource.getHeight());
        textureSource.updateOffset(offset);
        textureSource.setIsOESTexture(oesSrc);
        mRenderer.setTextureDirty(textureSource);

        // update post processor
        List<k.a.o.c> list = mRenderer.getPostProcessingManager().c();
        // Only the last post processor in the chain gets the rotation flag; an empty processor
        // list would throw here.
        k.a.o.c processor = list.get(list.size() - 1);
        processor.setRotated(dstYRotated);

        if (processor instanceof k.a.o.g.c) {
            mRenderer.getRenderModel().setBackSided(dstYRotated);
        }
        com.melsatra.nativeutils.Log.i(TAG, " yRotated:" + dstYRotated);

        int offsetX = mCallback.getViewportOffsetX();
        int offsetY = mCallback.getViewportOffsetY();
        mRenderer.getPostProcessingManager().k(offsetX);
        mRenderer.getPostProcessingManager().l(offsetY);


        // One frame is rendered during init before mInited is set, so deinit has teardown to do
        // even if filter never runs.
        mRenderer.onRenderFrame((GL10) eglContext.getGL());
        mInited = true;

        GLES20.glDisable(GL10.GL_CULL_FACE);
        GLES20.glDisable(GL10.GL_DEPTH_TEST);

        // The helper is built last and only for non-empty play states; applyPlayState and deinit
        // both depend on this.
        if (mPlayStates != null && !mPlayStates.isEmpty()) {
            mTransformPointHelper = new TransformPointHelper();
            mTransformPointHelper.setStateList(mPlayStates);
        }

        return 0;
    }

    /**
     * fov and zDistance are linear blends: fov 60 and 90 at ratio 0.5 give 75. Orientations are
     * slerped when both states have one, and layer quaternions only when s1 has layer 0. Otherwise
     * the X and Y axis angles are blended linearly. The result's time is 0.
     */
    public AnimationState mixAnimationState(AnimationState s1, AnimationState s2, double ratio) {
        AnimationState animationState;
        if (s1.getOrientation() != null && s2.getOrientation() != null) {
            double fov = s1.getFov() + ((s2.getFov() - s1.getFov()) * ratio);
            double zDistance = s1.getZDistance() + ((s2.getZDistance() - s1.getZDistance()) * ratio);
            Quaternion orientation = new Quaternion().slerp(s1.getOrientation(), s2.getOrientation(), ratio);
            if (s1.getLayer0Quaternion() != null) {
                Quaternion quaternion0 = new Quaternion().slerp(s1.getLayer0Quaternion(), s2.getLayer0Quaternion(), ratio);
                Quaternion quaternion1 = new Quaternion().slerp(s1.getLayer1Quaternion(), s2.getLayer1Quaternion(), ratio);
                animationState = new AnimationState(fov, zDistance, orientation, quaternion0, quaternion1, 0.);
            } else {
                animationState = new AnimationState(fov, zDistance, orientation, 0.);
            }
        } else {
            double fov = s1.getFov() + ((s2.getFov() - s1.getFov()) * ratio);
            double zDistance = s1.getZDistance() + ((s2.getZDistance() - s1.getZDistance()) * ratio);
            double angle_x = s1.getXAxisAngle() + ((s2.getXAxisAngle() - s1.getXAxisAngle()) * ratio);
            double angle_y = s1.getYAxisAngle() + ((s2.getYAxisAngle() - s1.getYAxisAngle()) * ratio);
            animationState = new AnimationState(fov, zDistance, angle_x, angle_y, 0.);
        }
        return animationState;
    }

    /**
     * Expects states in ascending time order. Before the first keyframe the first state is held,
     * and at or after the last keyframe the last state is held. For times 0, 1000 and 3000 with ms
     * 2000, src is 1000, dst is 3000 and ratio is 0.5.
     */
    private AnimationState applyTransformation(long ptsMs) {
        AnimationState src = null;
        AnimationState dst = null;
        double ms = ptsMs;
        if (ms < mAnimationStates.get(0).getTime()) {
            src = mAnimationStates.get(0);
            dst = mAnimationStates.get(0);
        } else if (ms >= mAnimationStates.get(mAnimationStates.size() - 1).getTime()) {
            src = mAnimationStates.get(mAnimationStates.size() - 1);
            dst = mAnimationStates.get(mAnimationStates.size() - 1);
        } else {
            for (int i = 0; i < mAnimationStates.size() - 1; i++) {
                if (ms >= mAnimationStates.get(i).getTime()
                        && ms < mAnimationStates.get(i + 1).getTime()) {
                    src = mAnimationStates.get(i);
                    dst = mAnimationStates.get(i + 1);
                }
            }
        }

        // Reached only when no consecutive pair brackets ms.
        if (src == null || dst == null) {
            throw new RuntimeException();
        }

        double duration = dst.getTime() - src.getTime();
        // Equal keyframe times would divide by zero, so the destination is returned fully blended.
        if (duration == 0) {
            return mixAnimationState(src, dst, 1.);
        }
        double ratio = (ms - src.getTime()) / duration;
        return mixAnimationState(src, dst, ratio);
    }

    /**
     * Used for 120fps input; it returns the first keyframe unchanged whatever the timestamp.
     */
    private AnimationState generateTransformation() {
        return mAnimationStates.get(0);
    }

    /**
     * Supplies the viewport size and offset used in init, plus the renderer to drive.
     */
    public interface Callback {
        int getViewportWidth();

        int getViewportHeight();

        int getViewportOffsetX();

        int getViewportOffsetY();

        int getFboWidth();

        int getFboHeight();

        /**
         * init passes whether the gyro decoder reports itself applied by default, or false when
         * there is no decoder.
         */
        Insta360PanoRenderer getRenderer(ISource source, boolean applyPlayState);
    }
}
