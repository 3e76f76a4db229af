/*
 * Loads gyro samples for a media file through ARObject and feeds them into a GyroStabilizer.
 * Samples go in forward, and when bias alignment is needed also backward. The smoothed orientation
 * is then sampled every 0.05 into a FootageMotionFilterFIR. Callers ask for a 4x4 matrix or a
 * quaternion at a video time in microseconds. ptsUsToGyroTimestamp turns that time into a gyro
 * timestamp by adding the file's time offset and a bias and subtracting half the estimated
 * exposure delay. All heavy work happens in the constructor. The matrix and quaternion getters
 * return null unless the file applies gyro by default or forceApply(true) was called.
 */
package com.melsatra.insta360.arutils.utils;

import android.os.Looper;
import android.util.Log;

import com.melsatra.algorithm.FootageMotionFilterFIR;
import com.melsatra.algorithm.GyroStabilizer;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.GyroInfo;
import com.melsatra.extradata.protobuf.PBGyroDataType;
import com.melsatra.extradata.protobuf.PBUtils;

import java.util.List;

public class BidirectionalGyroStabilizerDecoder implements IGyroStabilizerDecoder {

    private final static String TAG = "BiGyroStabilizerDecoder";

    private String filePath;
    private GyroStabilizer stabilizer;
    private List<GyroInfo> gyroInfos;

    /**
     * Either this flag or forceApplied enables getMatrix and getQuaternion; getFootageQuaternion
     * ignores both.
     */
    private boolean defaultApplied;
    private boolean forceApplied;
    /**
     * Added to every video-to-gyro time conversion. For ONE-type footage with a zero offset, it is
     * replaced by the first sample's timestamp.
     */
    private long videoGyroTimeOffset;
    private int gyroDataType;

    private long firstGyroTimestamp;
    private FootageMotionFilterFIR motionFilter;
    private ExposureDelayEstimator delayEstimator;
    /**
     * A scratch 3x3 buffer reused by every getSmoothedMatrix call instead of being allocated each
     * time.
     */
    private double[] rotationMatrix = new double[9];

    private boolean released;

    /**
     * Long.MAX_VALUE acts as a sentinel, so the first call never matches the cache unless its pts
     * is that value.
     */
    private long lastPtsUs = Long.MAX_VALUE;
    private long lastQuaternionPtsUs = Long.MAX_VALUE;
    private float[] lastMatrix = null;
    private double[] lastQuaternion = null;

    /**
     * Added as milliseconds to every converted timestamp. It is protected so subclasses can change
     * it.
     */
    protected int mGyroBiasTimeMs = 3;

    public BidirectionalGyroStabilizerDecoder(String filePath){
        this(filePath, false, false);
    }

    /**
     * The released flag makes this idempotent. It is only called from finalize, which frees the
     * native stabilizer.
     */
    private void release() {
        if (released) {
            return;
        }

        released = true;

        if (stabilizer != null) {
            stabilizer.release();
            stabilizer = null;
        }
    }

    private boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * When no samples were loaded, the request is ignored and forceApplied keeps its old value.
     */
    @Override
    public void forceApply(boolean force) {
        Log.i(TAG, "forceApply: " + force);
        if (gyroInfos == null || gyroInfos.isEmpty()) {
            Log.w(TAG, "no gyro data");
            return;
        }
        this.forceApplied = force;
    }

    protected long getFirstGyroTimestamp() {
        return firstGyroTimestamp;
    }

    /**
     * Returns null when computeGyroData never ran, which happens when there is no gyro data. The
     * value comes from the FIR filter, a further smoothed version of the stabilizer's output, and
     * is returned whatever the apply flags say.
     */
    public double[] getFootageQuaternion(long audioPtsUs) {
        if (motionFilter == null) {
            return null;
        }

        double[] quaternion = new double[4];
        double gyroPts = ptsUsToGyroTimestamp(audioPtsUs) / 1000.0;
        motionFilter.getSmoothedRotation(quaternion, gyroPts);

        return quaternion;
    }

    protected int getGyroBiasTimeMs() {
        return mGyroBiasTimeMs;
    }

    /**
     * reverse is ignored. A repeated pts returns a clone of the cached matrix. A new result is
     * copied into lastMatrix rather than stored directly, so callers editing the returned array
     * cannot corrupt the cache.
     */
    @Override
    public float[] getMatrix(long ptsUs, boolean reverse) {
        if (!forceApplied && !defaultApplied) {
            return null;
        }
        if (gyroInfos == null || gyroInfos.isEmpty()) {
            return null;
        }

        if (ptsUs == lastPtsUs && lastMatrix != null) {
            return lastMatrix.clone();
        }

        double gyroPts = ptsUsToGyroTimestamp(ptsUs) / 1000.0;
        float[] matrix = getSmoothedMatrix(gyroPts);
        if (matrix == null) {
            Log.w(TAG, "no matrix at ptsUs: " + ptsUs);
            return null;
        }

        lastPtsUs = ptsUs;
        if (lastMatrix == null) {
            lastMatrix = new float[16];
        }
        System.arraycopy(matrix, 0, lastMatrix, 0, matrix.length);

        return matrix;
    }


