/*
 * Live camera preview view that renders the One2Camera USB stream through a SphericalStitchModel
 * at 30 frames per second. Its player factory builds a SurfacePlayerAdapter whose create and
 * release callbacks hand a Surface, a GlTarget or a DualStreamTarget to the camera and record them
 * in mSurface and mSecondarySurface. play() sends those recorded surfaces again, starts the
 * source, and reapplies logo, effect strategy and anti-shake through resetSettings. In dual-stream
 * mode the camera gets a target only once both surfaces exist, and the gyro matrix of each
 * rendered dual-stream surface is copied into the player's extra. An ICapturePlayerViewCallback
 * turns the dual-stream and GL-target modes on; without one, both stay off.
 */
package insta360.melsatra.com.sdk.support.preview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;

import com.melsatra.algorithm.Offset;
import com.melsatra.arplayer.DualStreamTarget;
import com.melsatra.arplayer.GlTarget;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.sdk.render.controller.gyro.GyroMatrixProvider;
import com.melsatra.insta360.sdk.render.controller.gyro.GyroMatrixType;
import com.melsatra.insta360.sdk.render.controller.gyro.VideoAntiShakeController;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerCallback;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.util.CaptureConfig;

import insta360.melsatra.com.sdk.support.IWork;
import insta360.melsatra.com.sdk.support.camera.One2Camera;
import insta360.melsatra.com.sdk.support.utils.Logger;

import k.a.t.a;

public class CapturePlayerView extends BasePlayerView {

    private static Logger sLogger = Logger.getLogger(CapturePlayerView.class);

    public interface ICapturePlayerViewCallback {
        boolean isDualStream();

        boolean isUseGLTarget();
    }

    private Object mSurface; // Surface or GlTarget handed to the camera
    /**
     * Second-stream surface, kept so that whichever of the two surfaces is created last can build
     * the DualStreamTarget.
     */
    private Surface mSecondarySurface;
    private DualStreamTarget.OnDualStreamFrameRenderCallback mDualStreamFrameRenderCallback = new DualStreamTarget.OnDualStreamFrameRenderCallback() {
        @Override
        public void onDualStreamSurfaceRender(DualStreamTarget stream, DualStreamTarget.DualExtra extra) {
            // The gyro matrix is stored under "glGyroMatrix" only when the delegate, the player
            // and its extra all exist; otherwise that frame's matrix is dropped.
            if (mPlayerDelegate != null && mPlayerDelegate.getPlayer() != null
                    && mPlayerDelegate.getPlayer().getExtra() != null) {
                mPlayerDelegate.getPlayer().getExtra().putFloatArray("glGyroMatrix", extra.getGyroMatrix());
            }
        }

        @Override
        public void onDualStreamFrameRender(DualStreamTarget stream, DualStreamTarget.DualShadowObj shadowObj) {

        }
    };
    private ICapturePlayerViewCallback mCapturePlayerViewCallback;
    /**
     * Set to true in initView and read by resetSettings; setApplyLogo changes it.
     */
    private boolean mIsApplyLogo;

    public void captureScreen(CaptureConfig config) {
        // Does nothing while there is no renderer.
        if (mRenderer == null) {
            return;
        }
        mRenderer.captureScreen(config);
    }

    public CapturePlayerView(Context context) {
        super(context);
    }

    public CapturePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CapturePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CapturePlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected Insta360PanoRenderer createRenderer() {
        // The renderer is built on the application context instead of the activity itself.
        Insta360PanoRenderer renderer = new Insta360PanoRenderer(mActivity.getApplicationContext());
        // The model and the screen are both created for this renderer's own id.
        renderer.init(getRenderInitEffectStrategy(), getPlayerFactory(), getRenderModel(renderer.getId()), getRenderScreen(renderer.getId()));
        // The only effect of this callback is a verbose log line for each fps value.
        renderer.setFPSUpdateListener(new a() {
            @Override
            public void onFPSUpdate(double fps) {
                sLogger.v("fps:" + fps);
            }
        });
        return renderer;
    }

