/*
 * Hosts a 360° or flat media player inside a FrameLayout and builds its rendering pipeline on the
 * first playback request. playWork and playSource pass through playSourceInner to a background
 * LoadExtraDataThread, which parses the file's extra data with ARObject and then posts play() back
 * to the main thread. play saves the request and creates the PanoramaView, renderer, controllers
 * and listeners if they do not already exist. startSource then picks a render model, reuses or
 * replaces the current one, and re-applies gyro, logo, anti-shake, head-tracker, VR and effect
 * settings through resetSettings. destroyResources tears the pipeline down, and onResume rebuilds
 * it from the saved work or URL.
 */
package insta360.melsatra.com.sdk.support.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ACallback;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.HeadTrackerController;
import com.melsatra.insta360.sdk.render.controller.gyro.VideoAntiShakeController;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;
import com.melsatra.insta360.sdk.render.util.CoverParametersConverter;
import com.melsatra.insta360.sdk.render.view.PanoramaView;

import insta360.melsatra.com.sdk.R;
import insta360.melsatra.com.sdk.support.IPlayerView;
import insta360.melsatra.com.sdk.support.IWork;
import insta360.melsatra.com.sdk.support.Logo;
import insta360.melsatra.com.sdk.support.utils.Logger;

import java.lang.ref.WeakReference;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

/**
 * Subclasses change behaviour by overriding the protected hooks, such as needSpherical,
 * autoPlayAfterPrepared, isLooping, getPlayerFactory and the create/apply methods. The base
 * versions return fixed defaults or do nothing.
 */
public class BasePlayerView extends FrameLayout implements IPlayerView
{

    private static final Logger sLogger = Logger.getLogger(BasePlayerView.class);
    /**
     * 内部 view
     */
    protected PanoramaView mPanoramaView;

    /**
     * 是否是全景渲染
     */
    protected boolean mPlayAsPanorama;

    /**
     * Set in saveParams. playWork passes a null url, so this is null while a work is playing.
     * mUrlForParse is set in both cases and names the file whose extra data is parsed and
     * released.
     */
    protected String mUrl;
    protected String mUrlForParse;

    /**
     * when set source is IWork,support anti shake and gyro auto
     */
    protected IWork mWork;

    /**
     * Created in initController once the renderer exists, and set back to null by
     * destroyResources.
     */
    protected GestureController mGestureController;
    protected HeadTrackerController mHeadTrackerController;
    protected Insta360PanoRenderer mRenderer;
    protected PlayerDelegate mPlayerDelegate;
    /**
     * Tracks the model the renderer is drawing after startSource. Setters such as
     * setGyroManualMatrix apply their values to this field, so it must be assigned before
     * resetSettings runs.
     */
    protected RenderModel mRenderModel;

    /**
     * Created lazily by getLogoDefault and kept afterwards.
     */
    private Logo mLogo;
    /**
     * Written only by setAntiShakeMode, which returns early unless there is a renderer and the
     * work is a video.
     */
    protected IWork.AntiShakeMode mAntiShakeMode;
    protected Matrix4 mGyroManualMatrix;
    protected IRenderEffectStrategy mRenderEffectStrategy;

    /**
     * Set by onDestroy. After that, play ignores every later request, including ones posted by a
     * load thread that is still running.
     */
    protected boolean mIsDestroyed;
    protected boolean mIsLoadingExtraData;
    protected boolean mIsLoadingSource;
    /**
     * True from the end of createResources until destroyResources. play and onResume check it to
     * decide whether the pipeline must be rebuilt.
     */
    protected boolean mIsResourcesAvailable;

    /**
     * Marks a pause that onResume must not undo. It is set by pause(true) and by the prepared
     * listener when auto-play is off. It is cleared by resume and saveParams.
     */
    protected boolean mIsUserPaused;
    protected boolean mIsGyroAutoEnabled;
    protected boolean mIsHeadTrackerEnabled;
    protected boolean mIsVREnabled;

    protected boolean mIsLogoEnabled;
    /**
     * Holds -2 until createHeadTrackerController reads the activity's requested orientation into
     * it. onDestroy restores that orientation.
     */
    protected int mActivityOrientation;
    protected Activity mActivity;
    private IPlayerViewListener mPlayerViewListener;
    /**
     * Consumed when a source finishes loading, to restore the view direction, field of view,
     * distance and seek position.
     */
    protected RestoreStateParams mRestoreStateParams;
    /**
     * An offset given through setOffset. It takes priority over the source's own offset in
     * getOffset and is cleared for each new playback in saveParams.
     */
    protected String mOffset;

    /**
     * Every constructor calls initView, which casts the context to Activity. The view must
     * therefore be created with an Activity context, or a ClassCastException is thrown.
     */
    public BasePlayerView(Context context)
    {
        super(context);
        initView(context);
    }

    public BasePlayerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public BasePlayerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BasePlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public IWork.AntiShakeMode getAntiShakeMode()
    {
        return mAntiShakeMode;
    }

    /**
     * Only a video work supplies its own mode. Photos, plain URLs and the no-work case all give
     * NONE. resetSettings applies the result for each new source.
     */
    public IWork.AntiShakeMode getAntiShakeModeDefault()
    {
        if (mWork != null && mWork.isVideo())
        {
            return mWork.getAntiShakeMode();
        }
        return IWork.AntiShakeMode.NONE;
    }

    /**
     * Returns the camera's Z position in the current render model. It logs an error and returns 0
     * when there is no renderer or model yet, for example before the first play or after
     * destroyResources.
     */
    @Override
    public double getDistance()
    {
        if (mRenderer != null && mRenderer.getRenderModel() != null)
        {
            return mRenderer.getRenderModel().getCamera().getZ();
        }
        sLogger.e("getDistance null pointer");
        return 0f;
    }

