/*
 * Loads panoramic sources into a render model and draws them, with the camera set by pluggable
 * effect strategies. init wires a screen, render model, SourceManager, ControllerManager and a
 * TextureHolder whose PlayerDelegate is built from the optional player factory. Loading moves onto
 * the render thread: the first load builds the model through initModelBySource, and later loads go
 * through reloadTextureAndModel. Video loads finish only after onPlayerPrepareOK and a later frame
 * callback meet in finishRemoteVideoLoad. The modelBuilt flag and a semaphore hold
 * replaceRenderModel back until the first build. The capture methods swap in a capture-sized
 * target and screen, render, read the result, then restore the saved frame buffer, size and scene.
 */
package com.melsatra.insta360.sdk.render.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.melsatra.arplayer.GlTarget;
import com.melsatra.arplayer.ShadowTexture;
import com.melsatra.arvmedia.previewer.VideoTexture;
import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.source.RemoteVideoSource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.Source;
import com.melsatra.insta360.arutils.utils.ACallback;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.controller.ControllerManager;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.HeadTrackerController;
import com.melsatra.insta360.sdk.render.controller.IPanoController;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerCallback;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.Animator;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.FrameStrategySwitchAnimation;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.IFrameAnimation;
import com.melsatra.insta360.sdk.render.renderer.menu.MenuManager;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.EffectStrategyCache;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.source.SourceListener;
import com.melsatra.insta360.sdk.render.source.SourceManager;
import com.melsatra.insta360.sdk.render.util.BlurUtils;
import com.melsatra.insta360.sdk.render.util.CaptureCallback;
import com.melsatra.insta360.sdk.render.util.CaptureConfig;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import k.a.c;
import k.a.q.b;
import k.a.q.d_2;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.p;

/**
 * 全景渲染器
 */

public class Insta360PanoRenderer extends BasePanoRenderer implements SurfaceTexture.OnFrameAvailableListener, GlTarget.OnFrameRenderCallback, PlayerCallback, BaseScreen.OnScreenChangedListener, SourceListener {

    /**
     * Touch events reach the controllers as message 1 and per-frame gyro data as message 2; the
     * controllers also decide which holder a strategy reorients. Nulled by onDestroy, so the
     * per-frame and touch paths check it first.
     */
    protected ControllerManager controllerManager;
    /**
     * Read only by createTextureHolder; the reduced-mode overloads may pass null, and the delegate
     * is then left without a player.
     */
    protected IPlayerFactory playerFactory;

    /**
     * Reapplied on every screen change through onChanged, so its FOV and distance follow the
     * current screen type.
     */
    protected IRenderEffectStrategy renderEffectStrategy;
    protected EffectStrategyCache effectStrategyCache;

    /**
     * Receives each SurfaceTexture frame after finishRemoteVideoLoad has had a chance to complete
     * a pending video load.
     */
    protected SurfaceTexture.OnFrameAvailableListener frameAvailableListener;

    /**
     * 当前source
     */
    private ISource currentSource;
    /**
     * Created at the end of init and given the render model after every drawFrame.
     */
    private MenuManager menuManager;
    /**
     * At most one strategy animation runs at a time; a new animated switch stops the old one and
     * waits for it before replacing it.
     */
    private Animator strategyAnimator;
    /**
     * True only when the running animation found the player playing and paused it, so that
     * onAnimationEnd restarts only playback it stopped itself.
     */
    private boolean resumePlayerAfterAnimation;
    private OnRenderListener renderListener;

    /**
     * Starts with zero permits, so threads in replaceRenderModel block until the first
     * initModelBySource releases one.
     */
    private Semaphore modelReadySemaphore = new Semaphore(0);


    /**
     * False from init until initModelBySource finishes. It chooses between first build and reload
     * in setTextureDirty(ISource), and whether replaceRenderModel must wait.
     */
    protected boolean modelBuilt;


    /**
     * Hooks around rendering: the size callback comes after the base class has handled a resize,
     * and the before/after pair brackets each drawFrame, after the streaming-texture update and
     * before glFinish.
     */
    public interface OnRenderListener {

        void onRenderSurfaceSizeChanged(int width, int height);

        void onRenderBefore();

        void onRenderAfter();
    }

    /**
     * Only the context is stored here; one of the init variants must run before any other call,
     * because the managers, screen and texture holder are created there.
     */
    public Insta360PanoRenderer(Context context) {
        super(context);
    }

    /**
     * 初始化过程:constractor->init-renderScene->setTextureDirty
     */
    public void init(List<ISource> sources, IRenderEffectStrategy renderStrategy, IPlayerFactory playerFactory, RenderModel renderModel, BaseScreen screen) {
        // Cleared so that the next source load builds the model from scratch instead of reloading
        // it.
        modelBuilt = false;
        setAntiAliasingMode(k.a.k.a.a_2.MULTISAMPLING);
        this.screen = screen;
        // The renderer reacts to screen-type changes in onChanged by reapplying the current
        // strategy.
        this.screen.setOnScreenChangedListener(this);
        this.renderModel = renderModel;
        this.playerFactory = playerFactory;
        // The SourceManager is given this renderer as its SourceListener.
        this.sourceManager = new SourceManager(this);
        // A null list is tolerated here, whereas the array overload below fails on a null array
        // inside Arrays.asList.
        if (sources != null) this.sourceManager.addSource(sources);
        this.controllerManager = new ControllerManager(this);
        this.renderEffectStrategy = renderStrategy;

        // applyRenderEffectStrategy reads renderModel's camera, so it is only queued when a model
        // was supplied; otherwise the strategy is applied once a model is installed later.
        if (null != this.renderModel) {
            internalOfferTask(new Runnable() {
                @Override
                public void run() {
                    applyRenderEffectStrategy(renderEffectStrategy);
                }
            });
        }
        // Must come after playerFactory is assigned, because createTextureHolder asks the factory
        // for a player.
        createTextureHolder();
        // Captured for initScene, which starts the first texture load from it.
        currentSource = this.sourceManager.getCurrentSource();
        menuManager = new MenuManager();
        Log.i("ASingleTexture", "Insta360PanoRenderer init:" + getId());
    }

