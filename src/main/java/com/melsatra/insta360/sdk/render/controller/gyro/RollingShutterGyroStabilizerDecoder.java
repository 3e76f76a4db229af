/*
 * Computes per-vertex rolling-shutter correction matrices from decoded gyro data for a stitched
 * spherical or planar render model. setHolder stores the model, and getRSCMatrices and
 * getRSCMatrices2 dispatch on its type to a spherical or planar path. Each path samples one gyro
 * orientation per vertex at a time shifted within the frame, caches the result by timestamp, and
 * pushes a frame-wide post matrix to stickers or to the planar model. The caches, their timestamps
 * and footageRotation are instance state shared by all paths, so setHolder must come before either
 * getter. The spherical path and planar level 1 write the same array.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

import com.melsatra.insta360.arutils.utils.BidirectionalGyroStabilizerDecoder;
import com.melsatra.insta360.arutils.utils.MetaUtil;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import k.a.c;
import k.a.n.MathUtils;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.util.ArrayUtils;

public class RollingShutterGyroStabilizerDecoder extends BidirectionalGyroStabilizerDecoder {

    private c renderTarget;

    /**
     * rscMatrices holds one 16-float matrix per vertex for the spherical path and for planar level
     * 1, and rscMatrices2 holds the planar level-0 set. Each array is allocated once, on first
     * use, with the vertex count read at that time.
     */
    private float[][] rscMatrices;
    private float[][] rscMatrices2;
    /**
     * Timestamp of the last computed set for each array. Long.MAX_VALUE together with a null array
     * makes the first request always compute.
     */
    private long lastTimestampUs = Long.MAX_VALUE;
    private long lastTimestampUs2 = Long.MAX_VALUE;

    /**
     * Span in microseconds over which per-vertex sample times are spread, centred on the frame
     * timestamp.
     */
    private long frameIntervalUs;

    private GyroMatrixType gyroMatrixType;

    /**
     * Extra rotation applied after each gyro sample when directional or bullet-time mode is on.
     * The update methods refresh it and the getters read it afterwards; it keeps its last value if
     * the decoder returns no footage quaternion.
     */
    Quaternion footageRotation = null;
    private boolean directionalEnabled = false;
    private boolean bulletTime = false;

    public RollingShutterGyroStabilizerDecoder(String videoPath) {
        this(videoPath, 0, 0f);
    }

    public RollingShutterGyroStabilizerDecoder(String videoPath, int gyroBiasTimeMs, float frameIntervalMs) {
        this(videoPath, gyroBiasTimeMs, frameIntervalMs, false);
    }

    public RollingShutterGyroStabilizerDecoder(String videoPath, int gyroBiasTimeMs, float frameIntervalMs, boolean forceApply) {
        this(videoPath, gyroBiasTimeMs, frameIntervalMs, forceApply, false);
    }

    public RollingShutterGyroStabilizerDecoder(String videoPath, int gyroBiasTimeMs, float frameIntervalMs, boolean forceApply, boolean bulletTime) {
        super(videoPath, forceApply, bulletTime);
        this.bulletTime = bulletTime;
        int frameRate = MetaUtil.getFPS(videoPath);
        // The default interval is one frame period from the metadata frame rate, e.g. 30 fps gives
        // 1000000 / 30 = 33333 µs. A rate of 0 falls back to a fixed 31000.
        frameIntervalUs = frameRate == 0 ? 31000 : 1000000 / frameRate;
        // Any non-zero explicit bias or interval overrides both values. Passing only a bias
        // therefore also sets the interval from frameIntervalMs, which becomes 0 when that
        // argument is 0.
        if (gyroBiasTimeMs != 0 || frameIntervalMs != 0) {
            mGyroBiasTimeMs = gyroBiasTimeMs;
            frameIntervalUs = (long) (frameIntervalMs * 1000);
        } else {
            // Without explicit values, videos matching isWorkOfOne2 take fixed bias and interval
            // pairs chosen by frame-rate band (96 and up, 56 and up, 48 and up, below 48). Other
            // videos keep mGyroBiasTimeMs as the superclass set it, along with the frame-period
            // interval.
            if (MetaUtil.isWorkOfOne2(videoPath)) {
                if (frameRate >= 96) {
                    mGyroBiasTimeMs = 14;
                    frameIntervalUs = 7270;
                } else if (frameRate >= 56) {
                    mGyroBiasTimeMs = 7;
                    frameIntervalUs = 16330;
                } else if (frameRate >= 48){
                    mGyroBiasTimeMs = 23;
                    frameIntervalUs = 16880;
                } else {
                    mGyroBiasTimeMs = 34;
                    frameIntervalUs = 23510;
                }
            }
        }
        // Selects the axis convention used later by toVertexQuaternion and toUVMatrix.
        gyroMatrixType = (MetaUtil.isVideoOfOne(videoPath) || MetaUtil.isWorkOfOne2(videoPath)) ? GyroMatrixType.ONE : GyroMatrixType.AIR;
    }

    /**
     * Spherical path: fills rscMatrices with one vertex-space rotation per vertex for timestampUs,
     * and reuses the previous result when the timestamp has not changed.
     */
    private void updateRscMatrix(c holder, long timestampUs) {
        if (timestampUs != lastTimestampUs || rscMatrices == null) {
            // The cache key is the requested timestamp, stored before any clamping below.
            lastTimestampUs = timestampUs;
            k.a.b data = holder.getGeometry();
            int pointCount = data.q();

            float[] _vertices = ArrayUtils.getFloatArrayFromBuffer(data.A());
            float[] _rsc0 = ArrayUtils.getFloatArrayFromBuffer(data.x());
            float[] _rsc1 = ArrayUtils.getFloatArrayFromBuffer(data.y());

            if (rscMatrices == null) {
                rscMatrices  = new float[pointCount][16];
            }

            double actualFrameIntervalUs = frameIntervalUs;
            // If the earliest per-vertex sample time, half an interval before the frame, maps
            // before the first gyro sample, every vertex is sampled at one instant instead. That
            // instant is the first gyro timestamp minus bias and offset, scaled by 1000, and the
            // interval is set to 0 so the per-vertex spread collapses.
            if (ptsUsToGyroTimestamp((long) (timestampUs - actualFrameIntervalUs * 0.5)) < getFirstGyroTimestamp()) {
                timestampUs = (getFirstGyroTimestamp() - getGyroBiasTimeMs() - getTimeOffsetMs()) * 1000;
                actualFrameIntervalUs = 0;
            }

            // Directional or bullet-time mode refreshes footageRotation from the footage
            // quaternion at the frame time. Otherwise it is cleared so no extra rotation is
            // applied.
            if (directionalEnabled || bulletTime) {
                double[] f = getFootageQuaternion(timestampUs);
                if (f != null) {
                    footageRotation = new Quaternion(f[3], f[0], f[1], f[2]);
                }
            } else {
                footageRotation = null;
            }

            for (int i = 0; i < pointCount; i++) {
                Quaternion rotation;
                // Vertices with x below -40 sample at the time given by the second component of
                // their _rsc0 entry, and those above 40 by their _rsc1 entry. Each time is the
                // frame timestamp minus half an interval plus the interval times that rate, e.g.
                // interval 16330 and rate 0.25 give timestampUs - 4082.5, truncated to a long.
                if (_vertices[i * 3] < -40) {
                    double[] q = getQuaternion((long) (timestampUs - actualFrameIntervalUs * 0.5 + actualFrameIntervalUs * _rsc0[i * 2 + 1]), false);
                    // Decoder arrays are ordered x, y, z, w, while the Rajawali constructor takes
                    // w first, so index 3 leads.
                    rotation = new Quaternion(q[3], q[0], q[1], q[2]);
                } else if (_vertices[i * 3] > 40) {
                    double[] q = getQuaternion((long) (timestampUs - actualFrameIntervalUs * 0.5 + actualFrameIntervalUs * _rsc1[i * 2 + 1]), false);
                    rotation = new Quaternion(q[3], q[0], q[1], q[2]);
                } else {
                    // Blend both samples by the vertex position between -40 and 40
                    float rate0 = _rsc0[i * 2 + 1];
                    float rate1 = _rsc1[i * 2 + 1];
                    double _timeUs0 = timestampUs - actualFrameIntervalUs * 0.5 + actualFrameIntervalUs * rate0;
                    double _timeUs1 = timestampUs - actualFrameIntervalUs * 0.5 + actualFrameIntervalUs * rate1;
                    double[] _q0 = getQuaternion((long) _timeUs0, false);
                    double[] _q1 = getQuaternion((long) _timeUs1, false);
                    // The slerp weight maps x from [-40, 40] onto [0, 1], e.g. x = 0 gives 40 / 80
                    // = 0.5, an even mix of the two samples.
                    rotation = new Quaternion().slerp(new Quaternion(_q0[3], _q0[0], _q0[1], _q0[2]),
                            new Quaternion(_q1[3], _q1[0], _q1[1], _q1[2]),
                            (float) (_vertices[i * 3] + 40) / 80);
                }
                // The footage rotation is composed after the gyro sample, followed by a quaternion
                // with w 0 and z 1, which is a 180-degree turn about z.
                if (footageRotation != null) {
                    rotation.multiply(footageRotation);
                    rotation.multiply(new Quaternion(0, 0, 0, 1));
                }
                // The combined rotation is remapped to the vertex convention and stored as a
                // 16-float matrix in this vertex's slot.
                Quaternion transform = toVertexQuaternion(rotation.toRotationMatrix()
                        .getFloatValues(), gyroMatrixType);
                Matrix4 rotationMatrix = transform.toRotationMatrix();
                rscMatrices[i] = rotationMatrix.getFloatValues();
            }
        }
    }

    /**
     * Converts a gyro rotation matrix to a vertex-space quaternion. For ONE footage it first flips
     * the signs of the entries that couple the third axis with the first two; it then goes through
     * Euler angles and negates the second angle before rebuilding.
     */
    private Quaternion toVertexQuaternion(float[] matrix, GyroMatrixType mapType) {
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

    /**
     * Returns null when the decoder has no sample for timestampUs. The per-vertex update runs
     * before the post matrix is built because it refreshes footageRotation, which the frame-wide
     * rotation then uses.
     */
    private float[] getSphericalRscMatrices(long timestampUs, boolean needTransformTimestamp) {
        double[] q = getQuaternion(timestampUs, false);
        if (q == null) {
            return null;
        }
        Quaternion rotation = new Quaternion(q[3], q[0], q[1], q[2]);
        updateRscMatrix(getHolder(), timestampUs);
        if (footageRotation != null) {
            rotation.multiply(footageRotation);
            rotation.multiply(new Quaternion(0, 0, 0, 1));
        }
        Matrix4 transposeMatrix = toUVMatrix(rotation.toRotationMatrix().getFloatValues(), gyroMatrixType);
        // The frame-wide UV matrix is pushed to every sticker child of the model's last node, and
        // their UVs are marked dirty so they are recomputed.
        c materialHolder = ((RenderModel) renderTarget).getLastNode();
        int count = materialHolder.getNumChildren();
        for (int index = 0 ; index < count ; ++index) {
            c holder = materialHolder.getChildAt(index);
            if (holder instanceof ISticker) {
                ((ISticker) holder).setPostMatrix(transposeMatrix);
                ((ISticker) holder).setUVsDirty(true);
            }
        }
        // Flattens the per-vertex matrices into one array of 16 floats per vertex, e.g. 500
        // vertices give 8000 floats.
        return ArrayUtils.concatAllFloat(rscMatrices);
    }

    /**
     * Planar path: level 1 fills rscMatrices and any other level fills rscMatrices2. Each set has
     * its own timestamp cache, so both can be built for the same frame. Both arrays are allocated
     * on the first call for either level.
     */
    private void updateRscMatrices(c holder, long timestampUs, int level) {
        if (level == 1) {
            if (timestampUs != lastTimestampUs || rscMatrices == null) {
                lastTimestampUs = timestampUs;
            } else {
                return;
            }
        } else {
            if (timestampUs != lastTimestampUs2 || rscMatrices2 == null) {
                lastTimestampUs2 = timestampUs;
            } else {
                return;
            }
        }
        k.a.b data = getHolder().getGeometry();
        int pointCount = data.q();
        if (rscMatrices == null) {
            rscMatrices  = new float[pointCount][16];
        }
        if (rscMatrices2 == null) {
            rscMatrices2  = new float[pointCount][16];
        }

        float[] _vertices = ArrayUtils.getFloatArrayFromBuffer(data.A());

        if (directionalEnabled || bulletTime) {
            double[] f = getFootageQuaternion(timestampUs);
            if (f != null) {
                footageRotation = new Quaternion(f[3], f[0], f[1], f[2]);
            }
        } else {
            footageRotation = null;
        }

        for (int i = 0; i < pointCount; i++) {

            org.rajawali3d.math.vector.Vector3 v = new org.rajawali3d.math.vector.Vector3(_vertices[i * 3], _vertices[i * 3 + 1], _vertices[i * 3 + 2]);
            // Each vertex's sample time comes from the second component of the texture coordinate
            // that holder returns for it at this level. The time is spread over the frame as in
            // the spherical path, but with no clamp at the start of the gyro data.
            float rate = (float) holder.getTexCoord(v, level).getY();

            double _timeUs1 = timestampUs - frameIntervalUs * 0.5F + frameIntervalUs * rate;
            double[] _q = getQuaternion((long) _timeUs1, false);
            Quaternion rotation = new Quaternion(_q[3], _q[0], _q[1], _q[2]);

            if (footageRotation != null) {
                rotation.multiply(footageRotation);
                rotation.multiply(new Quaternion(0, 0, 0, 1));
            }
            float[] r = rotation.toRotationMatrix().getFloatValues();
            if (level == 1) {
                // Planar results use the UV convention from toUVMatrix, not the vertex quaternion
                // used by the spherical path.
                rscMatrices[i] = toUVMatrix(r, gyroMatrixType).getFloatValues();
            } else {
                rscMatrices2[i] = toUVMatrix(r, gyroMatrixType).getFloatValues();
            }
        }
    }

    /**
     * Returns null when no gyro sample exists for timestampUs. Otherwise it refreshes the
     * requested set, sets the model's post matrix from the frame-centre rotation, and returns that
     * set flattened.
     */
    private float[] getPlanarRscMatrices(long timestampUs, boolean needTransformTimestamp, int level) {
        double[] q = getQuaternion(timestampUs, false);
        if (q == null) {
            return null;
        }
        updateRscMatrices(getHolder(), timestampUs, level);
        Quaternion rotation = new Quaternion(q[3], q[0], q[1], q[2]);
        if (footageRotation != null) {
            rotation.multiply(footageRotation);
            rotation.multiply(new Quaternion(0, 0, 0, 1));
        }
        Matrix4 transposeMatrix = toUVMatrix(rotation.toRotationMatrix().getFloatValues(), gyroMatrixType);
        ((PlanarRenderModel) renderTarget).setPostMatrix(transposeMatrix);

        if (level == 1) {
            return ArrayUtils.concatAllFloat(rscMatrices);
        } else {
            return ArrayUtils.concatAllFloat(rscMatrices2);
        }
    }

    /**
     * Maps a gyro rotation to a UV-space matrix. Transposing a pure rotation gives its inverse,
     * and for footage other than ONE the same sign mask as in toVertexQuaternion is applied, which
     * is the opposite condition to that method.
     */
    private Matrix4 toUVMatrix(float[] matrix, GyroMatrixType mapType) {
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


    public boolean isDirectionalEnable() {
        return directionalEnabled;
    }

    public void setDirectionalEnable(boolean enable) {
        this.directionalEnabled = enable;
    }

    /**
     * Returns the child tagged "sphere" or "plane" according to the model type. Returns null when
     * no model is set or the type is none of the three.
     */
    public c getHolder() {
        if (renderTarget == null)
            return null;
        if (renderTarget instanceof SphericalStitchModel)
            return ((SphericalStitchModel) renderTarget).getChildByTag("sphere");
        else if (renderTarget instanceof PlanarStitchModel)
            return ((PlanarStitchModel) renderTarget).getChildByTag("plane");
        else if (renderTarget instanceof ShaderPlanarStitchModel)
            return ((ShaderPlanarStitchModel) renderTarget).getChildByTag("plane");
        return null;
    }

    public void setHolder(c holder) {
        renderTarget = holder;
    }

    /**
     * Dispatches to the path for the model type with level 1, and returns null with no model or an
     * unknown type.
     */
    public float[] getRSCMatrices(long timestampUs, boolean needTransformTimestamp) {
        if (renderTarget == null)
            return null;
        if (renderTarget instanceof SphericalStitchModel)
            return getSphericalRscMatrices(timestampUs, needTransformTimestamp);
        else if (renderTarget instanceof PlanarStitchModel)
            return getPlanarRscMatrices(timestampUs, needTransformTimestamp, 1);
        else if (renderTarget instanceof ShaderPlanarStitchModel)
            return getShaderPlanarRscMatrices(timestampUs, needTransformTimestamp, 1);
        return null;
    }

    /**
     * Second matrix set, level 0. Spherical models have only one set, so they get null here.
     */
    public float[] getRSCMatrices2(long timestampUs, boolean needTransformTimestamp) {
        if (renderTarget == null)
            return null;
        if (renderTarget instanceof SphericalStitchModel)
            return null;
        else if (renderTarget instanceof PlanarStitchModel)
            return getPlanarRscMatrices(timestampUs, needTransformTimestamp, 0);
        else if (renderTarget instanceof ShaderPlanarStitchModel)
            return getShaderPlanarRscMatrices(timestampUs, needTransformTimestamp, 0);
        return null;
    }

    /**
     * Spherical models toggle setVertexRSCEnabled on their sphere child, and both planar kinds
     * toggle setVertexRSC2Enabled on their plane child. Nothing happens when no model is set.
     */
    public void setRSCEnabled(boolean enable) {
        if (renderTarget == null)
            return;
        if (renderTarget instanceof SphericalStitchModel) {
            c holder = ((SphericalStitchModel) renderTarget).getChildByTag("sphere");
            holder.setVertexRSCEnabled(enable);
        } else if (renderTarget instanceof PlanarStitchModel) {
            c holder = ((PlanarStitchModel) renderTarget).getChildByTag("plane");
            holder.setVertexRSC2Enabled(enable);
        } else if (renderTarget instanceof ShaderPlanarStitchModel) {
            c holder = ((ShaderPlanarStitchModel) renderTarget).getChildByTag("plane");
            holder.setVertexRSC2Enabled(enable);
        }
    }

    /**
     * Same steps as getPlanarRscMatrices, except the model itself is passed to updateRscMatrices
     * as the texture-coordinate source.
     */
    private float[] getShaderPlanarRscMatrices(long timestampUs, boolean needTransformTimestamp, int level) {
        double[] q = getQuaternion(timestampUs, false);
        if (q == null) {
            return null;
        }
        Quaternion rotation = new Quaternion(q[3], q[0], q[1], q[2]);

        updateRscMatrices(renderTarget, timestampUs, level);

        if (footageRotation != null) {
            rotation.multiply(footageRotation);
            rotation.multiply(new Quaternion(0, 0, 0, 1));
        }

        Matrix4 transposeMatrix = toUVMatrix(rotation.toRotationMatrix().getFloatValues(), gyroMatrixType);
        ((PlanarRenderModel) renderTarget).setPostMatrix(transposeMatrix);

        if (level == 1) {
            return ArrayUtils.concatAllFloat(rscMatrices);
        } else {
            return ArrayUtils.concatAllFloat(rscMatrices2);
        }
    }
}