    /**
     * Like getDistance, this falls back to 0 and logs an error when no renderer or render model
     * exists.
     */
    @Override
    public double getFov()
    {
        if (mRenderer != null && mRenderer.getRenderModel() != null)
        {
            return mRenderer.getRenderModel().getCamera().j();
        }
        sLogger.e("getFov null pointer");
        return 0f;
    }

    @Override
    public GestureController getGestureController()
    {
        return mGestureController;
    }

    /**
     * Photos of a work only; anything else gets a freshly constructed Matrix4.
     */
    public Matrix4 getGyroAutoMatrixDefault()
    {
        if (mWork != null && mWork.isPhoto())
        {
            return mWork.getGyroAutoMatrix();
        }
        return new Matrix4();
    }

    public Matrix4 getGyroManualMatrix4()
    {
        return mGyroManualMatrix;
    }

    /**
     * Without a work, a freshly constructed Matrix4 is returned.
     */
    public Matrix4 getGyroManualMatrixDefault()
    {
        if (mWork == null)
        {
            return new Matrix4();
        }
        return mWork.getEulerMatrix();
    }

    /**
     * The logo built here is cached in mLogo, so every later call returns the same instance.
     */
    public Logo getLogoDefault()
    {
        if (mLogo == null)
        {
            mLogo = new Logo(R.drawable.logo_camera);
        }
        return mLogo;
    }

    /**
     * A non-empty offset from setOffset wins. Otherwise the current source's offset is returned.
     * The result is an empty string when the renderer, its source manager or the current source is
     * missing.
     */
    @Nullable
    public String getOffset()
    {
        if (!TextUtils.isEmpty(mOffset))
        {
            return mOffset;

        }
        if (mRenderer == null || mRenderer.getSourceManager() == null
                || mRenderer.getSourceManager().getCurrentSource() == null)
        {
            return "";
        }
        return mRenderer.getSourceManager().getCurrentSource().getOffset();
    }

    @Override
    public IRenderEffectStrategy getRenderEffectStrategy()
    {
        return mRenderEffectStrategy;
    }

    /**
     * Maps the work's anti-shake mode onto the controller's modes. NONE and any unmapped value
     * leave the mode null, so the method returns null. A controller needs mPlayerDelegate to be
     * set. When the work asks for customised rolling-shutter parameters, its gyro timestamp is
     * narrowed to int and its shutter time to float.
     */
    public VideoAntiShakeController getVideoAntiShakeController(IWork.AntiShakeMode mode)
    {
        VideoAntiShakeController videoAntiShakeController = null;
        VideoAntiShakeController.AntiShakeMode antiShakeMode;
        switch (mode)
        {
            case BULLET_TIME:
                antiShakeMode = VideoAntiShakeController.AntiShakeMode.BULLET_TIME;
                break;
            case DIRECTIONAL:
                antiShakeMode = VideoAntiShakeController.AntiShakeMode.ROLLING_SHUTTER_DIRECTIONAL;
                break;
            case DEFAULT:
                antiShakeMode = VideoAntiShakeController.AntiShakeMode.ROLLING_SHUTTER;
                break;
            default:
                antiShakeMode = null;
                break;
        }
        if (antiShakeMode != null)
        {
            if (mWork != null && mWork.useCustomizedRollingShutterParams())
            {
                return new VideoAntiShakeController(mUrlForParse, mPlayerDelegate.getPlayer(), antiShakeMode,
                        (int) mWork.getGyroTimestamp(), (float) mWork.getRollingShutterTime());
            }
            else
            {
                return new VideoAntiShakeController(mUrlForParse, mPlayerDelegate.getPlayer(), antiShakeMode);
            }
        }

        return videoAntiShakeController;
    }

