/*
 * Renders each decoded frame of a thumbnail export through an Insta360PanoRenderer, so the
 * exporter gets back a projected and filtered image. The owner calls setInput and setTargetSize
 * first, because init reads the URLs, the source offset and the surface size they store. init
 * builds the renderer, with its effect strategy and render model chosen from ThumbExportParam and
 * its GPUImage filters appended. It then attaches the renderer to the GL context current on the
 * calling thread, wraps the external texture as a TextureSource and renders once. filter rebinds
 * each frame's texture ids, applies the pre matrix and an optional gyro post matrix, and renders;
 * deinit tears the renderer down.
 */
package com.melsatra.insta360.export2.thumb;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.arvmedia.exporter.TextureFilter;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.TextureSource;
import com.melsatra.insta360.arutils.utils.BidirectionalGyroStabilizerDecoder;
import com.melsatra.insta360.arutils.utils.GyroStabilizerDecoder;
import com.melsatra.insta360.arutils.utils.IGyroStabilizerDecoder;
import com.melsatra.insta360.export2.render.FilterParam;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.filter.RajawaliFilterAdapter;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.BaseRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.MagicBallStrategy;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import k.a.o.c;

public class ThumbExportFilter implements TextureFilter {

    private static final String TAG = "ARVMediaThumbnailCF";

    /**
     * Created in init and set back to null by deinit; filter dereferences it unchecked, so frames
     * may only be filtered between init and deinit.
     */
    private Insta360PanoRenderer mRenderer;
    private ThumbExportParam mExportParam;
    /**
     * Built lazily on the first filter call from the first input URL, then reused for every later
     * frame.
     */
    private IGyroStabilizerDecoder mGyroDecoder;
    private Context mContext;
    /**
     * Both stay 0 unless setTargetSize ran, and init passes them once to
     * onRenderSurfaceSizeChanged.
     */
    private int mTargetWidth;
    private int mTargetHeight;
    /**
     * A length of 2 marks dual-stream input: filter then binds the secondary texture, and init
     * flags the texture source as dual stream.
     */
    private String[] mUrls;
    /**
     * Source for the first URL; init copies its offset into the texture source and, for images,
     * hands it to the seamless worker.
     */
    private ISource mSource;

    public ThumbExportFilter(Context context, ThumbExportParam param) {
        mContext = context;
        mExportParam = param;
    }

    /**
     * The strategy type only counts when isPanaSource is true; a non-panorama source always gets a
     * default FishEyeStrategy. The fov and distance from the param are passed on only when both
     * are above 0, so fov 1.2 with distance 0 still falls back to the no-argument constructor. Any
     * other type, including STRATEGY_FISH_EYE and STRATEGY_SLOMO, ends in the fish-eye branch.
     */
    private IRenderEffectStrategy createRenderEffectStrategy() {
        int renderType = mExportParam.getStrategyType();
        IRenderEffectStrategy strategy = null;
        double normalFov = mExportParam.getFov();
        double normalDistance = mExportParam.getDistance();
        Log.i("xxx", "in batch task imp");
        if (mExportParam.isPanaSource()) {
            if (renderType == ThumbExportParam.STRATEGY_PERSPECTIVE) {

                // The perspective strategy takes fov and distance as they are, with no above-zero
                // check. Its default orientation is replaced by the param's init orientation when
                // one is set.
                strategy = new BaseRenderEffectStrategy() {
                    @Override
                    public Quaternion changeDefaultOrientation(Quaternion defaultOrientation) {
                        if (mExportParam.getInitOrientation() != null) {
                            return mExportParam.getInitOrientation();
                        }
                        return super.changeDefaultOrientation(defaultOrientation);
                    }

                    @Override
                    protected void initParams() {
                        mNormalFov = normalFov;
                        mNormalDistance = normalDistance;
                    }
                };

            } else if (renderType == ThumbExportParam.STRATEGY_LITTLE_START) {
                if (normalFov > 0.0 && normalDistance > 0.0) {
                    strategy = new LittleStarStrategy(normalFov, normalDistance, -1.0, -1.0, 0.0);
                } else {
                    strategy = new LittleStarStrategy();
                }
            } else if (renderType == ThumbExportParam.STRATEGY_MAGIC_BALL) {
                if (normalFov > 0.0 && normalDistance > 0.0) {
                    strategy = new MagicBallStrategy(normalFov, normalDistance);
                } else {
                    strategy = new MagicBallStrategy();
                }
            } else {
                if (normalFov > 0.0 && normalDistance > 0.0) {
                    strategy = new FishEyeStrategy(normalFov, normalDistance);
                } else {
                    strategy = new FishEyeStrategy();
                }
            }
        } else {
            strategy = new FishEyeStrategy();
        }
        Log.i("xxx", "fkstrategy:" + strategy.getClass().getName());
        return strategy;
    }

