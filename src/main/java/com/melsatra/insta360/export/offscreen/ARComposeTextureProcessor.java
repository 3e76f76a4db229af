/*
 * Adapts a panorama renderer to ARCompose's direct texture filter interface, so each frame texture
 * is drawn into the currently bound framebuffer through that renderer. The constructor builds the
 * source from a path and, for videos only, a gyro decoder. init obtains the renderer from the
 * Callback, configures it against the current EGL context and renders one frame. filterToCurrentFb
 * then swaps in each frame texture, applies the gyro rotation for its timestamp when enabled, and
 * renders. deInit tears the renderer down; init must have run, with an EGL context current, before
 * any filtering call.
 */
package com.melsatra.insta360.export.offscreen;

import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.arcompose.DirectTextureFilter;
import com.melsatra.arcompose.TextureType;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.TextureSource;
import com.melsatra.insta360.arutils.utils.GyroStabilizerDecoder;
import com.melsatra.insta360.arutils.utils.MetaUtil;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import k.a.n.MathUtils;
import org.rajawali3d.math.Matrix4;
import k.a.o.c;

public class ARComposeTextureProcessor implements DirectTextureFilter {

    private static final String TAG = "ARCTextureAdapter";

    /**
     * Supplies the renderer plus framebuffer, viewport size and viewport offset values. init reads
     * the viewport size and offsets from it.
     */
    public static interface Callback {

        public Insta360PanoRenderer getRenderer(ISource iSource, boolean isGyroApplied);

        public int getFboWidth();
        public int getFboHeight();
        public int getViewportWidth();
        public int getViewportHeight();
        public int getViewportOffsetX();
        public int getViewportOffsetY();

    }

    private Insta360PanoRenderer mRenderer;

    private ISource mSource;

    /**
     * Set only at the end of init and used to decide whether deInit tears down the renderer.
     */
    private boolean mInited;

    /**
     * Non-null only for video sources, so image sources never receive a gyro post matrix.
     */
    private GyroStabilizerDecoder mGyroDecoder;

    private Callback mCallback;

    /**
     * Builds the source eagerly from path. A video source also gets a gyro decoder built from the
     * same path.
     */
    public ARComposeTextureProcessor(String path, Callback callback) {
        mCallback = callback;
        mSource = SourceFactory.create(path);
        if (mSource.getType() == SOURCE_TYPE.VIDEO) {
            mGyroDecoder = new GyroStabilizerDecoder(path);
            Log.i("gyro", "apply:" + mGyroDecoder.isDefaultApplyed());
        }
    }