    /**
     * reverse is ignored. Unlike getFootageQuaternion, this reads the stabilizer directly. It
     * writes into lastQuaternion and hands out a clone, so the cached array never escapes.
     */
    public double[] getQuaternion(long ptsUs, boolean reverse){
        if (!forceApplied && !defaultApplied) {
            return null;
        }

        if (gyroInfos == null || gyroInfos.isEmpty()) {
            return null;
        }

        if (ptsUs == lastQuaternionPtsUs && lastQuaternion != null) {
            return lastQuaternion.clone();
        }
        if (lastQuaternion == null) {
            lastQuaternion = new double[4];
        }
        double gyroPts = ptsUsToGyroTimestamp(ptsUs) / 1000.0;

        stabilizer.getSmoothedQuaternion(lastQuaternion, gyroPts);

        lastQuaternionPtsUs = ptsUs;

        return lastQuaternion.clone();
    }

    protected long getTimeOffsetMs() {
        return videoGyroTimeOffset;
    }

    @Override
    public boolean isDefaultApplyed() {
        return defaultApplied;
    }

    /**
     * The delay estimator is created lazily on first use. Example: ptsUs 2,000,000, offset 100,
     * bias 3 and an estimated delay of 20 give 2000 + 100 + 3 - 10 = 2093. Integer division
     * truncates both the sub-millisecond pts and an odd delay.
     */
    protected long ptsUsToGyroTimestamp(long ptsUs) {

        if (delayEstimator == null) {
            delayEstimator = new ExposureDelayEstimator(filePath);
        }
        // shift by half of the estimated delay
        return ptsUs / 1000 + videoGyroTimeOffset + mGyroBiasTimeMs - delayEstimator.estimateDelay(ptsUs / 1000) / 2;
    }

    /**
     * If the ARObject has not parsed its gyro data yet, it is parsed here synchronously, but only
     * for a local file or off the main thread. Only data parsed here is released at the end; data
     * parsed earlier by others is left in place.
     */
    public BidirectionalGyroStabilizerDecoder(String filePath, boolean highSpeed, boolean starAdjust) {
        this.filePath = filePath;
        ARObject object = ARObject.create(filePath);
        boolean needRelease = false;
        if (null != object && object.getVideoGyroData() == null) {
            if (object.isLocalFile() || !isMainThread()) {
                object.syncParseVideoGyroData();
                needRelease = true;
            }
        }
        if (object != null && object.hasVideoGyroData()) {
            gyroInfos = PBUtils.toGyroInfoList(object.getVideoGyroData());

            defaultApplied = object.isVideoGyroApply();
            videoGyroTimeOffset = object.getVideoGyroTimeOffset();
            gyroDataType = object.getVideoGyroDataType();
            String id = object.getCameraType();

            if (gyroInfos.isEmpty()) {
                Log.i(TAG, "gyro infos empty");
            } else {
                // ONE-type footage is recognised by its camera type string or by
                // MetaUtil.isWorkOfOne2.
                boolean isOne = "Insta360 ONE".equals(id)|| MetaUtil.isWorkOfOne2(filePath);

                if (isOne && videoGyroTimeOffset == 0 && !gyroInfos.isEmpty()) {
                    videoGyroTimeOffset = gyroInfos.get(0).getTimestamp();
                    Log.i(TAG, "Camera type Insta360 ONE, use first gyro timestamp as time offset: " + videoGyroTimeOffset);
                }

                firstGyroTimestamp = gyroInfos.get(0).getTimestamp();
                Log.i(TAG, "gyro item count: " + gyroInfos.size() + ", default apply: " + defaultApplied +
                        ", time offset: " + videoGyroTimeOffset + ", type: " + gyroDataType + " cameraType:" + id  + ", first: " + gyroInfos.get(0).getTimestamp());
                Log.i(TAG, "calculate all gyro data, item count: " + gyroInfos.size());
                long start = System.nanoTime();
                // Runs only for a non-empty sample list. Otherwise the stabilizer and motionFilter
                // stay null.
                computeGyroData(highSpeed, starAdjust);
                double duration = (System.nanoTime() - start) / 1e6;
                Log.i(TAG, "calculate all gyro data, item count: " + gyroInfos.size() + " complete, cost " + duration + " ms");
            }


        } else {
            Log.i(TAG, "no gyro data");
        }


        if (needRelease) {
            object.releaseVideoGyroData();
        }
    }