    /**
     * This getter and the ones below return 0 or false when no player delegate exists, that is,
     * before resources are created or after destroyResources.
     */
    @Override
    public long getVideoCurrentPosition()
    {
        if (mPlayerDelegate != null)
        {
            return mPlayerDelegate.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public long getVideoTotalDuration()
    {
        if (mPlayerDelegate != null)
        {
            return mPlayerDelegate.getDuration();
        }
        return 0;
    }

    @Override
    public float getVolume()
    {
        if (mPlayerDelegate != null)
        {
            return mPlayerDelegate.getVolume();
        }
        return 0;
    }

    public IWork getWork()
    {
        return mWork;
    }

    public boolean isAntiShakeEnabled()
    {
        return mAntiShakeMode != IWork.AntiShakeMode.NONE;
    }

    public boolean isGyroAutoEnabled()
    {
        return mIsGyroAutoEnabled;
    }

    /**
     * Only photos of a work carry an automatic gyro setting. Videos, plain URLs and the no-work
     * case give false.
     */
    public boolean isGyroAutoEnabledDefault()
    {
        if (mWork != null && mWork.isPhoto())
        {
            return mWork.isGyroAutoEnabled();
        }
        return false;
    }

    public boolean isHeadTrackerEnabled()
    {
        return mIsHeadTrackerEnabled;
    }

    @Override
    public boolean isLoadingExtraData()
    {
        return mIsLoadingExtraData;
    }

    @Override
    public boolean isLoadingSource()
    {
        return mIsLoadingSource;
    }

    public boolean isLogoEnabled()
    {
        return mIsLogoEnabled;
    }

    /**
     * Without a work, the logo is off by default.
     */
    public boolean isLogoEnabledDefault()
    {
        if (mWork != null)
        {
            return mWork.isLogoEnabled();
        }
        return false;
    }

    /**
     * Reports whether the delegate has reached its completion state. Without a delegate it reports
     * false.
     */
    public boolean isPlayCompleteState()
    {
        if (mPlayerDelegate != null)
        {
            return mPlayerDelegate.isCompleteState();
        }
        return false;
    }

    @Override
    public boolean isPlaying()
    {
        if (mPlayerDelegate != null)
        {
            return mPlayerDelegate.isPlaying();
        }
        return false;
    }

    /**
     * True when no renderer exists yet. Otherwise it asks the source manager whether a current
     * source is set.
     */
    @Override
    public boolean isSourceNull()
    {
        return mRenderer == null || mRenderer.getSourceManager().getCurrentSource() == null;
    }

    public boolean isVREnabled()
    {
        return mIsVREnabled;
    }

    /**
     * Resources are destroyed before the file extras are released. releaseFileExtras reads
     * mUrlForParse, which is still set at that point. Clearing mActivity and setting mIsDestroyed
     * last turns later play requests into no-ops.
     */
    @Override
    public void onDestroy()
    {
        destroyResources();
        releaseFileExtras();
        // -2 means the activity orientation was never read, so there is nothing to restore
        if (mActivityOrientation != -2)
        {
            if (mActivity != null)
            {
                mActivity.setRequestedOrientation(mActivityOrientation);
            }
        }
        mActivity = null;
        mIsDestroyed = true;
    }

    @Override
    public void onPause()
    {
        pause(false);
    }

    /**
     * Does nothing if nothing was ever played. If the pipeline was destroyed, the saved work or
     * URL is played again, which re-parses the extra data and rebuilds everything. Otherwise
     * playback resumes unless it was a user pause. For example, onPause calls pause(false), so the
     * next onResume resumes, while pause(true) keeps the video paused.
     */
    @Override
    public void onResume()
    {
        if (mUrl == null && mWork == null)
        {
            return;
        }
        if (!mIsResourcesAvailable)
        {
            if (mWork != null)
            {
                playWork(mWork);
            }
            else
            {
                playSource(mUrl, mPlayAsPanorama);
            }
        }
        else if (mIsUserPaused == false)
        {
            resume();
        }
    }

    /**
     * Acts only while the video is playing. The flag records whether this pause should survive
     * onResume, so calling pause when already paused leaves the earlier flag unchanged.
     */
    @Override
    public void pause(boolean abandonFocus)
    {
        if (mPlayerDelegate != null && mPlayerDelegate.isPlaying())
        {
            mIsUserPaused = abandonFocus;
            mPlayerDelegate.pause();
        }
    }

    public void playSource(String url)
    {
        playSource(url, true);
    }

    @Override
    public void playWork(IWork work)
    {
        playWork(work, null);
    }

    /**
     * Destroys and then re-initialises the same player object that the delegate holds, without
     * touching the renderer or the view.
     */
    public void resetPlayer()
    {
        if (mPlayerDelegate != null && mPlayerDelegate.getPlayer() != null)
        {
            mPlayerDelegate.getPlayer().destroy();
            mPlayerDelegate.getPlayer().initPlayer();
        }
    }

    @Override
    public void resume()
    {
        if (mPlayerDelegate != null && !mPlayerDelegate.isPlaying())
        {
            mIsUserPaused = false;
            mPlayerDelegate.resume();
        }
    }

    @Override
    public void seekTo(int pos)
    {
        if (mPlayerDelegate != null)
        {
            mPlayerDelegate.seekTo(pos);
        }
    }

    /**
     * Ignored when there is no renderer, no work, or a photo work, so plain URLs and photos never
     * get rolling-shutter anti-shake. The three shake modes enable it with a controller built for
     * that mode. NONE disables it and passes no controller.
     */
    public void setAntiShakeMode(IWork.AntiShakeMode antiShakeMode)
    {
        if (mRenderer == null || mWork == null || mWork.isPhoto())
        {
            return;
        }
        mAntiShakeMode = antiShakeMode;
        switch (antiShakeMode)
        {
            case BULLET_TIME:
            case DIRECTIONAL:
            case DEFAULT:
                ApplyAttributeUtils.setRollingShutterAntishakeEnabled(true, mRenderer, mRenderModel,
                        getVideoAntiShakeController(antiShakeMode));
                break;
            case NONE:
                ApplyAttributeUtils.setRollingShutterAntishakeEnabled(false, mRenderer, mRenderModel, null);
                break;
            default:
                break;
        }
    }

    /**
     * Both arrays are {width, height}. The display aspect is fitted inside the parent using
     * integer division. For parent {1080, 1920} and display {1920, 960}, the height needed is
     * 1080*960/1920 = 540, which is not above 1920, so the size becomes 1080x540. For display
     * {960, 1920}, the height needed is 2160, which is above 1920, so the size becomes 960x1920.
     */
    @Override
    public void setDisplaySize(int[] parentSize, int[] displaySize)
    {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (parentSize[0] * displaySize[1] / displaySize[0] > parentSize[1])
        {
            layoutParams.width = parentSize[1] * displaySize[0] / displaySize[1];
            layoutParams.height = parentSize[1];
        }
        else
        {
            layoutParams.width = parentSize[0];
            layoutParams.height = parentSize[0] * displaySize[1] / displaySize[0];
        }
        setLayoutParams(layoutParams);
    }

    /**
     * Applies to photos of a work only. Turning it off applies a freshly constructed Matrix4 instead of
     * the work's value.
     */
    public void setGyroAutoEnabled(boolean gyroAutoEnabled)
    {
        if (mWork == null || mWork.isVideo())
        {
            return;
        }
        mIsGyroAutoEnabled = gyroAutoEnabled;
        if (gyroAutoEnabled)
        {
            ApplyAttributeUtils.setGyroAutoMatrix(mRenderModel, getGyroAutoMatrixDefault());
        }
        else
        {
            ApplyAttributeUtils.setGyroAutoMatrix(mRenderModel, new Matrix4());
        }
    }

    /**
     * Stores the matrix and pushes it straight into the current render model.
     */
    public void setGyroManualMatrix(Matrix4 matrix)
    {
        mGyroManualMatrix = matrix;
        ApplyAttributeUtils.setGyroManualMatrix(mGyroManualMatrix, mRenderModel);
    }

    /**
     * The requested state is stored even when not in panorama mode, but it takes effect only in
     * panorama mode. resetSettings re-applies the stored value to each new source.
     */
    public void setHeadTrackerEnabled(boolean enabled)
    {
        mIsHeadTrackerEnabled = enabled;
        ApplyAttributeUtils.setHeadTrackerEnabled(mPlayAsPanorama && enabled, mGestureController,
                mHeadTrackerController);
    }

    @Override
    public void setInterceptTouchEvent(boolean intercept)
    {
        mPanoramaView.setInterceptTouchEvent(intercept);
    }

    /**
     * Enabling needs mActivity and mRenderer to be non-null. The logo is placed according to
     * needSpherical and the source type parsed from mUrlForParse. Disabling removes the logo only
     * if the model currently has one.
     */
    public void setLogoEnabled(boolean logoEnabled)
    {
        mIsLogoEnabled = logoEnabled;
        if (logoEnabled)
        {
            ApplyAttributeUtils.setLogo(getLogoDefault(), mActivity.getApplicationContext(), needSpherical(),
                    mRenderer.getId(), mRenderModel, ApplyAttributeUtils.getSourceType(mUrlForParse));
        }
        else if (ApplyAttributeUtils.hasLogo(mRenderModel))
        {
            ApplyAttributeUtils.removeLogo(mRenderModel);
        }
    }

    /**
     * Ignored when there is no renderer or no current source, and in that case the stored override
     * stays unchanged. Otherwise it updates the source and marks the source manager's model dirty,
     * so the new offset is picked up.
     */
    public void setOffset(String offset)
    {
        if (mRenderer == null)
        {
            return;
        }
        ISource currentSource = mRenderer.getSourceManager().getCurrentSource();
        if (currentSource == null)
        {
            return;
        }
        mOffset = offset;
        currentSource.updateOffset(offset);

        mRenderer.getSourceManager().setModelDirty();
    }

    @Override
    public void setPlayerViewListener(IPlayerViewListener listener)
    {
        mPlayerViewListener = listener;
    }

    /**
     * A null strategy is ignored. This is why resetSettings, which passes mRenderEffectStrategy,
     * leaves the renderer's initial strategy alone until a caller sets one.
     */
    @Override
    public void setRenderEffectStrategy(IRenderEffectStrategy strategy, boolean isAnim)
    {
        if (strategy == null)
        {
            return;
        }
        mRenderEffectStrategy = strategy;
        ApplyAttributeUtils.setEffectStrategy(mRenderer, strategy, isAnim);
    }

    /**
     * Like head tracking, VR takes effect only in panorama mode. The current head-tracker state
     * and the activity's requested orientation are passed along so the helper can configure both
     * controllers together.
     */
    public void setVREnabled(boolean vrEnabled)
    {
        mIsVREnabled = vrEnabled;
        ApplyAttributeUtils.setVRModeEnabled(mPlayAsPanorama && vrEnabled, mActivity, mIsHeadTrackerEnabled,
                mRenderer, mGestureController, mHeadTrackerController, getSupportScreenOrientation());
    }

    @Override
    public void setVolume(float volume)
    {
        if (mPlayerDelegate != null)
        {
            mPlayerDelegate.setVolume(volume);
        }
    }

    public void stop()
    {
        if (mPlayerDelegate != null)
        {
            mPlayerDelegate.stop();
        }
    }

    /**
     * For plain sources, the same string serves as both the play URL and the file parsed for extra
     * data.
     */
    public void playSource(String source, boolean asPanorama)
    {
        playSource(source, asPanorama, null);
    }

    /**
     * A work is played with a null url, its own parse URL, and panorama mode unless the work
     * reports that it is not a panorama.
     */
    @Override
    public void playWork(IWork work, RestoreStateParams restoreStateParams)
    {
        playSourceInner(work, null, work.getUrlForParse(), work.isUnPanorama() == false, restoreStateParams);
    }

    public void playSource(String source, boolean asPanorama, RestoreStateParams restoreStateParams)
    {
        playSourceInner(null, source, source, asPanorama, restoreStateParams);
    }

    @Override
    public View asView()
    {
        return this;
    }

    /**
     * Hook run after a source starts. It runs directly when the render model is reused, and from
     * the renderer's callback when the model is replaced.
     */
    protected void afterRenderModelReplaced()
    {

    }

    /**
     * The controller is registered under its class's simple name in the renderer's controller
     * manager.
     */
    protected void applyGestureController()
    {
        if (mGestureController != null)
        {
            mRenderer.getControllerManager().addController(GestureController.class.getSimpleName(), mGestureController);
        }
    }

    protected void applyHeadTrackerController()
    {
        if (mHeadTrackerController != null)
        {
            mRenderer.getControllerManager()
                    .addController(HeadTrackerController.class.getSimpleName(), mHeadTrackerController);
        }
    }

    protected void applyLoadSourceListener()
    {
        mRenderer.getSourceManager().setOnLoadSourceListener(createOnLoadSourceListener());
    }

    /**
     * onRenderBefore goes to the overridable hook. The other two callbacks reach the listener only
     * if one is set.
     */
    protected void applyOnRenderListener()
    {
        mRenderer.setOnRenderListener(new Insta360PanoRenderer.OnRenderListener()
        {

            @Override
            public void onRenderAfter()
            {
                if (mPlayerViewListener != null)
                {
                    mPlayerViewListener.onRenderAfter();
                }
            }

            @Override
            public void onRenderBefore()
            {
                BasePlayerView.this.onRenderBefore();
            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height)
            {
                if (mPlayerViewListener != null)
                {
                    mPlayerViewListener.onRenderSurfaceSizeChanged(width, height);
                }
            }
        });
    }

    /**
     * The delegate comes from the renderer's texture holder, so this must run after
     * createRenderer. The listeners installed here are removed again in destroyResources.
     */
    protected void applyPlayerDelegate()
    {
        mPlayerDelegate = mRenderer.getTextureHolder().getPlayerDelegate();
        mPlayerDelegate.setOnPreparedListener(createOnPreparedListener());
        mPlayerDelegate.setOnStateChangedListener(createOnStateChangedListener());
    }

    protected void applyRenderer()
    {
        mPanoramaView.setRenderer(mRenderer);
    }

    /**
     * The caller has already checked that mRestoreStateParams is not null. In panorama mode, the
     * first holder's orientation is reset to an identity quaternion before the stored rotation is
     * applied. Field of view and distance are capped by the strategy's maxima; for example, a
     * stored distance of 800 against a maximum of 600 gives 600. The seek happens in both modes.
     */
    protected void applyRestoreStateParams()
    {
        if (mPlayAsPanorama)
        {
            CoverParametersConverter.LocalParameters localParameters = convertParams(mRestoreStateParams);
            mGestureController.getHolder(0).setOrientation(new Quaternion());
            mGestureController.getHolder(0).setRotation(localParameters.matrix);
            mRenderModel.getCamera().q(Math.min(localParameters.fov, mRenderer.getRenderEffectStrategy().getMaxFov(0)));
            mRenderModel.getCamera()
                    .setZ(Math.min(localParameters.distance, mRenderer.getRenderEffectStrategy().getMaxCameraDistance(0)));
        }
        seekTo(mRestoreStateParams.mSeekPosition);
    }

    /**
     * Hook called only when startSource replaces the render model, before settings are re-applied.
     */
    protected void applySecondaryRenderModel()
    {

    }

    /**
     * Returning false leaves the video paused after it is prepared, and marks that as a user
     * pause.
     */
    protected boolean autoPlayAfterPrepared()
    {
        return true;
    }

    /**
     * The controller moves the model's first layer. It drives the camera only when
     * isGestureControllerNeedCamera allows it. It is enabled only in panorama mode and when
     * isGestureControllerEnabled returns true.
     */
    protected GestureController createGestureController()
    {
        GestureController gestureController = new GestureController(mActivity.getApplicationContext(), null);
        gestureController.setHolders(mRenderer.getRenderModel().getLayerAt(0));
        gestureController.setCamera(isGestureControllerNeedCamera() ? mRenderer.getRenderModel().getCamera() : null);
        gestureController.setEnabled(mPlayAsPanorama && isGestureControllerEnabled());
        gestureController.setVerticalEnabled(true);
        gestureController.setHorizontalEnabled(true);
        return gestureController;
    }

    /**
     * Holders are bound only for spherical render models. The controller starts disabled until
     * setHeadTrackerEnabled or setVREnabled turns it on. Reading the orientation here is what
     * replaces the -2 value, so onDestroy can restore it later.
     */
    protected HeadTrackerController createHeadTrackerController()
    {
        HeadTrackerController headTrackerController = new HeadTrackerController(mActivity);
        if (mRenderer.getRenderModel() instanceof SphericalRenderModel)
        {
            headTrackerController.setHolders(mRenderer.getRenderModel());
        }
        headTrackerController.setEnabled(false);
        mActivityOrientation = getSupportScreenOrientation();
        headTrackerController.setScreenOrientation(mActivityOrientation);
        return headTrackerController;
    }

    /**
     * The loading flag is cleared on both success and failure. On success the hook runs first, and
     * then any pending restore parameters are applied.
     */
    protected OnLoadSourceListener createOnLoadSourceListener()
    {
        return new OnLoadSourceListener()
        {
            @Override
            public void loadSourceError(SourceException e)
            {
                sLogger.e("loadSourceError");
                setLoadingSource(false);
                if (mPlayerViewListener != null)
                {
                    mPlayerViewListener.onSourceLoadError();
                }
            }

            @Override
            public void loadSourceFinish(ISource source)
            {
                sLogger.d("loadSourceFinish");
                setLoadingSource(false);
                onLoadSourceFinish();
                if (mRestoreStateParams != null)
                {
                    applyRestoreStateParams();
                }
            }
        };
    }

    /**
     * Forces the next texture update so the first frame appears. Looping is set after the
     * auto-start decision, using isLooping.
     */
    protected org.rajawali3d.materials.textures.a.e_2 createOnPreparedListener()
    {
        return new org.rajawali3d.materials.textures.a.e_2()
        {
            @Override
            public void onPrepared(org.rajawali3d.materials.textures.a mediaPlayerDelegate)
            {
                mRenderer.getTextureHolder().setForceUpdateTexture(true);
                if (autoPlayAfterPrepared())
                {
                    mediaPlayerDelegate.start();
                }
                else
                {
                    mIsUserPaused = true;
                }
                mediaPlayerDelegate.setLooping(isLooping());
            }
        };
    }

    /**
     * Each playback state change is forwarded to the listener only when one is set.
     */
    protected org.rajawali3d.materials.textures.a.i_2 createOnStateChangedListener()
    {
        return new org.rajawali3d.materials.textures.a.i_2()
        {
            @Override
            public void onPaused()
            {
                if (mPlayerViewListener != null)
                {
                    mPlayerViewListener.onVideoPaused();
                }
            }

            @Override
            public void onPlaying()
            {
                if (mPlayerViewListener != null)
                {
                    mPlayerViewListener.onVideoPlaying();
                }
            }

            @Override
            public void onPositionChanged(long currentPos, long max)
            {
                if (mPlayerViewListener != null)
                {
                    mPlayerViewListener.onVideoProgressChanged(currentPos, max);
                }
            }

            @Override
            public void onStopped()
            {
                if (mPlayerViewListener != null)
                {
                    mPlayerViewListener.onVideoStopped();
                }
            }
        };
    }

    /**
     * The renderer is built from the currently saved work, URL and panorama flag through
     * getRenderModel. play therefore saves its parameters before this runs.
     */
    protected Insta360PanoRenderer createRenderer()
    {
        Insta360PanoRenderer renderer = new Insta360PanoRenderer(mActivity.getApplicationContext());
        renderer.init(getRenderInitEffectStrategy(), getPlayerFactory(), getRenderModel(renderer.getId()),
                getRenderScreen(renderer.getId()));
        renderer.getRenderModelScene().setBackgroundColor(getRenderBackgroundColor());
        return renderer;
    }

    /**
     * The order matters. The renderer must be attached to the view before the controllers, which
     * read its render model. The listeners take the player delegate from the renderer. The view is
     * added last and the resources are marked available.
     */
    protected void createResources()
    {
        initPanoramaView();
        mRenderer = createRenderer();
        applyRenderer();
        initController();
        initListener();
        addView(mPanoramaView);
        mIsResourcesAvailable = true;
    }

    /**
     * Rendering stops first. Listeners are detached before each object is destroyed, so no late
     * callbacks reach this view. Resetting mIsResourcesAvailable makes the next play or onResume
     * rebuild everything. Getters fall back to their defaults afterwards.
     */
    @Override
    public void destroyResources()
    {
        sLogger.d("destroyResources start");
        if (mRenderer != null)
        {
            mRenderer.stopRendering();
        }
        if (mPlayerDelegate != null)
        {
            mPlayerDelegate.setOnPreparedListener(null);
            mPlayerDelegate.setOnStateChangedListener(null);
            mPlayerDelegate.destroy();
            mPlayerDelegate = null;
        }
        else
        {
            sLogger.e("destroyResources error : mPlayerDelegate is null, don't need release");
        }
        if (mRenderer != null)
        {
            mRenderer.getSourceManager().setOnLoadSourceListener(null);
            mRenderer.setOnRenderListener(null);
            mRenderer.onDestroy();
            mRenderer = null;
        }
        removeView(mPanoramaView);
        mPanoramaView = null;
        if (mGestureController != null)
        {
            mGestureController.setOnGestureChangeListener(null);
            mGestureController.destroy();
            mGestureController = null;
        }
        if (mHeadTrackerController != null)
        {
            mHeadTrackerController.destroy();
            mHeadTrackerController = null;
        }
        mRenderModel = null;
        mIsResourcesAvailable = false;
    }

    protected IPlayerFactory getPlayerFactory()
    {
        return new IPlayerFactory.DefaultPlayerFactory(IPlayerFactory.DefaultPlayerFactory.TYPE_ARPLAYER);
    }

    protected IRenderEffectStrategy getRenderInitEffectStrategy()
    {
        return new FishEyeStrategy();
    }

    /**
     * Reads mWork and mUrl, so it reflects the last saveParams. In panorama mode, a source without
     * an offset gets a plain spherical or adaptive planar model. A source with an offset gets a
     * stitch model: spherical, planar for images, or shader planar for videos. The (25, 50)
     * variants are used only when isUseRollingShutterAntiShake returns true.
     */
    protected RenderModel getRenderModel(String rendererId)
    {
        ISource source = getSource(mWork, mUrl);
        if (mPlayAsPanorama)
        {
            if (needSpherical())
            {
                if (source == null || !source.hasOffset())
                {
                    return new SphericalModel(rendererId);
                }
                else
                {
                    if (isUseRollingShutterAntiShake())
                    {
                        return new SphericalStitchModel(rendererId, 25, 50);
                    }
                    else
                    {
                        return new SphericalStitchModel(rendererId);
                    }
                }
            }
            else
            {
                if (source == null || !source.hasOffset())
                {
                    PlanarModel planarModel = new PlanarModel(rendererId);
                    planarModel.setAdaptiveSizeToSurface(true);
                    return planarModel;
                }
                else
                {
                    if (source.getType() == SOURCE_TYPE.IMAGE)
                    {
                        return new PlanarStitchModel(rendererId);
                    }
                    else
                    {
                        if (isUseRollingShutterAntiShake())
                        {
                            return new ShaderPlanarStitchModel(rendererId, 25, 50);
                        }
                        else
                        {
                            return new ShaderPlanarStitchModel(rendererId);
                        }
                    }
                }
            }
        }
        else
        {
            // In flat mode the plane is 4 units wide and 4/ratio tall. A 1920x1080 source gives a
            // ratio of about 1.78 and a height of 2.25.
            float ratio = source.getWidth() * 1.f / source.getHeight();
            final PlanarModel planarModel = new PlanarModel(rendererId, 4, 4 / ratio);
            planarModel.setAdaptiveSizeToSurface(true);
            planarModel.setCameraAutoAdaptive(true);
            return planarModel;
        }
    }

    protected int getRenderBackgroundColor()
    {
        return 0;
    }

    protected float getRenderFrameRate()
    {
        return 60f;
    }

    protected BaseScreen getRenderScreen(String rendererId)
    {
        return new SingleScreen();
    }

    /**
     * A work is resolved through its first play URL, and the url argument is ignored in that case.
     */
    protected ISource getSource(IWork work, String url)
    {
        if (work != null)
        {
            return SourceFactory.create(work.getUrlsForPlay()[0]);
        }
        return SourceFactory.create(url);
    }

    /**
     * Reads the activity's requested orientation, so mActivity must still be set.
     */
    protected int getSupportScreenOrientation()
    {
        return mActivity.getRequestedOrientation();
    }

    public String getUrl()
    {
        return mUrl;
    }

    public boolean isLooping()
    {
        return true;
    }
     
    protected boolean isGestureControllerEnabled()
    {
        return true;
    }

    protected boolean isGestureControllerNeedCamera()
    {
        return true;
    }

    protected boolean isUseRollingShutterAntiShake()
    {
        return false;
    }

    protected boolean needSpherical()
    {
        return true;
    }

    protected void onLoadSourceFinish()
    {

    }

    protected void onRenderBefore()
    {

    }

    /**
     * The gesture controller is created and registered before the head tracker. Both depend on the
     * renderer's current model.
     */
    protected void initController()
    {
        mGestureController = createGestureController();
        applyGestureController();
        mHeadTrackerController = createHeadTrackerController();
        applyHeadTrackerController();
    }

    protected void initListener()
    {
        applyPlayerDelegate();
        applyLoadSourceListener();
        applyOnRenderListener();
    }

    /**
     * The panorama view fills the parent and uses the overridable background colour and frame
     * rate.
     */
    protected void initPanoramaView()
    {
        mPanoramaView = new PanoramaView(mActivity);
        mPanoramaView.setBackgroundColor(getPanoramaViewBackgroundColor());
        mPanoramaView.setFrameRate(getRenderFrameRate());
        mPanoramaView.setRenderMode(0);
        mPanoramaView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Resets the state for a fresh view. -2 marks the orientation as not yet read.
     */
    protected void initView(Context context)
    {
        mActivity = (Activity) context;
        mWork = null;
        mUrl = null;
        mUrlForParse = null;
        mPlayAsPanorama = true;
        mIsDestroyed = false;
        mIsLoadingExtraData = false;
        mIsLoadingSource = false;
        mIsResourcesAvailable = false;
        mIsUserPaused = false;
        mIsVREnabled = false;
        mIsHeadTrackerEnabled = false;
        mActivityOrientation = -2;
    }

    /**
     * Runs on the main thread when the load thread posts back. The parameters are saved before
     * createResources because the renderer's first model is built from them. Later calls reuse the
     * existing pipeline and only switch the source.
     */
    protected void play(ISource source, IWork work, String url, String urlForParse, boolean playAsPanorama,
            RestoreStateParams restoreStateParams)
    {
        if (mIsDestroyed)
        {
            return;
        }
        saveParams(work, url, urlForParse, playAsPanorama, restoreStateParams);
        if (!mIsResourcesAvailable)
        {
            createResources();
        }
        startSource(source);
    }

    /**
     * Frees the video gyro data parsed for the file named by mUrlForParse. It does nothing when
     * ARObject.create returns null or the file has no gyro data.
     */
    private void releaseFileExtras()
    {
        ARObject arObject = ARObject.create(mUrlForParse);
        if (arObject == null)
        {
            return;
        }
        if (arObject.hasVideoGyroData())
        {
            arObject.releaseVideoGyroData();
        }
    }

    /**
     * Rebinds both controllers to the new model. The head tracker keeps its previous holders when
     * the new model is not spherical.
     */
    protected void resetControllersToNewRenderModel(RenderModel renderModel)
    {
        mGestureController.setHolders(renderModel.getLayerAt(0));
        mGestureController.setEnabled(mPlayAsPanorama && isGestureControllerEnabled());
        if (isGestureControllerNeedCamera())
        {
            mGestureController.setCamera(renderModel.getCamera());
        }
        else
        {
            mGestureController.setCamera(null);
        }
        if (renderModel instanceof SphericalRenderModel)
        {
            mHeadTrackerController.setHolders(renderModel);
        }
    }

    /**
     * Gyro, manual matrix, logo and anti-shake take the defaults from the new work. Head tracking,
     * VR and the effect strategy keep the values the caller last set.
     */
    protected void resetSettings()
    {
        setGyroAutoEnabled(isGyroAutoEnabledDefault());
        setGyroManualMatrix(getGyroManualMatrixDefault());
        setLogoEnabled(isLogoEnabledDefault());
        setAntiShakeMode(getAntiShakeModeDefault());
        setHeadTrackerEnabled(mIsHeadTrackerEnabled);
        setVREnabled(mIsVREnabled);
        setRenderEffectStrategy(mRenderEffectStrategy, false);
    }

    /**
     * Each new playback clears the offset override and any user pause left over from the previous
     * one.
     */
    protected void saveParams(IWork work, String url, String urlForParse, boolean playAsPanorama,
            RestoreStateParams restoreStateParams)
    {
        mWork = work;
        mUrl = url;
        mUrlForParse = urlForParse;
        mOffset = null;
        mPlayAsPanorama = playAsPanorama;
        mRestoreStateParams = restoreStateParams;
        mIsUserPaused = false;
    }

    /**
     * Called from LoadExtraDataThread, so the listener receives this notification on that worker
     * thread, not the main thread.
     */
    protected void setLoadingExtraData(boolean loading)
    {
        mIsLoadingExtraData = loading;
        if (mPlayerViewListener != null)
        {
            mPlayerViewListener.onLoadExtraDataStatusChanged();
        }
    }

    protected void setLoadingSource(boolean loading)
    {
        sLogger.d("setLoadingSource " + loading);
        mIsLoadingSource = loading;
        if (mPlayerViewListener != null)
        {
            mPlayerViewListener.onSourceLoadStatusChanged();
        }
    }

    /**
     * The loading flag is cleared by the load-source listener. If the new model has the same type
     * as the current one, that model is kept and the source starts directly. Otherwise the
     * controllers are rebound first, and settings are applied to the new model before the renderer
     * switches to it and starts the source.
     */
    protected void startSource(ISource source)
    {
        setLoadingSource(true);
        RenderModel renderModel = getRenderModel(mRenderer.getId());
        if (mRenderer.getRenderModel().typeEquals(renderModel))
        {
            mRenderModel = mRenderer.getRenderModel();
            mRenderer.getSourceManager().start(source);
            resetSettings();
            afterRenderModelReplaced();
        }
        else
        {
            mRenderModel = renderModel;
            resetControllersToNewRenderModel(renderModel);
            applySecondaryRenderModel();
            resetSettings();
            mRenderer.setRenderModelAndStartSource(renderModel, source, new ACallback()
            {
                @Override
                public void callback()
                {
                    afterRenderModelReplaced();
                }
            });
        }
    }

    /**
     * Nothing happens when no source can be created. The old file's extras are released before
     * saveParams runs, so mUrlForParse still names the previous file at this point.
     */
    private void playSourceInner(IWork work, String url, String urlForParse, boolean playAsPanorama,
            RestoreStateParams restoreStateParams)
    {
        final ISource source = getSource(work, url);
        if (source == null)
        {
            return;
        }
        if ((work != null && !work.equals(mWork)) || (url != null && !url.equals(mUrl)))
        {
            releaseFileExtras();
        }
        new LoadExtraDataThread(source, work, url, urlForParse, playAsPanorama, restoreStateParams, this).start();
    }

    protected int getPanoramaViewBackgroundColor()
    {
        return Color.parseColor("#000000");
    }

    /**
     * Returns null for null input. The stored distance, fov and matrix go through a round trip
     * from local to online parameters, with the Euler angles copied into a new array, and back to
     * local ones.
     */
    private CoverParametersConverter.LocalParameters convertParams(RestoreStateParams restoreStateParams)
    {
        if (restoreStateParams == null)
        {
            return null;
        }
        CoverParametersConverter.LocalParameters localParameters = new CoverParametersConverter.LocalParameters();
        localParameters.distance = restoreStateParams.mDistance;
        localParameters.fov = restoreStateParams.mFov;
        localParameters.matrix = restoreStateParams.mExtraMatrix;
        CoverParametersConverter.OnlineParameters onlineParameters = new CoverParametersConverter.OnlineParameters();
        CoverParametersConverter.convertTo(localParameters, onlineParameters);
        CoverParametersConverter.OnlineParameters copiedParameters = new CoverParametersConverter.OnlineParameters();
        copiedParameters.distance = onlineParameters.distance;
        copiedParameters.fov = onlineParameters.fov;
        copiedParameters.euler = new double[]
        { onlineParameters.euler[0], onlineParameters.euler[1], onlineParameters.euler[2] };
        localParameters = new CoverParametersConverter.LocalParameters();
        CoverParametersConverter.convertFrom(copiedParameters, localParameters);
        return localParameters;
    }

    /**
     * Holds the view and the request values through weak references, so a pending load does not
     * keep the view alive. Only the source is held strongly.
     */
    private static class LoadExtraDataThread extends Thread
    {

        private static final Logger sLogger = Logger.getLogger(BasePlayerView.class);
        private ISource mSource;
        private WeakReference<IWork> mWeakWork;
        private WeakReference<String> mWeakUrl;
        private WeakReference<String> mWeakUrlForParse;
        private WeakReference<Boolean> mWeakPlayAsPanorama;
        private WeakReference<RestoreStateParams> mWeakRestoreStateParams;

        private WeakReference<BasePlayerView> mWeakBasePlayerView;

        @Override
        public void run()
        {
            BasePlayerView basePlayerView = mWeakBasePlayerView.get();
            Boolean playAsPanorama = mWeakPlayAsPanorama.get();
            IWork work = mWeakWork.get();
            String url = mWeakUrl.get();
            String urlForParse = mWeakUrlForParse.get();
            RestoreStateParams restoreStateParams = mWeakRestoreStateParams == null ? null
                    : mWeakRestoreStateParams.get();
            // Aborts when the view or any required value has been collected. Restore parameters
            // are required only if some were given, which is why the constructor leaves the
            // wrapper null otherwise.
            if (basePlayerView == null || playAsPanorama == null || urlForParse == null || (work == null && url == null)
                    || (mWeakRestoreStateParams != null && restoreStateParams == null))
            {
                sLogger.d("run error, params is null");
                sLogger.d("work is " + work);
                sLogger.d("url is " + url);
                sLogger.d("urlForParse is " + urlForParse);
                sLogger.d("playAsPanorama is " + playAsPanorama);
                sLogger.d("restoreStateParams is " + restoreStateParams);
                sLogger.d("basePlayerView is " + basePlayerView);
                return;
            }
            sLogger.d("load extra data started");
            basePlayerView.setLoadingExtraData(true);
            ARObject arObject = ARObject.create(urlForParse);
            if (arObject == null)
            {
                sLogger.e("load ExtraData failed : arObject is null");
                basePlayerView.setLoadingExtraData(false);
                return;
            }
            // Reading is bracketed by start and stop calls. Only fresh files are fully parsed, and
            // video gyro data is parsed only when the file has it and it is not loaded yet.
            arObject.startSequenctialRead();

            if (arObject.isFreshFile())
            {
                arObject.syncParse();
            }
            if (arObject.hasVideoGyroData() && arObject.getVideoGyroData() == null)
            {
                arObject.syncParseVideoGyroData();
            }
            arObject.stopSequenctialRead();

            // A second source is created from urlForParse and its comment is read without keeping
            // the result. play still receives the source passed to the constructor.
            ISource source = SourceFactory.create(urlForParse);
            source.getComment();
            sLogger.d("load extra data ended");
            basePlayerView.setLoadingExtraData(false);
            final BasePlayerView finalPlayerView = basePlayerView;
            final IWork finalWorker = work;
            final String finalUrl = url;
            final boolean finalPlayAsPanorama = playAsPanorama;
            final RestoreStateParams finalRestoreStateParams = restoreStateParams;

            final String finalUrlForParse = urlForParse;
            // play must run on the main thread. If the view is destroyed before this runs, play
            // returns early because of mIsDestroyed.
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    finalPlayerView.play(mSource, finalWorker, finalUrl, finalUrlForParse, finalPlayAsPanorama,
                            finalRestoreStateParams);
                }
            });
        }

        /**
         * The thread is given maximum priority so extra-data parsing finishes quickly. The
         * restore-params reference stays null when none were passed.
         */
        private LoadExtraDataThread(ISource source, IWork work, String url, String urlForParse, Boolean playAsPanorama,
                RestoreStateParams restoreStateParams, BasePlayerView basePlayerView)
        {
            setPriority(MAX_PRIORITY);
            this.mSource = source;
            mWeakWork = new WeakReference<>(work);
            mWeakUrl = new WeakReference<>(url);
            mWeakUrlForParse = new WeakReference<>(urlForParse);
            mWeakPlayAsPanorama = new WeakReference<>(playAsPanorama);
            if (restoreStateParams != null)
            {
                mWeakRestoreStateParams = new WeakReference<>(restoreStateParams);
            }
            mWeakBasePlayerView = new WeakReference<>(basePlayerView);
        }

    }

}