    @Override
    public int init(int width, int height, TextureType type, int target, boolean isYRotated) {
        EGL10 egl = (EGL10) javax.microedition.khronos.egl.EGLContext.getEGL();
        EGLContext context = egl.eglGetCurrentContext();
        // Gyro is applied only when a decoder exists and reports it applied by default. Image
        // sources always pass false.
        boolean isGyroApplied = mGyroDecoder != null ? mGyroDecoder.isDefaultApplyed() : false;
        mRenderer = mCallback.getRenderer(mSource, isGyroApplied);
        mRenderer.getPostProcessingManager().j(target);
        mRenderer.onResume();
        // The surface is created with -1, -1; the viewport width and height are supplied by the
        // size-changed call that follows.
        mRenderer.onRenderSurfaceCreated(null, (GL10) context.getGL(), -1, -1);
        mRenderer.onRenderSurfaceSizeChanged((GL10) context.getGL(), mCallback.getViewportWidth(), mCallback.getViewportHeight());

        com.melsatra.nativeutils.Log.i(TAG, " target:" + target);
        // The per-frame texture source copies the file source's width, height and offset string.
        TextureSource textureSource = (TextureSource) SourceFactory.createSourceFromTexture(mSource.getWidth(), mSource.getHeight());
        String offset = mSource.getOffset();
        textureSource.updateOffset(offset);
        // Only still images set up the seamless worker. Any failure there is printed and ignored,
        // so init still completes.
        if(mSource.getType() == SOURCE_TYPE.IMAGE) {
            try {
                int sourceWidth = mSource.getWidth();
                int sourceHeight = mSource.getHeight();
                mRenderer.getSeamlessWorker().init(sourceWidth, sourceHeight, offset);
                mRenderer.getSeamlessWorker().setImageSource((ImageSource) mSource);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // The OES flag is true only when the incoming texture type is GL2_OES.
        textureSource.setIsOESTexture(type == TextureType.GL2_OES);
        mRenderer.setTextureDirty(textureSource);

        com.melsatra.nativeutils.Log.i(TAG, " yRotated:" + isYRotated);
        List<c> postProcessors = mRenderer.getPostProcessingManager().c();
        // Takes the last post processor in the chain, so an empty list throws here.
        c postProcessor = postProcessors.get(postProcessors.size() - 1);
        postProcessor.setRotated(isYRotated);
        // For that post processor subtype, the render model's back-sided flag also follows the Y
        // rotation.
        if (postProcessor instanceof k.a.o.g.c) {
            mRenderer.getRenderModel().setBackSided(isYRotated);
        }

        // viewport offset
        int offsetX = mCallback.getViewportOffsetX();
        int offsetY = mCallback.getViewportOffsetY();
        // The callback's viewport offsets reach the post processing manager before the first frame
        // is rendered.
        mRenderer.getPostProcessingManager().k(offsetX);
        mRenderer.getPostProcessingManager().l(offsetY);

        mRenderer.onRenderFrame((GL10) context.getGL());
        mInited = true;
        // Cull face and depth test are disabled after rendering, leaving both off on this context
        // for whatever draws next.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        return 0;
    }

    @Override
    public void deInit() {
        // Renderer teardown runs only after a completed init. Callback and source are cleared in
        // every case, so the instance cannot be initialized again.
        if (mInited) {
            if (mRenderer != null) {
                mRenderer.onPause();
                mRenderer.onDestroy();
                mRenderer.onRenderSurfaceDestroyed(null);
                mRenderer = null;
            }
        }
        mCallback = null;
        mSource = null;
        mInited = false;
    }

    @Override
    public int filterToCurrentFb(int textureId, long timestamp) {
        EGL10 egl = (EGL10) javax.microedition.khronos.egl.EGLContext.getEGL();
        EGLContext context = egl.eglGetCurrentContext();
        // Points the renderer's texture at the incoming texture id on every frame. This requires
        // init first, since mRenderer is null before init and after deInit.
        mRenderer.getTextureHolder().getTexture().I(textureId);
        if (mGyroDecoder != null && mGyroDecoder.isDefaultApplyed()) {
            // The timestamp goes to the decoder unchanged. A null matrix leaves the previously set
            // post matrix in place.
            float[] matrix = mGyroDecoder.getMatrix(timestamp, true);
            if (matrix != null) {
                Matrix4 matrix4 = this.getMatrix(matrix);
                Log.i("xym", "matrix4:" + matrix4 + " framePtsUs:" + timestamp);
                mRenderer.getRenderModel().setPostMatrix(matrix4);
            }
        }
        mRenderer.onRenderFrame((GL10) context.getGL());
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        return 0;
    }

    /**
     * Builds a Matrix4 from the decoder's 16 floats and transposes it. Unless
     * MetaUtil.isVideoOfOne accepts the source URI, entries 2, 6, 8 and 9 are negated by
     * elementwise multiplication with a sign mask; for example, 0.5 at index 2 becomes -0.5.
     */
    private Matrix4 getMatrix(float[] rotationMtx) {
        if (rotationMtx == null) {
            new Matrix4();
        }
        Matrix4 r = new Matrix4(rotationMtx);
        r.transpose();
        String uri = mSource.getData().toString();
        if (!MetaUtil.isVideoOfOne(uri)) {
            MathUtils.multiplyElementwise(r, new Matrix4(new float[]{1.0F, 1.0F, -1.0F, 1.0F, 1.0F, 1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F,
                    1.0F, 1.0F, 1.0F}));
        }
        return r;
    }
}