    /**
     * The checks are tried in order and the first match picks the stabilizer's data type code.
     * Each of the two paths below makes the stabilizer hold all samples before the motion filter
     * samples it.
     */
    private void computeGyroData(boolean highSpeed, boolean starAdjust){


        int gyroDataType;
        if (MetaUtil.isVideoOfOne(filePath)) {
            gyroDataType = 0;
        } else if (MetaUtil.isWorkOfOne2(filePath)){
            gyroDataType = 16;
        }
        else if(this.gyroDataType == PBGyroDataType.PBGyroDataType_air.getValue()){
            gyroDataType = 2;
        }
        else {
            gyroDataType = 1;
        }
        Log.i(TAG, "gyro data type: " + gyroDataType);

        int count = gyroInfos.size();
        boolean needGyroBiasAlignment;
        // Backward bias alignment is skipped only for MetaUtil.isWorkOfOne2 footage that is also
        // 100 fps.
        if(MetaUtil.isWorkOfOne2(filePath) && MetaUtil.is100fpsVideo(filePath)) {
            needGyroBiasAlignment = false;
        }
        else {
            needGyroBiasAlignment = true;
        }

        // The high-speed path builds all samples and passes them in one batch call. The other path
        // feeds samples one by one and runs the backward pass itself.
        if(highSpeed){
            stabilizer = new GyroStabilizer(gyroDataType, 8);

            stabilizer.setCacheSize(count);

            GyroStabilizer.GyroData[] gyroDatas = new GyroStabilizer.GyroData[count];
            for(int i = 0; i < count; i ++){
                GyroInfo gyroInfo = gyroInfos.get(i);
                GyroStabilizer.GyroData gyroData = new GyroStabilizer.GyroData();
                double[] accel = {
                        gyroInfo.getGravity_x(),
                        gyroInfo.getGravity_y(),
                        gyroInfo.getGravity_z()};
                double[] gyro = {
                        gyroInfo.getRotation_x(),
                        gyroInfo.getRotation_y(),
                        gyroInfo.getRotation_z()
                };
                gyroData.setAccel(accel);
                gyroData.setGyro(gyro);
                gyroData.setTimestamp(gyroInfo.getTimestamp() / 1e3);
                gyroDatas[i] = gyroData;
            }
            stabilizer.inputGyroDataBatch(gyroDatas,needGyroBiasAlignment);

        }
        else {
            stabilizer = new GyroStabilizer(gyroDataType, 6);

            stabilizer.setCacheSize(count);

            double[][] accels = new double[count][3];
            double[][] gyros = new double[count][3];
            double[] timestamps = new double[count];

            for (int i = 0; i < count; i++) {
                GyroInfo gyroInfo = gyroInfos.get(i);
                accels[i][0] = gyroInfo.getGravity_x();
                accels[i][1] = gyroInfo.getGravity_y();
                accels[i][2] = gyroInfo.getGravity_z();

                gyros[i][0] = gyroInfo.getRotation_x();
                gyros[i][1] = gyroInfo.getRotation_y();
                gyros[i][2] = gyroInfo.getRotation_z();

                // For the air data type, the X and Z axes of both accel and gyro are negated. The
                // flipped values stay in the arrays, so the backward pass sees the same data.
                if(this.gyroDataType == PBGyroDataType.PBGyroDataType_air.getValue()) {
                    accels[i][0] = -accels[i][0];
                    accels[i][2] = -accels[i][2];
                    gyros[i][0] = -gyros[i][0];
                    gyros[i][2] = -gyros[i][2];

                }

                timestamps[i] = gyroInfo.getTimestamp() / 1e3;
                stabilizer.inputGyroData(accels[i], gyros[i], timestamps[i]);
            }

            // Runs only after every forward sample has been fed, replaying the samples from newest
            // to oldest.
            if (needGyroBiasAlignment) {
                for (int i = count - 1; i >= 0; i --) {
                    stabilizer.inputGyroDataBackward(accels[i], gyros[i], timestamps[i]);
                }
            }
        }

        motionFilter = new FootageMotionFilterFIR();
        motionFilter.setMinTimeStep(0.05);
        if (starAdjust) {
            motionFilter.setFootageType(4);
        } else {
            motionFilter.setFootageType(1);
        }

        // The loop samples from the first timestamp up to, but excluding, the last. Example:
        // timestamps 0 to 1000 give start 0, end 1.0 and feeds at 0, 0.05, ... 0.95. With a single
        // sample the loop does not run and commit() gets no data.
        double step = 0.05;
        double[] quaternion = new double[4];
        double end = gyroInfos.get(count - 1).getTimestamp() / 1000.0;
        double start = gyroInfos.get(0).getTimestamp() / 1000.0;
        while (start < end) {
            stabilizer.getSmoothedQuaternion(quaternion, start);
            motionFilter.feed(quaternion, start);
            start += step;
        }
        motionFilter.commit();
    }

    /**
     * Fills the shared 3x3 buffer and then expands it into a new 16-float 4x4 array through
     * MatrixUtil.
     */
    private float[] getSmoothedMatrix(double timeMs){
        stabilizer.getSmoothedMatrix(rotationMatrix, timeMs);
        float[] m = new float[16];
        convertMatrix(rotationMatrix, m);
        return m;
    }

    private void convertMatrix(double[] m, float[] result) {
        MatrixUtil.matrix3x3To4x4(m, result);
    }


}