    @Override
    protected IPlayerFactory getPlayerFactory() {
        return new IPlayerFactory() {
            @Override
            public org.rajawali3d.materials.textures.a makePlayer(PlayerCallback playerCallback) {
                return new SurfacePlayerAdapter() {
                    @Override
                    public boolean isPlaying() {
                        // Playing is tied to the camera's preview status, not to whether frames
                        // have arrived.
                        return One2Camera.getInstance().getPreviewStatus() == One2Camera.PreviewStatus.OPENED;
                    }

                    @Override
                    public boolean useGLTarget() {
                        if (mCapturePlayerViewCallback != null) {
                            return mCapturePlayerViewCallback.isUseGLTarget();
                        }
                        return false;
                    }

                    @Override
                    public boolean isCompleteState() {
                        // Always false, so this live source never reports a completed state.
                        return false;
                    }

                    @Override
                    public boolean useDualStream() {
                        if (mCapturePlayerViewCallback != null) {
                            return mCapturePlayerViewCallback.isDualStream();
                        }
                        return false;
                    }

                    @Override
                    public void onCreateGLTarget(GlTarget glTarget) {
                        // A GL target goes to the camera as it is, with no dual-stream wrapping.
                        One2Camera.getInstance().setCameraSurface(glTarget);
                        mSurface = glTarget;
                    }

                    @Override
                    public void onCreateSurface(Surface surface) {
                        // In dual-stream mode, if the secondary surface does not exist yet, the
                        // camera gets nothing here; the surface is still recorded so
                        // onCreateSecSurface can build the pair later.
                        if (useDualStream()) {
                            if (mSecondarySurface != null) {
                                One2Camera.getInstance().setCameraSurface(new DualStreamTarget(mDualStreamFrameRenderCallback, surface, mSecondarySurface));
                            }
                        } else {
                            One2Camera.getInstance().setCameraSurface(surface);
                        }
                        mSurface = surface;
                    }

                    @Override
                    public void onReleaseGLTarget(GlTarget glTarget) {
                        One2Camera.getInstance().setCameraSurface(null);
                        mSurface = null;
                    }

                    @Override
                    public void onCreateSecSurface(Surface surface) {
                        // The pair is built only when the primary is a plain Surface; with a
                        // GlTarget or no primary, the secondary is only recorded.
                        if (mSurface != null) {
                            if (mSurface instanceof Surface) {
                                One2Camera.getInstance().setCameraSurface(new DualStreamTarget(mDualStreamFrameRenderCallback, (Surface) mSurface, surface));
                            }
                        }
                        mSecondarySurface = surface;
                    }

                    @Override
                    public void onReleaseSecSurface(Surface surface) {
                        // The base release runs first, then both camera surfaces are cleared.
                        super.onReleaseSecSurface(surface);
                        One2Camera.getInstance().setCameraSurface(null, null);
                        mSecondarySurface = null;
                    }

                    @Override
                    public void onReleaseSurface(Surface surface) {
                        // The camera drops the released surface in either mode, as in
                        // onReleaseGLTarget.
                        One2Camera.getInstance().setCameraSurface(null);
                        mSurface = null;
                    }
                };
            }
        };
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        return new LittleStarStrategy(100, 650, -1, -1, 0);
    }

    @Override
    protected RenderModel getRenderModel(String id) {
        return new SphericalStitchModel(id);
    }