    public void init(ISource source, IRenderEffectStrategy renderStrategy, IPlayerFactory playerFactory, RenderModel renderModel, BaseScreen screen) {
        init(new ISource[]{source}, renderStrategy, playerFactory, renderModel, screen);
    }

    /**
     * Arrays.asList throws NullPointerException for a null array, so this overload needs a
     * non-null array.
     */
    public void init(ISource[] sources, IRenderEffectStrategy renderStrategy, IPlayerFactory playerFactory, RenderModel renderModel, BaseScreen screen) {
        init(Arrays.asList(sources), renderStrategy, playerFactory, renderModel, screen);
    }

    public void init(IRenderEffectStrategy renderStrategy, IPlayerFactory playerFactory, RenderModel renderModel, BaseScreen screen) {
        init(new ArrayList<ISource>(), renderStrategy, playerFactory, renderModel, screen);
    }

    /**
     * No render model is given, so nothing is queued in init; a model must be installed later, for
     * example through setRenderModelAndStartSource.
     */
    public void init(IRenderEffectStrategy renderStrategy, IPlayerFactory playerFactory, BaseScreen screen) {
        init(new ArrayList<ISource>(), renderStrategy, playerFactory, null, screen);
    }

    /**
     * Sets the inherited initialized flag before delegating, and always uses a SingleScreen.
     */
    public void initWithReducedMode(List<ISource> sources, IRenderEffectStrategy renderStrategy, IPlayerFactory playerFactory, RenderModel renderModel) {
        initialized = true;
        init(sources, renderStrategy, playerFactory, renderModel, new SingleScreen());
    }

    /**
     * Passes a null player factory, so the texture holder gets a delegate with no player.
     */
    public void initWithReducedMode(IRenderEffectStrategy renderStrategy, RenderModel renderModel) {
        initWithReducedMode(new ArrayList<ISource>(), renderStrategy, null, renderModel);
    }

    public void initWithReducedMode(ISource source, IRenderEffectStrategy renderStrategy, IPlayerFactory playerFactory, RenderModel renderModel) {
        initialized = true;
        init(source, renderStrategy, playerFactory, renderModel, new SingleScreen());

    }

    public void initWithReducedMode(IRenderEffectStrategy renderStrategy, IPlayerFactory playerFactory, RenderModel renderModel) {
        initWithReducedMode(new ArrayList<ISource>(), renderStrategy, playerFactory, renderModel);
    }

    // 替换RenderModel
    public void replaceRenderModel(final RenderModel renderModel, final ACallback callback) {
        replaceRenderModel(renderModel, callback, false);
    }