    /**
     * An offset string on the param replaces the source's own offset before the choice.
     * Non-panoramic output gets a spherical model, stitched only when the source has an offset.
     * Panoramic output without stitching gets a planar model. With stitching, a source with an
     * offset gets a planar stitch model, otherwise a plain PlanarModel.
     */
    private RenderModel createRenderModel(Insta360PanoRenderer mPanoScreenRenderer) {
        RenderModel model = null;
        String id = mPanoScreenRenderer.getId();
        ISource source = SourceFactory.create(mExportParam.getInputUrl()[0]);
        if (!TextUtils.isEmpty(mExportParam.getOffset())) {
            source.updateOffset(mExportParam.getOffset());
        }
        if (!mExportParam.isPanoOutPut()) {
            if (source.hasOffset()) {
                model = new SphericalStitchModel(id);
            } else {
                model = new SphericalModel(id);
            }
        } else {
            if (!mExportParam.isNeedStitch()) {
                model = new PlanarModel(id);
            } else {
                if (source.hasOffset()) {
                    // Only video sources are probed for gyro data, so an image with an offset
                    // always gets PlanarStitchModel; the shader variant needs a video whose
                    // decoder reports isDefaultApplyed.
                    IGyroStabilizerDecoder gyro = null;
                    if (source.getType() == SOURCE_TYPE.VIDEO) {
                        gyro = new GyroStabilizerDecoder(mExportParam.getInputUrl()[0]);
                    }
                    boolean isRecordWithCamera = gyro != null && gyro.isDefaultApplyed();
                    if (isRecordWithCamera) {
                        model = new ShaderPlanarStitchModel(mPanoScreenRenderer.getId());
                    } else {
                        model = new PlanarStitchModel(mPanoScreenRenderer.getId());
                    }
                } else {
                    model = new PlanarModel(id);
                }

            }
        }
        return model;
    }

    /**
     * Order matters here: the seamless flag is set, then the strategy and model are built (the
     * model needs the renderer's id), then init, and only then are filters attached. Filters are
     * added in the param's list order, and any FilterParam whose createFilter returns null is
     * skipped.
     */
    private Insta360PanoRenderer createRenderer() {
        Insta360PanoRenderer renderer = new Insta360PanoRenderer(mContext);
        renderer.getSeamlessWorker().setEnabled(mExportParam.useSeamless());

        IRenderEffectStrategy strategy = createRenderEffectStrategy();
        RenderModel model = createRenderModel(renderer);
        SingleScreen screen = new SingleScreen();
        renderer.init(strategy, null, model, screen);
        // 添加滤镜到renderer中
        for (FilterParam filterParam : mExportParam.getFilterParams()) {
            GPUImageFilter filter = filterParam.createFilter(mContext);
            if (filter != null) {
                RajawaliFilterAdapter filterAdapter = new RajawaliFilterAdapter(renderer, filter);
                renderer.getPostProcessingManager().a(filterAdapter);
            }
        }
        renderer.getRenderModelScene().setBackgroundColor(Color.parseColor("#ffffff"));

        return renderer;
    }

    /**
     * Wraps the decoder's float array in a Matrix4 and transposes it, producing the post matrix
     * that filter hands to the render model.
     */
    private Matrix4 getMatrix(float[] gyro) {
        if (gyro == null) {
            new Matrix4();
        }
        Matrix4 result = new Matrix4(gyro);
        result.transpose();
        return result;
    }

    @Override
    public void deinit() {
        if (mRenderer != null) {
            mRenderer.onPause();
            mRenderer.onDestroy();
            mRenderer.onRenderSurfaceDestroyed(null);
            mRenderer = null;
        }
    }