    @Override
    protected float getRenderFrameRate() {
        return 30;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void destroyResources() {
        // The camera surface is released before the base class tears down the remaining resources.
        One2Camera.getInstance().releaseSurface();
        super.destroyResources();
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        // Every new view starts with the logo on.
        mIsApplyLogo = true;
    }

    public void playSource() {
        play();
    }

    public void play() {
        // Both URLs are always set to the USB stream name, whatever they held before.
        mUrl = One2Camera.getUSBStreamName();
        mUrlForParse = One2Camera.getUSBStreamName();
        // Resources are created if needed; after that, play returns with nothing started when the
        // preview is not OPENED or no renderer exists, so it has to be called again once both are
        // ready.
        if (!mIsResourcesAvailable) {
            createResources();
        }
        One2Camera camera = One2Camera.getInstance();
        if (camera.getPreviewStatus() != One2Camera.PreviewStatus.OPENED) {
            return;
        }
        if (mRenderer == null) {
            return;
        }
        // The recorded surfaces may have been created before the preview opened, so they are
        // handed to the camera again; in dual-stream mode this happens only once the secondary
        // surface exists too.
        if (mSurface != null) {
            if (mPlayerDelegate.getPlayer().useDualStream()) {
                if (mSecondarySurface != null) {
                    camera.setCameraSurface(mSurface, mSecondarySurface);
                }
            } else {
                camera.setCameraSurface(mSurface);
            }
        }
        ISource source = SourceFactory.create(One2Camera.getUSBStreamName(), Offset.convertOffset(10, camera.getMediaOffset()));
        // mRenderModel is refreshed from the renderer before applySecondaryRenderModel and
        // resetSettings, because setAntiShakeMode passes it to the anti-shake helper.
        mRenderModel = mRenderer.getRenderModel();
        mRenderer.getSourceManager().start(source);
        applySecondaryRenderModel();
        resetSettings();
    }

    @Override
    public void onDestroy() {
        destroyResources();
        // -2 means there is no saved orientation to restore
        if (mActivityOrientation != -2 && mActivity != null) {
            mActivity.setRequestedOrientation(mActivityOrientation);
        }
        // Cleared only after the orientation restore above, which still needs the activity.
        mActivity = null;
    }

    @Override
    protected void resetSettings() {
        // Order: logo, then the current strategy with no animation, then DEFAULT anti-shake, so
        // any mode set earlier is replaced on every play.
        setLogoEnabled(mIsApplyLogo);
        setRenderEffectStrategy(mRenderEffectStrategy, false);
        setAntiShakeMode(IWork.AntiShakeMode.DEFAULT);
    }

    public void setApplyLogo(boolean applyLogo) {
        // Setting the same value again does nothing.
        if (mIsApplyLogo == applyLogo) {
            return;
        }
        mIsApplyLogo = applyLogo;
        // The new value is stored even without a renderer or current source, so the next
        // resetSettings applies it.
        if (mRenderer == null || mRenderer.getSourceManager().getCurrentSource() == null) {
            return;
        }
        setLogoEnabled(mIsApplyLogo);
    }

    public void setEffectStrategy(IRenderEffectStrategy strategy) {
        if (mRenderer == null) {
            return;
        }
        // Only the classes are compared, so a new strategy of the same class with different values
        // is ignored.
        if (mRenderer.getRenderEffectStrategy().getClass().equals(strategy.getClass())) {
            return;
        }
        // Gestures are off while the animated switch is started and turned on afterwards, so they
        // end up enabled even if they were disabled before.
        if (mGestureController != null) {
            mGestureController.setEnabled(false);
        }
        ApplyAttributeUtils.setEffectStrategy(mRenderer, strategy, true);
        if (mGestureController != null) {
            mGestureController.setEnabled(true);
        }
    }

    public void setDualStreamCallback(ICapturePlayerViewCallback capturePlayerViewCallback) {
        mCapturePlayerViewCallback = capturePlayerViewCallback;
    }

    @Override
    public void setAntiShakeMode(IWork.AntiShakeMode mode) {
        if (mRenderer == null) {
            return;
        }
        mAntiShakeMode = mode;
        // Basic anti-shake is always enabled here, with a new controller from
        // getVideoAntiShakeController.
        ApplyAttributeUtils.setBasicAntishakeEnabled(true, mRenderer, mRenderModel, getVideoAntiShakeController(mode));
    }

    @Override
    public VideoAntiShakeController getVideoAntiShakeController(IWork.AntiShakeMode mode) {
        VideoAntiShakeController controller;
        // Each call builds a new controller whose provider reports type ONE and reads the camera's
        // current gyro matrix on every request, whatever lastFrameTime is.
        controller = new VideoAntiShakeController(new GyroMatrixProvider() {
                    @Override
                    public GyroMatrixType getGyroMatrixType() {
                        return GyroMatrixType.ONE;
                    }

                    @Override
                    public float[] getMatrix(double lastFrameTime) {
                        return One2Camera.getInstance().getCurrentGyroMatrix();
                    }
                }
        );
        return controller;
    }
}
