/*
 * Stabilises video playback by turning gyro orientation into transforms on each render model the
 * controller holds. A constructor picks a gyro decoder by AntiShakeMode and installs an
 * OnGyroDecodeGetter. onUpdate passes any gyro matrix from the caller through update to that
 * getter, which either applies it directly or, when none is given, reads the frame timestamp from
 * the video texture and asks the decoder. Planar models receive a UV post matrix and other models
 * an orientation quaternion, while rolling-shutter modes instead push per-vertex matrix arrays
 * through RollingShutterGyroStabilizerDecoder.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

import android.util.Log;

import com.melsatra.insta360.arutils.utils.FulldataGyroStabilizerDecoder;
import com.melsatra.insta360.arutils.utils.GyroStabilizerDecoder;
import com.melsatra.insta360.arutils.utils.IGyroStabilizerDecoder;
import com.melsatra.insta360.arutils.utils.MetaUtil;
import com.melsatra.insta360.sdk.render.controller.PanoramaController;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import k.a.c;
import k.a.n.MathUtils;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class VideoAntiShakeController extends PanoramaController {

    /**
     * Receives each update. destroy sets it to null, so later updates do nothing.
     */
    protected OnGyroDecodeGetter gyroDecodeGetter;
    private IGyroStabilizerDecoder gyroDecoder;
    /**
     * Set true only in the rolling-shutter branches, where gyroDecoder is a
     * RollingShutterGyroStabilizerDecoder. applyRollingShutter and destroy cast the decoder on
     * that basis.
     */
    private boolean rscEnabled;
    private MCallback callback;
    /**
     * Whether the last update carried a gyro matrix from the caller; it is used only to log when
     * the source changes.
     */
    private boolean usingInnerGyro;

    @Deprecated
    public VideoAntiShakeController(OnGyroDecodeGetter gyroDecodeGetter) {
        // No decoder is created here, so rscEnabled stays false and updates depend entirely on the
        // given getter.
        flags = 2;
        this.gyroDecodeGetter = gyroDecodeGetter;
    }

    public VideoAntiShakeController(GyroMatrixProvider matrixProvider) {
        super();

        flags = 2;

        gyroDecodeGetter = new OnGyroDecodeGetter() {
            @Override
            public void onUpdate(float[] gyroMatrix) {
                // A null matrix from the caller falls back to the provider's matrix at time 0.0.
                if (gyroMatrix == null) {
                    gyroMatrix = matrixProvider.getMatrix(0.0);
                }
                applyGyroToModels(gyroMatrix, matrixProvider.getGyroMatrixType());
            }
        };
    }

    @Deprecated
    public VideoAntiShakeController(String videoPath, org.rajawali3d.materials.textures.a videoTexture) {
        this(videoPath, videoTexture, false);
    }

    @Deprecated
    public VideoAntiShakeController(String videoPath, org.rajawali3d.materials.textures.a videoTexture, boolean useRollingShutter) {
        this(videoPath, videoTexture, useRollingShutter, false);
    }

    @Deprecated
    public VideoAntiShakeController(String videoPath, org.rajawali3d.materials.textures.a videoTexture, boolean useRollingShutter, boolean isDirectionalEnable) {
        // Maps the two legacy booleans onto a mode; the directional flag only matters when rolling
        // shutter is on.
        this(videoPath, videoTexture, useRollingShutter ? (isDirectionalEnable ? AntiShakeMode.ROLLING_SHUTTER_DIRECTIONAL : AntiShakeMode.ROLLING_SHUTTER) : AntiShakeMode.DEFAULT);
    }

    public VideoAntiShakeController(String videoPath, org.rajawali3d.materials.textures.a videoTexture, AntiShakeMode type) {
        this(videoPath, videoTexture, type, 0, 0f);
    }

    public VideoAntiShakeController(String videoPath, org.rajawali3d.materials.textures.a videoTexture, AntiShakeMode type, int gyroBiasTimeMs, float frameIntervalMs) {
        // BULLET_TIME uses the full-data decoder without rolling-shutter correction.
        // ROLLING_SHUTTER_BULLET_TIME passes bulletTime true, so the footage rotation is applied
        // every frame. The two plain rolling-shutter modes differ only in the directional flag,
        // and anything else uses the plain decoder.
        if(type == AntiShakeMode.BULLET_TIME) {
            gyroDecoder = new FulldataGyroStabilizerDecoder(videoPath);
            rscEnabled = false;
        } else if(type == AntiShakeMode.ROLLING_SHUTTER_BULLET_TIME) {
            gyroDecoder = new RollingShutterGyroStabilizerDecoder(videoPath, gyroBiasTimeMs, frameIntervalMs, false, true);
            rscEnabled = true;
        } else if (type == AntiShakeMode.ROLLING_SHUTTER || type == AntiShakeMode.ROLLING_SHUTTER_DIRECTIONAL) {
            gyroDecoder = new RollingShutterGyroStabilizerDecoder(videoPath, gyroBiasTimeMs, frameIntervalMs);
            rscEnabled = true;

            if (type == AntiShakeMode.ROLLING_SHUTTER_DIRECTIONAL) {
                ((RollingShutterGyroStabilizerDecoder) gyroDecoder).setDirectionalEnable(true);
            }
        } else {
            gyroDecoder = new GyroStabilizerDecoder(videoPath);
            rscEnabled = false;
        }

        // forceApply is set to true on every decoder, whatever the mode.
        gyroDecoder.forceApply(true);

        flags = 2;

        // Same axis-convention test as in the rolling-shutter decoder, fixed for this getter per
        // video.
        GyroMatrixType matrixType = (MetaUtil.isVideoOfOne(videoPath) || MetaUtil.isWorkOfOne2(videoPath)) ? GyroMatrixType.ONE : GyroMatrixType.AIR;

        gyroDecodeGetter = new OnGyroDecodeGetter() {
            @Override
            public void onUpdate(float[] gyroMatrix) {
                // With no texture nothing is applied, even when a matrix is supplied.
                if (videoTexture == null) {
                    return;
                }
                if (gyroMatrix == null) {
                    // The frame time comes from the texture extras. It uses glOriginalPts when a
                    // GL target is in use; otherwise frameSrcTime scaled by 1000 if present, or
                    // originalPts. It is 0 when the extras cannot be read.
                    long timeUs;
                    if (videoTexture.useGLTarget()) {
                        timeUs = videoTexture.getExtra().getLong("glOriginalPts");
                    } else if (videoTexture.readExtras()) {
                        if (videoTexture.getExtra().containsKey("frameSrcTime")) {
                            timeUs = videoTexture.getExtra().getLong("frameSrcTime") * 1000;
                        } else {
                            timeUs = videoTexture.getExtra().getLong("originalPts");
                        }
                    } else {
                        timeUs = 0;
                    }
                    // Rolling-shutter modes skip the single-matrix path and set per-vertex arrays
                    // instead.
                    if (rscEnabled) {
                        applyRollingShutter(timeUs, matrixType);
                    } else {
                        gyroMatrix = gyroDecoder.getMatrix(timeUs, false);
                        applyGyroToModels(gyroMatrix, matrixType);
                    }
                } else {
                    applyGyroToModels(gyroMatrix, matrixType);
                }
            }
        };
    }

    /**
     * The one decoder is pointed at each holder in turn, so its stored model and enabled flag
     * follow the loop. Planar models need both matrix sets and are updated only when both are
     * non-null; other models take the first set alone.
     */
    private void applyRollingShutter(long timeUs, GyroMatrixType matrixType) {
        if (holders != null) {
            for (k.a.a holder : holders) {
                ((RollingShutterGyroStabilizerDecoder) gyroDecoder).setHolder((c) holder);
                ((RollingShutterGyroStabilizerDecoder) gyroDecoder).setRSCEnabled(true);
                c target = ((RollingShutterGyroStabilizerDecoder) gyroDecoder).getHolder();
                if (holder instanceof PlanarRenderModel) {
                    float[] mGyroMatrix = ((RollingShutterGyroStabilizerDecoder) gyroDecoder).getRSCMatrices(timeUs, false);
                    float[] mGyroMatrix2 = ((RollingShutterGyroStabilizerDecoder) gyroDecoder).getRSCMatrices2(timeUs, false);
                    if(target != null && mGyroMatrix != null && mGyroMatrix2 != null) {
                        target.setRSCMatrices(mGyroMatrix);
                        target.setRSCMatrices2(mGyroMatrix2);
                    }
                } else {
                    float[] mGyroMatrix = ((RollingShutterGyroStabilizerDecoder) gyroDecoder).getRSCMatrices(timeUs, false);
                    if(target != null && mGyroMatrix != null) {
                        target.setRSCMatrices(mGyroMatrix);
                    }
                }
            }
        }
    }

    public interface MCallback {
        void callback(k.a.a holder);
    }

    public enum AntiShakeMode {
        DEFAULT,
        ROLLING_SHUTTER,
        ROLLING_SHUTTER_DIRECTIONAL,
        BULLET_TIME,
        ROLLING_SHUTTER_BULLET_TIME
    }

    public boolean isDirectionalEnable() {
        if (null != gyroDecoder && gyroDecoder instanceof RollingShutterGyroStabilizerDecoder) {
            return ((RollingShutterGyroStabilizerDecoder) gyroDecoder).isDirectionalEnable();
        }
        return false;
    }

    public boolean isRSCEnabled() {
        return rscEnabled;
    }

    public void setCallback(MCallback callback) {
        this.callback = callback;
    }

    /**
     * Same mapping as the decoder's toUVMatrix: the transposed rotation, with the sign mask
     * applied for footage other than ONE.
     */
    public Matrix4 transformGyroToUVMatrix(float[] matrix, GyroMatrixType mapType) {
        Matrix4 transposeMatrix = new Matrix4(matrix);
        transposeMatrix.transpose();
        if (mapType != GyroMatrixType.ONE) {
            MathUtils.multiplyElementwise(transposeMatrix, new Matrix4(new float[]{
                    1, 1, -1, 1,
                    1, 1, -1, 1,
                    -1, -1, 1, 1,
                    1, 1, 1, 1}));
        }
        return transposeMatrix;
    }

    @Override
    public void destroy() {
        // Turns off the holder-side correction on the decoder's current model before the base
        // teardown.
        if (rscEnabled && gyroDecoder != null) {
            ((RollingShutterGyroStabilizerDecoder) gyroDecoder).setRSCEnabled(false);
        }
        super.destroy();
        gyroDecodeGetter = null;
    }

    public void setDirectionalEnable(boolean enable) {
        if (null != gyroDecoder && gyroDecoder instanceof RollingShutterGyroStabilizerDecoder) {
            ((RollingShutterGyroStabilizerDecoder) gyroDecoder).setDirectionalEnable(enable);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    public void setGyroDecodeGetter(OnGyroDecodeGetter gyroDecodeGetter) {
        this.gyroDecodeGetter = gyroDecodeGetter;
    }

    /**
     * Same conversion as the decoder's toVertexQuaternion, used here for non-planar models.
     */
    public Quaternion transformGyroToVertexQuaternion(float[] matrix, GyroMatrixType mapType) {
        Quaternion quaternion = new Quaternion();
        Matrix4 m = new Matrix4(matrix);
        if (mapType == GyroMatrixType.ONE) {
            MathUtils.multiplyElementwise(m, new Matrix4(new float[]{
                    1, 1, -1, 1,
                    1, 1, -1, 1,
                    -1, -1, 1, 1,
                    1, 1, 1, 1}));
        }
        quaternion.fromMatrix(m);
        double[] angle = QuaternionUtils.quaternion2euler(quaternion);
        return QuaternionUtils.angleQuaternion(angle[0], -angle[1], angle[2]);
    }

    public void update(float[] gyroMatrix) {
        if (gyroDecodeGetter != null) {
            gyroDecodeGetter.onUpdate(gyroMatrix);
        }
    }

    @Override
    public void onUpdate(int controlFlag, Object... params) {
        if (enabled && matchesFlags(controlFlag)) {
            float[] gyroMatrix = null;
            // A caller-supplied gyro matrix is accepted only as the second of exactly two
            // parameters. Otherwise null is passed on and the getter computes its own.
            if (params.length == 2 && params[1] != null) {
                gyroMatrix = (float[]) params[1];
            }

            boolean flag = gyroMatrix != null;
            // Logs only when the source switches. usingInnerGyro starts false, so the first log
            // appears when a matrix is first supplied.
            if (usingInnerGyro != flag) {
                Log.i("AntiShakeController", "use " + (flag ? "inner" : "outside") + " gyro info");
                usingInnerGyro = flag;
            }

            update(gyroMatrix);
        }
    }

    /**
     * Does nothing when there are no holders or no matrix.
     */
    private void applyGyroToModels(float[] gyroMatrix, GyroMatrixType gyroMatrixType) {
        if (holders != null && gyroMatrix != null) {
            for (k.a.a holder : holders) {
                if (holder instanceof PlanarRenderModel) {
                    Matrix4 transposeMatrix = transformGyroToUVMatrix(gyroMatrix, gyroMatrixType);
                    ((PlanarRenderModel) holder).setPostMatrix(transposeMatrix);
                } else {
                    holder.setOrientation(transformGyroToVertexQuaternion(gyroMatrix, gyroMatrixType));
                }
            }
        }
    }
}