    @Override
    public int filter(Frame frame) {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLContext context = egl.eglGetCurrentContext();
        mRenderer.getTextureHolder().getTexture().I(frame.textureId);
        if (mUrls != null && mUrls.length == 2 && frame.secTextureId > 0) {
            mRenderer.getTextureHolder().getSecondaryTexture().I(frame.secTextureId);
        }

        Matrix4 preMatrix = mExportParam.getPreMatrix();
        if (preMatrix != null) {
            mRenderer.getRenderModel().setPreMatrix(preMatrix);
        }

        if (mGyroDecoder == null) {
            mGyroDecoder = new BidirectionalGyroStabilizerDecoder(mExportParam.getInputUrl()[0]);
        }

        // The gyro post matrix is applied only when the param asks for it and the decoder reports
        // isDefaultApplyed; a null matrix for a timestamp leaves the previous post matrix in
        // place.
        if (mExportParam.isNeedGyro()) {
            if (mGyroDecoder != null && mGyroDecoder.isDefaultApplyed()) {
                // rawPtsMs is converted to microseconds for the lookup, so a frame at 40 ms
                // queries 40000.
                float[] curGyroFrame = mGyroDecoder.getMatrix(frame.rawPtsMs * 1000L, true);
                if (curGyroFrame != null) {
                    Matrix4 postMatrix = getMatrix(curGyroFrame);
                    mRenderer.getRenderModel().setPostMatrix(postMatrix);
                }
            }
        }

        // Cull face and depth test are switched off after drawing, so later drawing by the
        // exporter on the same context is neither culled nor depth-tested.
        mRenderer.onRenderFrame((GL10) context.getGL());
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        return 0;
    }

    @Override
    public int init(int glExternalTexID, int inputHeight, int inputWidth, int seamlessWidth, boolean isOETexture, int distanceIndex, boolean isBothSides) {
        mRenderer = createRenderer();
        mRenderer.getPostProcessingManager().j(distanceIndex);

        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLContext context = egl.eglGetCurrentContext();
        mRenderer.onResume();
        mRenderer.onRenderSurfaceCreated(null, (GL10) context.getGL(), -1, -1);
        mRenderer.onRenderSurfaceSizeChanged((GL10) context.getGL(), mTargetWidth, mTargetHeight);

        // The texture source reuses the offset of mSource, the file opened in setInput, so
        // stitching matches the input file.
        TextureSource textureSource = (TextureSource) SourceFactory.createSourceFromTexture(glExternalTexID, inputHeight);
        if (mSource != null) {
            textureSource.updateOffset(mSource.getOffset());
        }
        textureSource.setIsOESTexture(isOETexture);
        textureSource.setDualStream(mUrls != null && mUrls.length == 2);

        // The seamless worker is set up only for image textures and only after setInput; it casts
        // mSource to ImageSource.
        if (textureSource.getType() == SOURCE_TYPE.IMAGE && mSource != null) {
            mRenderer.getSeamlessWorker().init(glExternalTexID, seamlessWidth, mSource.getOffset());
            mRenderer.getSeamlessWorker().setImageSource((ImageSource) mSource);
        }
        mRenderer.setTextureDirty(textureSource);

        // Only the last entry of the post-processing list gets the both-sides flag, and the list
        // must not be empty or get(-1) throws. When that entry is a k.a.o.g.c, the render model is
        // also marked back-sided.
        List<c> effectList = mRenderer.getPostProcessingManager().c();
        c effect = effectList.get(effectList.size() - 1);
        effect.setRotated(isBothSides);
        if (effect instanceof k.a.o.g.c) {
            mRenderer.getRenderModel().setBackSided(isBothSides);
        }

        mRenderer.onRenderFrame((GL10) context.getGL());

        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        return 0;
    }

    /**
     * Must be called before init with at least one URL; an empty array throws on inputUrl[0].
     */
    public void setInput(String[] inputUrl) {
        this.mUrls = inputUrl;
        mSource = SourceFactory.create(inputUrl[0]);
    }

    /**
     * Must be called before init, which reads the size once when it sizes the render surface.
     */
    public void setTargetSize(int width, int height) {
        mTargetWidth = width;
        mTargetHeight = height;
    }
}
