/*
 * Renders a fish-eye source texture through an Insta360PanoRenderer set up for planar stitching,
 * inside whatever EGL context is current on the calling thread. init builds the renderer, binds a
 * texture source with the configured size, offset and OES flag, and draws one frame. After that,
 * render runs once per frame: it turns the gyro matrix into the model's post matrix according to
 * mGyroType, passes on the texture id and a vertically flipped texture matrix, and draws. render
 * and setTargetFb both use mRenderer, so init must run before either one; deInit tears the
 * renderer down only if init finished.
 */
package com.melsatra.arcompose.Insta360Renderer;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.arcompose.GyroType;
import com.melsatra.arcompose.Renderer;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.TextureSource;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import k.a.n.MathUtils;
import org.rajawali3d.math.Matrix4;

public class PlanarStitchingRenderer implements Renderer {

    private static final String TAG = "PlanarStitchingRenderer";

    private int mWidth;
    private int mHeight;
    private Context mContext;
    private boolean mIsOESTexture;
    private Insta360PanoRenderer mRenderer;
    private String mOffset;
    private boolean mRotated;
    private GyroType mGyroType;

    private boolean mInited;

    /**
     * In column-major order, as OpenGL matrices are stored, this maps a texture coordinate (u, v)
     * to (u, 1 - v). For example, v = 0.25 becomes 0.75, which flips the image vertically.
     */
    private static final Matrix4 REVERSE_UV = new Matrix4(new float[]{
            1, 0, 0, 0,
            0, -1, 0, 0,
            0, 0, 1, 0,
            0, 1, 0, 1
    });

    public PlanarStitchingRenderer(
            Context context,
            String offset,
            int width,
            int height,
            boolean isOESTexture,
            boolean rotated,
            GyroType gyroType) {
        mWidth = width;
        mHeight = height;
        mContext = context;
        mIsOESTexture = isOESTexture;
        mOffset = offset;
       mRotated = rotated;
       mGyroType = gyroType;
        Log.i(TAG, "mOffset:" + mOffset + " mWidth:" + mWidth + " mHeight:" + mHeight +" mRotated:" + mRotated + " mGyroType:" + mGyroType);
    }

    /**
     * Transposes the gyro matrix, which for a pure rotation gives its inverse, then passes it to
     * multiplyElementwise together with a fixed pattern of +1 and -1 entries. Only matrix2 is
     * returned, so the call's effect reaches the caller through matrix2 alone.
     */
    private Matrix4 getAirMatrix(float[] gyroMatrix){
        Matrix4 matrix2=new Matrix4(gyroMatrix);
        matrix2.transpose();
        Matrix4 airMatrix = new Matrix4(new float[]{
                1, 1, -1, 1,
                1, 1, -1, 1,
                -1, -1, 1, 1,
                1, 1, 1, 1});
        MathUtils.multiplyElementwise(matrix2, airMatrix);
        return matrix2;
    }

    /**
     * Does the same transpose as getAirMatrix but applies no sign pattern; it is used for One,
     * One2 and any unrecognised gyro type.
     */
    private Matrix4 getOneMatrix(float[] gyroMatrix){
        Matrix4 matrix2=new Matrix4(gyroMatrix);
        matrix2.transpose();
        return matrix2;
    }

    @Override
    public void deInit() {
        // Teardown runs in the reverse of init's order (pause, then destroy, then surface
        // destruction) and is skipped if init never finished.
        if (mInited && null != mRenderer) {
            mRenderer.onPause();
            mRenderer.onDestroy();
            mRenderer.onRenderSurfaceDestroyed(null);
            mRenderer = null;
        }
        mContext = null;
        mInited = false;
    }

    @Override
    public int init() {
        // Uses the context that is current on this thread, so init must run on the same GL thread
        // that later calls render.
        EGL10 egl = (EGL10) javax.microedition.khronos.egl.EGLContext.getEGL();
        EGLContext context = egl.eglGetCurrentContext();

        mRenderer = new Insta360PanoRenderer(mContext);
        mRenderer.init(
                new FishEyeStrategy(),
                null,
                new ShaderPlanarStitchModel(mRenderer.getId()),
                new SingleScreen());
        mRenderer.onResume();

        // -1 is passed for both size arguments here; the real size is set by the next call.
        mRenderer.onRenderSurfaceCreated(
                null,
                (GL10) context.getGL(),
                -1,
                -1);
        mRenderer.onRenderSurfaceSizeChanged((GL10) context.getGL(), mWidth, mHeight);

        TextureSource source = (TextureSource) SourceFactory.createSourceFromTexture(mWidth, mHeight);
        source.updateOffset(mOffset);
        source.setIsOESTexture(mIsOESTexture);
        mRenderer.setTextureDirty(source);
        // Draws one frame right away, then leaves culling, depth test and blending off on the
        // shared context; render does the same after every frame.
        mRenderer.onRenderFrame((GL10) context.getGL());
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_BLEND);

        mInited = true;

        return 0;
    }

    @Override
    public int render(int sourceTexture, float[] texMatrix, float[] gyroMatrix) {

        EGL10 egl = (EGL10) javax.microedition.khronos.egl.EGLContext.getEGL();
        EGLContext context = egl.eglGetCurrentContext();
        // A null gyroMatrix leaves the post matrix from the previous frame in place.
        if (mGyroType == GyroType.Air) {
            if (gyroMatrix != null) {
                Matrix4 matrix2 = getAirMatrix(gyroMatrix);
                mRenderer.getRenderModel().setPostMatrix(matrix2);
            }
        }else if(mGyroType == GyroType.One){
            if(gyroMatrix != null){
                Matrix4 matrix2 = getOneMatrix(gyroMatrix);
                mRenderer.getRenderModel().setPostMatrix(matrix2);
            }
        }else if(mGyroType == GyroType.One2){
            if(gyroMatrix != null){
                Matrix4 matrix2 = getOneMatrix(gyroMatrix);
                mRenderer.getRenderModel().setPostMatrix(matrix2);
            }
        }else {
            Log.e(TAG, "unknown gyro type: " + mGyroType);
            Log.e(TAG, "use one gyro as default");
            if(gyroMatrix != null){
                Matrix4 matrix2 = getOneMatrix(gyroMatrix);
                mRenderer.getRenderModel().setPostMatrix(matrix2);
            }
        }

        // Hands the current frame's texture id, and then the flipped texture matrix, to the
        // holder's texture before drawing.
        mRenderer.getTextureHolder().getTexture().I(sourceTexture);

        Matrix4 deflip = new Matrix4(texMatrix);
        // leftMultiply puts REVERSE_UV on the left, so the flip is applied after texMatrix's own
        // transform.
        deflip.leftMultiply(REVERSE_UV);

        mRenderer.getTextureHolder().getTexture().J(deflip);

        mRenderer.onRenderFrame((GL10) context.getGL());
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_BLEND);

        return 0;
    }

    @Override
    public void setTargetFb(int targetFb) {
        // mRenderer is null before init and after deInit, so this call is only valid between the
        // two.
        mRenderer.getPostProcessingManager().j(targetFb);
        Log.i(TAG, "setTargetFb:" + targetFb);
    }

}