    public void replaceRenderModel(final RenderModel renderModel, final ACallback callback, final boolean checkDisposeOldRenderModel) {
        // Once the first model exists the swap is queued at once; before that, a new thread waits
        // on modelReadySemaphore so the swap cannot run ahead of initModelBySource.
        if (modelBuilt) replaceRenderModelInternal(renderModel, callback, checkDisposeOldRenderModel);
        else
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only initModelBySource releases this semaphore, after the first model
                        // build. Each waiting replacement passes the permit on, so every waiting
                        // replacement goes ahead. If the wait is interrupted, the replacement
                        // still runs after logging.
                        modelReadySemaphore.acquire();
                        modelReadySemaphore.release();
                    } catch (InterruptedException e) {
                        Log.e("Insta360PanoRenderer", String.valueOf(e.getMessage()));
                    }
                    replaceRenderModelInternal(renderModel, callback, checkDisposeOldRenderModel);
                }
            }).start();
    }

    private void replaceRenderModelInternal(final RenderModel renderModel, final ACallback callback, final boolean checkDisposeOldModel) {
        // The source is read on the calling thread, before the render-thread task runs.
        final ISource source = sourceManager.getCurrentSource();
        // The steps run in a fixed order: build the new model and give it textures, take the old
        // one out of the scene before it may be destroyed, then add the new one and switch to its
        // camera. The field is updated before the strategy is reapplied so that FOV, distance and
        // orientation land on the new camera. The callback runs last, inside the same task.
        runOnRenderThread(new d_2() {
            @Override
            protected void a() {
                Insta360Log.i("xym_test", "replaceRenderModel begin:" + Thread.currentThread().getName());
                renderModel.buildModel(Insta360PanoRenderer.this, source);
                renderModel.updateTexture(textureHolder.getTexture(), textureHolder.getSecondaryTexture());
                renderModelScene.removeChildNow(Insta360PanoRenderer.this.renderModel);
                // The old model is destroyed only on request and only when it is a different
                // object; passing the current model again keeps it alive.
                if (checkDisposeOldModel && !renderModel.equals(Insta360PanoRenderer.this.renderModel))
                    destroyRenderModel(Insta360PanoRenderer.this.renderModel);
                renderModelScene.addChildNow(renderModel);
                renderModelScene.switchCamera(renderModel.getCamera());
                renderModelScene.reload();
                Insta360PanoRenderer.this.renderModel = renderModel;
                applyRenderEffectStrategy(renderEffectStrategy);
                if (callback != null) callback.callback();
                Insta360Log.i("xym_test", "replaceRenderModel end:" + Thread.currentThread().getName());
            }
        });
    }

    /**
     * Tolerates null, because the outgoing model may not exist yet.
     */
    private void destroyRenderModel(final c lastRenderModel) {
        if (null != lastRenderModel) {
            Log.i("ggggg", "lastRenderModel.destroy() begin!");
            lastRenderModel.destroy();
            Log.i("ggggg", "lastRenderModel.destroy() end!");
        }
    }

    protected void createTextureHolder() {
        PlayerDelegate playerDelegate = new PlayerDelegate();
        if (playerFactory != null) {
            playerDelegate.setPlayer(playerFactory.makePlayer(this));
        }
        // The renderer is passed twice to the holder and is also a PlayerCallback, so player
        // prepare and error events come back to this class.
        textureHolder = new TextureHolder(getId(), context, playerDelegate, this, this);
        // Each rendered video-texture frame then calls finishRemoteVideoLoad.
        textureHolder.setVideoTextureFrameAvailableListener(videoTextureRenderCallback);
    }

    @Override
    public void initScene() {
        super.initScene();
        // Starts the first load once the scene exists, unless a load is already marked in
        // progress. The loading flag is set before the async local-file check, so a concurrent
        // setTextureDirty() is refused.
        if (null != currentSource && !sourceManager.isTextureLoading()) {
            Insta360Log.i("xym_test", "initScene setTextureDirty");
            sourceManager.setTextureLoading(true);
            if (currentSource instanceof ImageSource) {
                ((ImageSource) currentSource).checkLocalFile(context, new ACallback() {
                    @Override
                    public void callback() {
                        setTextureDirty(currentSource);
                    }
                });
            } else {
                setTextureDirty(currentSource);
            }
        }
    }

    // 内部在渲染线程中加载Texture
    @Override
    public synchronized boolean setTextureDirty() {
        // Refuses while any load is in progress and returns false; the flag is cleared elsewhere,
        // by SourceManager or loadSourceData.
        if(sourceManager.isTextureLoading()){
            Insta360Log.e("error", "SourceManager has loading source ,can't load other!");
            return false;
        }
        Insta360Log.i("xym_test", "setTextureDirty");
        sourceManager.setTextureLoading(true);
        final ISource source = sourceManager.getCurrentSource();
        // For an image source the player is stopped and true is returned at once; the
        // render-thread load starts only when checkLocalFile calls back. Other sources return the
        // result of queueing directly.
        if (source != null && source instanceof ImageSource) {
            if (textureHolder.getPlayerDelegate() != null) {
                Insta360Log.i("zzzz", "stop player!!");
                textureHolder.getPlayerDelegate().stop();
            } // 先停止播放器，释放资源
            ((ImageSource) source).checkLocalFile(context, new ACallback() {
                @Override
                public void callback() {
                    setTextureDirty(source);
                }
            });
            return true;
        } else return setTextureDirty(source);
    }

    /**
     * Does not check or set the loading flag. A null source queues a task that does nothing, and
     * the return value is whatever runOnRenderThread reports.
     */
    public boolean setTextureDirty(final ISource source) {
        return runOnRenderThread(new d_2() {
            @Override
            protected void a() {
                if (source != null) {
                    if (!modelBuilt) initModelBySource(source);
                    else reloadTextureAndModel(source);
                }
            }
        });
    }

    /**
     * These three types finish loading as soon as their texture is set; any other type also has to
     * go through the player.
     */
    private boolean isStaticSource(ISource source) {
        return source.getType() == SOURCE_TYPE.IMAGE || source.getType() == SOURCE_TYPE.BITMAP || source.getType() == SOURCE_TYPE.TEXTURE;
    }

    /**
     * Runs on the render thread. A failed texture load is turned into a SourceException (code 104
     * for any other exception type) and the texture is replaced by the raw black image, so the
     * model still builds and joins the scene. Static sources report finish or error right away.
     * Video sources that loaded are marked videoPending and handed to the player.
     */
    private void initModelBySource(ISource source) {
        Insta360Log.i("xym_test", "initModelBySource begin:" + Thread.currentThread().getName());
        SourceException loadException = null;
        try {
            textureHolder.initTexture(this, source);
        } catch (Exception e) {
            if (e instanceof SourceException) {
                loadException = (SourceException) e;
                Insta360Log.e("xym", "load Texture failed , the source url :" + source.getData().toString());
                // 重设回默认贴图
                textureHolder.setTexture(new org.rajawali3d.materials.textures.c(getId(), "image_" + getId(), R.raw.black));
            } else {
                loadException = new SourceException(104, source);
                Insta360Log.e("xym", "load Texture failed , the source url :" + source.getData().toString());
                // 重设回默认贴图
                textureHolder.setTexture(new org.rajawali3d.materials.textures.c(getId(), "image_" + getId(), R.raw.black));
                Log.i("cccc", "initModelBySource Exception");
            }
        }
        // Built even after a failed load, so the scene always gets a model and camera.
        renderModel.buildModel(this, source);
        addTexture(textureHolder.getTexture());
        // A remote video shows its thumbnail until finishRemoteVideoLoad swaps in the video
        // texture.
        if (source instanceof RemoteVideoSource) {
            RemoteVideoSource rs = (RemoteVideoSource) source;
            renderModel.updateTexture(textureHolder.loadImageTexture(rs.getThumbUrl()));
        } else renderModel.updateTexture(textureHolder.getTexture(), textureHolder.getSecondaryTexture());
        renderModelScene.addChildNow(renderModel);
        renderModelScene.switchCamera(renderModel.getCamera());
        if (isStaticSource(source)) {
            if (loadException == null) sourceManager.onLoadSourceFinish(source);
            else {
                sourceManager.onLoadSourceError(loadException);
                // tag holds the most recent load error message.
                tag = loadException.getMessage();
            }
        } else {
            if (loadException == null) {
                // Set before handing the source to the player, so that both finishRemoteVideoLoad
                // and onPlayerError see an outstanding video load.
                videoPending = true;
                loadSourceData(source);
            } else {
                sourceManager.onLoadSourceError(loadException);
                tag = loadException.getMessage();
            }
        }
        // Setting this switches later setTextureDirty calls to reloadTextureAndModel. It also
        // releases the replaceRenderModel calls waiting for the first build.
        modelBuilt = true;
        modelReadySemaphore.release();
    }

    /**
     * The same error and finish handling as initModelBySource, but on a model already in the
     * scene: the texture is reloaded and updateModel is called instead of buildModel and
     * addChildNow. modelBuilt and the semaphore are left alone.
     */
    private void reloadTextureAndModel(ISource source) {
        Log.i("cccc", "reloadTextureAndModel");
        SourceException loadException = null;
        try {
            textureHolder.reloadTexture(this, source);
        } catch (Exception e) {
            if (e instanceof SourceException) {
                loadException = (SourceException) e;
                Insta360Log.e("xym", "replace Texture failed , the source url :" + source.getData().toString());
                // 重设回默认贴图
                textureHolder.setTexture(new org.rajawali3d.materials.textures.c(getId(), "image_" + getId(), R.raw.black));
                Log.i("cccc", "reloadTextureAndModel failed");
            } else {
                loadException = new SourceException(104, source);
                Insta360Log.e("xym", "replace Texture failed , the source url :" + source.getData().toString());
                // 重设回默认贴图
                textureHolder.setTexture(new org.rajawali3d.materials.textures.c(getId(), "image_" + getId(), R.raw.black));
                Log.i("cccc", "reloadTextureAndModel Exception");
            }
        }
        Log.i("cccc", "reloadTextureAndModel updateTexture");
        addTexture(textureHolder.getTexture());
        if (source instanceof RemoteVideoSource) {
            RemoteVideoSource rs = (RemoteVideoSource) source;
            renderModel.updateTexture(textureHolder.loadImageTexture(rs.getThumbUrl()));
        } else renderModel.updateTexture(textureHolder.getTexture(), textureHolder.getSecondaryTexture());
        Log.i("cccc", "reloadTextureAndModel updateModel");
        // Done after the new texture is attached, so the model update runs with the new source's
        // texture in place.
        renderModel.updateModel(this, source);
        Log.i("cccc", "reloadTextureAndModel finish callback");
        if (isStaticSource(source)) {
            if (loadException == null) {
                sourceManager.onLoadSourceFinish(source);
                Log.i("cccc", "reloadTextureAndModel finish finish");
            } else {
                sourceManager.onLoadSourceError(loadException);
                tag = loadException.getMessage();
                Log.i("cccc", "reloadTextureAndModel finish error");
            }
        } else {
            if (loadException == null) {
                videoPending = true;
                loadSourceData(source);
            } else {
                sourceManager.onLoadSourceError(loadException);
                tag = loadException.getMessage();
                Log.i("cccc", "reloadTextureAndModel finish error");
            }
        }

    }

    /**
     * Calls reset on the controller before returning its first holder, so choosing a target also
     * resets that controller. Returns null when there are no holders.
     */
    private k.a.a getFirstHolder(IPanoController controller) {
        if (controller != null && controller.getHolders() != null && controller.getHolders().length > 0) {
            controller.reset();
            return controller.getHolders()[0];
        }
        return null;
    }

    /**
     * Stores the strategy, passes its FOV and camera distance for the current screen type to the
     * model's camera, then lets the strategy rewrite the resolved target's orientation. Needs a
     * non-null renderModel.
     */
    private void applyRenderEffectStrategy(IRenderEffectStrategy strategy) {
        renderEffectStrategy = strategy;

        renderModel.getCamera().q(renderEffectStrategy.getFov(screen.getScreenType()));
        renderModel.getCamera().setZ(renderEffectStrategy.getCameraDistance(screen.getScreenType()));

        k.a.a target = resolveCameraTarget();

        if (target != null)
            target.setOrientation(renderEffectStrategy.changeDefaultOrientation(target.getOrientation()));
    }


    /**
     * Resolve orientation holder: if a gesture controller exists, use its first holder
     * <p>
     * if use sensor controller only, no holder is used
     * <p>
     * if neither exists, use the render model.
     */
    private k.a.a resolveCameraTarget() {
        k.a.a target = renderModel;
        IPanoController gesture = controllerManager.getControllerByClass(GestureController.class);
        IPanoController sensor = controllerManager.getControllerByClass(HeadTrackerController.class);

        if (gesture != null && sensor == null) {
            target = getFirstHolder(gesture);

        } else if (gesture == null && sensor != null) {
            target = null;
        } else if (gesture != null && sensor != null) {
            target = gesture.isEnabled() && !sensor.isEnabled() ? getFirstHolder(gesture) : (!gesture.isEnabled() && !sensor.isEnabled() ? getFirstHolder(gesture) : getFirstHolder(gesture));
        }
        return target;
    }

    /**
     * 设置播放器的数据源，一般是视频的url
     *
     * @param source 数据源
     */
    private void loadSourceData(final ISource source) {

        // Queued through internalOfferTask. On success it clears the loading flag. Sources that
        // need a quick response are reported finished at once and flagged, and
        // finishRemoteVideoLoad clears the flag and reports again when frames arrive. Any
        // Throwable, including a ClassCastException when getData is not a String, is reported as
        // code 104.
        internalOfferTask(new Runnable() {
            @Override
            public void run() {
                try {
                    textureHolder.setDataSource((String) source.getData());
                    sourceManager.setTextureLoading(false);
                    if (((Source) source).needQuickResponse()) {
                        ((Source) source).setQuickResponse(true);
                        sourceManager.onLoadSourceFinish(source);
                    }

                } catch (Throwable e) {
                    sourceManager.onLoadSourceError(new SourceException(104, source));
                    tag = e.getMessage();
                }
            }
        });
    }

    /**
     * 上层调用，用于设置渲染策略
     */
    public void setRenderEffectStrategy(final IRenderEffectStrategy strategy) {
        Insta360Log.i("xym_test", "setRenderEffectStrategy:" + Thread.currentThread().getName());
        // The field changes on the caller's thread at once, while the camera and orientation are
        // updated later on the render thread.
        renderEffectStrategy = strategy;
        runOnRenderThread(new d_2() {
            @Override
            protected void a() {
                renderModel.getCamera().q(renderEffectStrategy.getFov(screen.getScreenType()));
                renderModel.getCamera().setZ(renderEffectStrategy.getCameraDistance(screen.getScreenType()));
                k.a.a target = resolveCameraTarget();
                if (target != null)
                    target.setOrientation(renderEffectStrategy.changeDefaultOrientation(target.getOrientation()));
            }
        });
    }

    public void setRenderEffectStrategyWithAnimation(final IRenderEffectStrategy strategy) {
        Insta360Log.i("xym_test", "setRenderEffectStrategyWithAnimation:" + Thread.currentThread().getName());
        // Falls back to an instant switch when there is no previous strategy or no target, for
        // example when only a head tracker is present. resolveCameraTarget resets the gesture
        // controller as a side effect.
        final IRenderEffectStrategy startstrategy = renderEffectStrategy;
        final k.a.a target = resolveCameraTarget();
        if (startstrategy == null || target == null) {
            setRenderEffectStrategy(strategy);
            return;
        }

        if (strategyAnimator != null) {
            strategyAnimator.stopAndWait();

            strategyAnimator = null;
        }

        strategyAnimator = new Animator(1000);

        IPanoController controller = controllerManager.getControllerByClass(HeadTrackerController.class);
        // With head tracking on, the incoming strategy's X degree is zeroed. This changes the
        // caller's strategy object.
        if (controller != null && controller.isEnabled()) {
            strategy.setDegreeX(0);
        }
        // Interpolates from progress 0 to 1.0 with deceleration from the current target and camera
        // toward the new strategy.
        IFrameAnimation a = new FrameStrategySwitchAnimation(target, renderModel.getCamera(), strategy, screen.getScreenType(), 0, 1.0);
        a.setInterpolator(new DecelerateInterpolator());
        strategyAnimator.addFrameAnimation(a);
        strategyAnimator.setAnimationListener(new Animator.AnimationListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Controllers are disabled for the whole animation, so touch and gyro input cannot
                // fight the interpolated orientation.
                if (controllerManager != null) controllerManager.setEnabled(false);
                resumePlayerAfterAnimation = false;
                if (textureHolder != null && textureHolder.getPlayerDelegate() != null && textureHolder.getPlayerDelegate().isPlaying()) {
                    textureHolder.getPlayerDelegate().pause();
                    resumePlayerAfterAnimation = true;
                }
            }

            @Override
            public void onAnimationProgress(Animator animator, double interpolatedTime) {
            }

            @Override
            public void onAnimationEnd(Animator animator, boolean cancelByCaller) {
                if (controllerManager != null) controllerManager.setEnabled(true);
                if (resumePlayerAfterAnimation && textureHolder != null && textureHolder.getPlayerDelegate() != null)
                    textureHolder.getPlayerDelegate().start();
            }
        });
        strategyAnimator.start();
        // Assigned only after the animation has started, so the field holds the old strategy while
        // start runs.
        renderEffectStrategy = strategy;
    }

    public void setRenderModelAndStartSource(final RenderModel model, final ISource source, final ACallback callback) {
        // For the first source the model is installed directly and the source is started at once,
        // so initModelBySource builds it. The queued replaceRenderModel then waits on the
        // semaphore and swaps in the same model. For later sources the model is replaced first and
        // the source starts in its callback.
        final boolean firstSource = !modelBuilt;
        if (firstSource) {
            renderModel = model;
            renderModelScene.switchCamera(renderModel.getCamera());
            internalOfferTask(new Runnable() {
                @Override
                public void run() {
                    applyRenderEffectStrategy(renderEffectStrategy);
                }
            });

            sourceManager.start(source);
        }
        replaceRenderModel(model, new ACallback() {
            @Override
            public void callback() {
                if (!firstSource) sourceManager.start(source);
                if (null != callback) callback.callback();
            }
        });

    }

    public void queueEvent(Runnable runnable) {
        // The runnable is forwarded to sceneRenderer's queue unchanged.
        sceneRenderer.queueEvent(runnable);
    }

    public ControllerManager getControllerManager() {
        return controllerManager;
    }

    public IRenderEffectStrategy getRenderEffectStrategy() {
        return renderEffectStrategy;
    }

    public BaseScreen getRenderScreen() {
        return screen;
    }

    public MenuManager getMenuManager() {
        return menuManager;
    }

    @Override
    public boolean setModelDirty() {
        // Rebuilds the model for the current source on the render thread without reloading any
        // texture.
        final ISource source = sourceManager.getCurrentSource();
        return runOnRenderThread(new d_2() {
            @Override
            protected void a() {
                renderModel.updateModel(Insta360PanoRenderer.this, source);
            }
        });
    }

    public boolean captureScreen(final CaptureConfig config) {
        return runOnRenderThread(new d_2() {
            @Override
            protected void a() {
                Integer mainFrameBuffer = null;
                boolean delivered = false;
                try {
                    // Integer division: with C at 1080 and a scale of 2, rtWidth is 540.
                    int rtWidth = C / config.getScale();
                    int rtHeight = D / config.getScale();
                    Log.i("xym", "rtWidth:" + rtWidth + " rtHeight:" + rtHeight);
                    b renderTarget = new b(getId(), "rt_capture_" + System.currentTimeMillis(), rtWidth, rtHeight, 0, 0, false, false, GLES20.GL_TEXTURE_2D, config.getConfig(), ATexture.a.LINEAR, ATexture.d_2.CLAMP);
                    renderTarget.d();

                    GLES20.glViewport(0, 0, rtWidth, rtHeight);
                    screen.onSizeChanged(rtWidth, rtHeight);
                    if (null != postProcessingManager) {
                        postProcessingManager.i(rtWidth, rtHeight);
                    }
                    // The current frame buffer value is saved so both the normal path and the
                    // catch path can restore it after the capture.
                    mainFrameBuffer = postProcessingManager.d();
                    postProcessingManager.j(renderTarget.g());

                    EGLContext context = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
                    onRenderFrame((GL10) context.getGL());
                    onRenderFrame((GL10) context.getGL());

                    // The capture region is scaled the same way as the target; an x of 300 at
                    // scale 2 becomes 150.
                    int x = config.getX() / config.getScale(), y = config.getY() / config.getScale(), width = config.getWidth() / config.getScale(), height = config.getHeight() / config.getScale();
                    Log.i("xym", "x:" + x + " y:" + y + " width:" + width + " height:" + height);
                    // Flips y from a top-left origin to OpenGL's bottom-left origin. With rtHeight
                    // 960, height 200 and y 100 the result is 660; a region reaching past the top
                    // is clamped to 0.
                    y = rtHeight - height - y;
                    if (y < 0) y = 0;
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, renderTarget.g());
                    // 读取图像像素
                    Bitmap bmp = k.a.t.b.b(x, y, width, height);
                    // Release buffer from frame
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    // The saved buffer and the C-by-D size are restored before the optional blur
                    // and the callback, so on-screen rendering continues at its normal size.
                    postProcessingManager.j(mainFrameBuffer);
                    screen.onSizeChanged(C, D);
                    if (null != postProcessingManager) {
                        postProcessingManager.i(C, D);
                    }
                    if (config.isNeedBlur()) {
                        Bitmap blurBmp = BlurUtils.blur(Insta360PanoRenderer.this.context, bmp, config.getRadius());
                        // The original bitmap is recycled only when the blur returned a different
                        // object, so the bitmap handed to the callback is never recycled.
                        if (!bmp.equals(blurBmp)) bmp.recycle();
                        bmp = blurBmp;
                    }
                    // Set before the callback, so an exception thrown by the callback or by the
                    // cleanup after it does not lead to a second, null delivery.
                    delivered = true;
                    if (null != config.getCallback()) config.getCallback().onCapture(bmp);
                    org.rajawali3d.materials.textures.d_2.f(getId()).q(renderTarget.j());
                    renderTarget.j().O(true);
                    org.rajawali3d.materials.textures.d_2.f(getId()).n(renderTarget.j());
                    renderTarget.f();
                } catch (Throwable t) {
                    // Restores the frame buffer, viewport and size; the callback gets null only
                    // when no bitmap was delivered yet.
                    Log.e("Insta360PanoRenderer", String.valueOf(t.getMessage()));
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    if (null != mainFrameBuffer) postProcessingManager.j(mainFrameBuffer);
                    GLES20.glViewport(0, 0, C, D);
                    screen.onSizeChanged(C, D);
                    if (null != postProcessingManager) {
                        postProcessingManager.i(C, D);
                    }
                    if (!delivered && null != config.getCallback()) config.getCallback().onCapture(null);
                }
            }
        });
    }

    public boolean renderAndCapture(final int width, final int height, final RenderModel renderModel, final CaptureCallback callback) {
        return runOnRenderThread(new d_2() {
            @Override
            protected void a() {
                ByteBuffer buffer;
                BaseScreen oldScreen = null;
                RenderScene oldScene = null;
                RenderScene renderScene = null;
                b renderTarget = null;
                Integer mainFrameBuffer = null;
                try {
                    // A model that has never been built is built against the current source and
                    // given the main texture first.
                    if (!renderModel.hasBuild()) {
                        renderModel.buildModel(Insta360PanoRenderer.this, getSourceManager().getCurrentSource());
                        renderModel.updateTextureCatchException(getTextureHolder().getTexture());
                    }
                    // The model's draw-element and visible flags are saved and forced on, so the
                    // capture includes it even if it is hidden on screen; both are restored after
                    // reading.
                    boolean oldCastOpen = renderModel.needDrawElement();
                    boolean oldVisible = renderModel.isVisible();
                    renderModel.setDrawElement(true);
                    renderModel.setVisible(true);

                    mainFrameBuffer = postProcessingManager.d();
                    oldScreen = screen;
                    oldScene = renderModelScene;

                    k.a.i.a oldCamera = oldScene.getCamera();
                    // The renderer's scene and screen are swapped for a fresh scene and a
                    // SingleScreen for the capture. The old scene and camera are kept so the live
                    // view can be put back.
                    renderScene = (RenderScene) Insta360PanoRenderer.this.a();
                    renderModelScene = renderScene;
                    renderPass.a(renderScene);

                    renderScene.addChildNow(renderModel);
                    renderScene.setCamera(renderModel.getCamera());

                    screen = new SingleScreen();

                    renderTarget = new b(getId(), "rt_capture_" + System.currentTimeMillis(), width, height, 0, 0, false, false, GLES20.GL_TEXTURE_2D, Bitmap.Config.ARGB_8888, ATexture.a.LINEAR, ATexture.d_2.CLAMP);
                    renderTarget.e();

                    GLES20.glViewport(0, 0, width, height);
                    screen.onSizeChanged(width, height);
                    if (null != postProcessingManager) {
                        postProcessingManager.i(width, height);
                    }

                    postProcessingManager.j(renderTarget.g());

                    EGLContext context = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();

                    if (null != callback) callback.onBeforeRender();

                    onRenderFrame((GL10) context.getGL());

                    //修正反转
                    for (int i = 0; i < renderModel.getLastNode().getNumChildren(); i++) {
                        c obj3D = renderModel.getLastNode().getChildAt(i);
                        obj3D.setScaleY(-1);
                        obj3D.setDoubleSided(true);
                    }
                    onRenderFrame((GL10) context.getGL());
                    //获取像素
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, renderTarget.g());
                    // 读取图像像素
                    buffer = k.a.t.b.a(0, 0, width, height);
                    // Release buffer from frame
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    org.rajawali3d.materials.textures.d_2.f(getId()).q(renderTarget.j());
                    renderTarget.j().O(true);
                    org.rajawali3d.materials.textures.d_2.f(getId()).n(renderTarget.j());
                    renderTarget.f();

                    // Restoration runs in the reverse order of setup: screen, scene contents and
                    // camera, active scene, frame buffer, size, then model flags. The temporary
                    // scene is destroyed last.
                    screen = oldScreen;
                    renderScene.removeChildNow(renderModel);
                    renderScene.setCamera(oldCamera);
                    renderModelScene = oldScene;
                    renderPass.a(oldScene);
                    postProcessingManager.j(mainFrameBuffer);
                    if (null != postProcessingManager) {
                        postProcessingManager.i(C, D);
                    }
                    renderModel.setDrawElement(oldCastOpen);
                    renderModel.setVisible(oldVisible);

                    renderScene.destroyScene();
                } catch (Throwable t) {
                    // Each restore step is guarded by null checks because the failure may have
                    // happened part-way through setup; errors during restoration are only logged.
                    try {
                        if (null != oldScene) {
                            screen = oldScreen;
                            renderModelScene = oldScene;
                            renderPass.a(oldScene);
                        }
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                        if (null != mainFrameBuffer) postProcessingManager.j(mainFrameBuffer);
                        if (null != postProcessingManager) {
                            postProcessingManager.i(C, D);
                        }
                        if (null != renderTarget) {
                            org.rajawali3d.materials.textures.d_2.f(getId()).q(renderTarget.j());
                            renderTarget.j().O(true);
                            org.rajawali3d.materials.textures.d_2.f(getId()).n(renderTarget.j());
                            renderTarget.f();
                        }
                        if (null != renderScene) {
                            renderScene.removeChildNow(renderModel);
                            renderScene.destroyScene();
                        }
                    } catch (Throwable restoreError) {
                        Log.e("Insta360PanoRenderer", String.valueOf(restoreError.getMessage()));
                    }
                    try {
                        Log.e("Insta360PanoRenderer", t.getMessage());
                    } finally {
                        if (null != callback) callback.onFailed(t);
                    }
                    return;
                }
                // Called outside the try block, so an exception in onSuccess is not reported
                // through onFailed.
                if (null != callback) callback.onSuccess(buffer);

            }
        });
    }

    @Deprecated
    public boolean renderAndCapture(final int width, final int height, final RenderModel renderModel, final String filePath, final CaptureCallback callback) {
        return runOnRenderThread(new d_2() {
            @Override
            protected void a() {
                try {
                    if (!renderModel.hasBuild()) {
                        renderModel.buildModel(Insta360PanoRenderer.this, getSourceManager().getCurrentSource());
                        renderModel.updateTextureCatchException(getTextureHolder().getTexture(), getTextureHolder().getSecondaryTexture());
                    }
                    boolean oldCastOpen = renderModel.needDrawElement();
                    boolean oldVisible = renderModel.isVisible();
                    renderModel.setDrawElement(true);
                    renderModel.setVisible(true);

                    int mainFrameBuffer = postProcessingManager.d();
                    BaseScreen oldScreen = screen;
                    RenderScene oldScene = renderModelScene;
                    RenderScene renderScene = (RenderScene) Insta360PanoRenderer.this.a();
                    renderModelScene = renderScene;
                    renderPass.a(renderScene);

                    renderScene.addChildNow(renderModel);
                    k.a.i.a oldCamera = renderScene.getCamera();
                    renderScene.setCamera(renderModel.getCamera());

                    screen = new SingleScreen();

                    b renderTarget = new b(getId(), "rt_capture_" + System.currentTimeMillis(), width, height, 0, 0, false, false, GLES20.GL_TEXTURE_2D, Bitmap.Config.ARGB_8888, ATexture.a.LINEAR, ATexture.d_2.CLAMP);
                    renderTarget.e();

                    GLES20.glViewport(0, 0, width, height);
                    screen.onSizeChanged(width, height);
                    if (null != postProcessingManager) {
                        postProcessingManager.i(width, height);
                    }

                    postProcessingManager.j(renderTarget.g());

                    EGLContext context = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();

                    if (null != callback) callback.onBeforeRender();

                    onRenderFrame((GL10) context.getGL());
                    onRenderFrame((GL10) context.getGL());


                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, renderTarget.g());
                    // 读取图像像素

                    k.a.t.b.e(width, height, filePath);
                    // Release buffer from frame
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    org.rajawali3d.materials.textures.d_2.f(getId()).q(renderTarget.j());
                    renderTarget.j().O(true);
                    org.rajawali3d.materials.textures.d_2.f(getId()).n(renderTarget.j());
                    renderTarget.f();

                    screen = oldScreen;
                    renderScene.removeChildNow(renderModel);
                    renderScene.setCamera(oldCamera);
                    renderModelScene = oldScene;
                    renderPass.a(oldScene);
                    postProcessingManager.j(mainFrameBuffer);
                    if (null != postProcessingManager) {
                        postProcessingManager.i(C, D);
                    }
                    renderModel.setDrawElement(oldCastOpen);
                    renderModel.setVisible(oldVisible);

                    renderScene.destroyScene();
                } catch (Throwable t) {
                    if (null != callback) callback.onFailed(t);
                    return;
                }
                if (null != callback) callback.onSuccess(null);

            }
        });
    }

    @Override
    public synchronized void onRenderSurfaceSizeChanged(GL10 unused, int width, int height) {
        super.onRenderSurfaceSizeChanged(unused, width, height);
        if (null != renderListener) renderListener.onRenderSurfaceSizeChanged(width, height);
        if (null != renderModel) renderModel.onSurfaceSizeChanged(width, height);
    }

    @Override
    protected void drawFrame(long ellapseTime, double deltaTime) {
        if (textureHolder.getTexture() instanceof p)
            textureHolder.updateStreamingTexture(true);
        if (null != renderListener) renderListener.onRenderBefore();
        if (null != controllerManager) {
            org.rajawali3d.materials.textures.a player = getTextureHolder().getPlayerDelegate().getPlayer();
            Bundle extra = null;
            if (player != null) extra = getTextureHolder().getPlayerDelegate().getPlayer().getExtra();
            float[] glGyroMatrix = extra != null ? extra.getFloatArray("glGyroMatrix") : null;
            // Message 2 carries the gyro data; glGyroMatrix stays null when there is no player or
            // no extras.
            controllerManager.dispatchMessage(2, textureHolder.getPlayerDelegate().getGyro(), glGyroMatrix);
        }
        if (null != textureHolder) textureHolder.updateStreamingTexture();
        super.drawFrame(ellapseTime, deltaTime);
        if (null != menuManager) menuManager.onRender(renderModel);
        if (null != renderListener) renderListener.onRenderAfter();
        GLES20.glFinish();
    }

    @Override
    public void onDestroy() {
        Insta360Log.i("xym_test", "onDestroy:" + Thread.currentThread().getName());
        super.onDestroy();
        sourceManager.release();
        sourceManager = null;
        controllerManager.release();
        controllerManager = null;
        playerFactory = null;
        effectStrategyCache = null;
        renderEffectStrategy = null;
        screen.release();
        screen = null;
        frameAvailableListener = null;
        menuManager.destroy();
        menuManager = null;
    }

    @Override
    public void onChanged(int screenType) {
        applyRenderEffectStrategy(renderEffectStrategy);
    }

    @Override
    public void onTouchEvent(MotionEvent motionEvent) {
        // The base class handles the event first, then it reaches the controllers as message 1.
        super.onTouchEvent(motionEvent);
        if (null != controllerManager) {
            controllerManager.dispatchMessage(1, motionEvent);
        }
    }

    private VideoTexture.OnVideoTextureRenderCallback videoTextureRenderCallback = new VideoTexture.OnVideoTextureRenderCallback() {
        @Override
        public void onTextureRender(VideoTexture video) {
            runOnRenderThread(new d_2() {
                @Override
                protected void a() {
                }
            });
            finishRemoteVideoLoad();
        }
    };

    /**
     * A video load completes only when both flags are set. videoPending is set by a load and
     * cleared by completion or a player error; playerPrepared is set by onPlayerPrepareOK and
     * cleared by the next finishRemoteVideoLoad.
     */
    protected boolean videoPending = false, playerPrepared = false;

    /**
     * Called from several frame callbacks; only the first call after a prepare does any work. For
     * example, prepare sets playerPrepared, the next frame clears it and videoPending and reports
     * finish, and later frames fall through. A remote video's thumbnail texture is released and
     * the video texture attached on the render thread. The finish report is sent on the calling
     * thread without waiting for that swap.
     */
    private void finishRemoteVideoLoad() {
        if (playerPrepared) {
            playerPrepared = false;
            if (videoPending) {
                videoPending = false;
                if ((sourceManager.getCurrentSource() instanceof RemoteVideoSource)) {
                    runOnRenderThread(new d_2() {
                        @Override
                        protected void a() {
                            ATexture oldTexture = renderModel.getCurTexture();
                            if (oldTexture != null) {
                                org.rajawali3d.materials.textures.d_2.f(getId()).q(oldTexture);
                                oldTexture.O(true);
                                org.rajawali3d.materials.textures.d_2.f(getId()).g(oldTexture);
                            }
                            renderModel.updateTexture(textureHolder.getTexture(), textureHolder.getSecondaryTexture());
                        }
                    });
                }
                ((Source) sourceManager.getCurrentSource()).setQuickResponse(false);
                sourceManager.onLoadSourceFinish(sourceManager.getCurrentSource());
            }
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Completion is checked before the external listener hears about the frame.
        finishRemoteVideoLoad();
        if (null != frameAvailableListener) frameAvailableListener.onFrameAvailable(surfaceTexture);
    }

    @Override
    public void onFrameRender(GlTarget glTarget, final ShadowTexture shadowTexture) {
        runOnRenderThread(new d_2() {
            @Override
            protected void a() {
                textureHolder.updateStreamingTexture(shadowTexture);
                Bundle opaqueObject = shadowTexture.getOpaqueObject();
                long originPts = shadowTexture.getOriginPts();
                if (textureHolder.getPlayerDelegate() != null && textureHolder.getPlayerDelegate().getPlayer() != null) {
                    Bundle extra = textureHolder.getPlayerDelegate().getPlayer().getExtra();
                    if (extra != null) {
                        extra.putLong("glOriginalPts", originPts);

                        if (opaqueObject != null) {
                            float[] mat = opaqueObject.getFloatArray("gyroMatrix");
                            if (mat != null) extra.putFloatArray("glGyroMatrix", mat);
                        }
                    } else Log.w("Insta360PanoRenderer", "Player don't provide extra object, can't pass gyro matrix from GlTarget");
                }
            }
        });
        // Runs on the callback thread right after queueing, without waiting for the queued
        // streaming-texture update.
        finishRemoteVideoLoad();
    }

    public void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener listener) {
        this.frameAvailableListener = listener;
    }

    @Override
    public void onPlayerInit(org.rajawali3d.materials.textures.a videoPlayer) {

    }

    @Override
    public void onPlayerPrepareOK() {
        // For a texture of type p completion is attempted at once; otherwise it waits for the
        // first frame callback to call finishRemoteVideoLoad.
        playerPrepared = true;
        if (textureHolder.getTexture() instanceof p) finishRemoteVideoLoad();
    }

    @Override
    public void onPlayerError(int what, int extra) {
        // Only a pending video load is failed, using what as the error code. Errors after
        // onDestroy, or with no pending load, are ignored.
        if (videoPending && sourceManager != null) {
            videoPending = false;
            SourceException loadException = new SourceException(what, sourceManager.getCurrentSource());
            tag = loadException.getMessage();
            sourceManager.onLoadSourceError(loadException);
        }
    }

    @Override
    public void onPlayerDestroy(org.rajawali3d.materials.textures.a videoPlayer) {

    }

    public void setOnRenderListener(OnRenderListener renderListener) {
        this.renderListener = renderListener;
    }
}
