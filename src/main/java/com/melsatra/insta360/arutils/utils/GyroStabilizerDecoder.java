/*
 * Builds a per-file gyro stabilization source for video playback: the constructor parses the
 * file's gyro samples, time offset, data type and default-apply flag, and getMatrix turns a frame
 * timestamp into a 4x4 stabilization matrix. Samples are fed in time order into a lazily created
 * GyroStabilizer, and the smoothed matrix is read at a gyro time derived from the frame pts. A
 * seek backwards or a jump of more than 0.4 s discards the stabilizer and refeeds a window around
 * the new pts; otherwise feeding continues from gyroIndex. Calls are expected with ascending pts
 * for cheap forward playback.
 */
package com.melsatra.insta360.arutils.utils;

import android.os.Looper;
import android.util.Log;

import com.melsatra.algorithm.GyroStabilizer;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.GyroInfo;
import com.melsatra.extradata.protobuf.PBGyroDataType;
import com.melsatra.extradata.protobuf.PBUtils;

import java.util.List;

public class GyroStabilizerDecoder implements IGyroStabilizerDecoder {

    private String filePath;

    private GyroStabilizer stabilizer;
    private List<GyroInfo> gyroInfos;
    /**
     * Only read on the forward path; the first getMatrix call always reseeks (lastPtsUs starts at
     * Long.MAX_VALUE) and overwrites this, so -1 is never used as an index.
     */
    private int gyroIndex = -1; // 下个投喂数据的索引

    private float[] gravity = new float[3];
    private float[] rotation = new float[3];

    private long frameIntervalUs; // 帧间隔

    /**
     * Scratch buffer reused by every getSmoothedMatrix4x4 call; not safe for concurrent getMatrix
     * calls.
     */
    private double[] matrix3x3 = new double[9];

    private boolean gyroDefaultApplied; // 原始文件内置校正状态
    private boolean applyGyro; // 是否启用校正

    /**
     * Long.MAX_VALUE forces any first call with a smaller pts into the reseek branch of getMatrix.
     */
    private long lastPtsUs = Long.MAX_VALUE;
    private final float[] matrixCache = new float[16];

    private int gyroDataType;

    private long timeOffset;
    private long extraDelay = 3; // extra `gyro_time = pts + offset + extra_delay`, in milliseconds

    private ExposureDelayEstimator timeSync;

    private boolean released;

    public GyroStabilizerDecoder(String filePath) {
        long startTime = System.nanoTime();
        this.filePath = filePath;
        ARObject arObject = ARObject.create(filePath);
        int fps = MetaUtil.getFPS(filePath);
        // Falls back to 31000 µs when the frame rate is unknown; e.g. 30 fps gives 1000000 / 30 =
        // 33333 µs.
        this.frameIntervalUs = fps != 0 ? (1000 * 1000 / fps) : 31000;

        boolean distroyParse = false;
        // Metadata and gyro data are parsed synchronously only off the main thread; gyro data may
        // also be parsed on the main thread for local files.
        if (!arObject.hasExtraMetaData() && !isMainThread()) {
            arObject.syncParse();
        }
        if (arObject.getVideoGyroData() == null && (arObject.isLocalFile() || !isMainThread())) {
            arObject.syncParseVideoGyroData();
            // Marks that this constructor parsed the gyro data itself, so it releases it at the
            // end after gyroInfos has been built.
            distroyParse = true;
        } else {
            Log.e("error", "current thread :" + Thread.currentThread().getName() + " file:" + filePath);
        }

        Log.i("GyroStabilizerDecoder", String.format("parse gyro data cost: %.3fs", (System.nanoTime() - startTime) / 1000000000.0));
        String cameraType = arObject != null && arObject.getCameraType() != null ? arObject.getCameraType() : "";

        if (arObject != null && arObject.hasVideoGyroData()) {
            gyroInfos = PBUtils.toGyroInfoList(arObject.getVideoGyroData());
            gyroDefaultApplied = arObject.isVideoGyroApply();
            timeOffset = arObject.getVideoGyroTimeOffset();
            gyroDataType = arObject.getVideoGyroDataType();
            // For this camera type with no stored offset, the first sample's timestamp becomes the
            // offset so toGyroTimeNs maps that sample to 0.
            if (cameraType.equals("Insta360 ONE") && timeOffset == 0 && !gyroInfos.isEmpty()) {
                timeOffset = gyroInfos.get(0).getTimestamp();
                Log.i("GyroStabilizerDecoder", "Camera type Insta360 ONE, use first gyro timestamp as time offset: " + timeOffset);
            }
            applyGyro = gyroDefaultApplied;
            // An empty sample list disables applying; getMatrix also returns null for it
            // regardless of gyroDefaultApplied.
            if (gyroInfos.isEmpty()) {
                applyGyro = false;
                Log.i("GyroStabilizerDecoder", "gyro infos empty");
            } else {
                Log.i("GyroStabilizerDecoder", "gyro item count: " + gyroInfos.size() + ", default apply: " + gyroDefaultApplied
                        + ", time offset: " + timeOffset + ", type: " + gyroDataType + " cameraType:" + cameraType + ", first: " + gyroInfos.get(0).getTimestamp());
            }
        } else {
            Log.i("GyroStabilizerDecoder", "no gyro data");
        }
        if (distroyParse) {
            arObject.releaseVideoGyroData();
        }
    }

    private boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private void release() {
        if (released) return;
        released = true;
        if (stabilizer != null) {
            stabilizer.release();
            stabilizer = null;
        }
    }

    private void flush() {
        Log.i("GyroStabilizerDecoder", "flush");
        if (stabilizer != null) {
            stabilizer.release();
            stabilizer = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    @Override
    public void forceApply(boolean apply) {
        Log.i("GyroStabilizerDecoder", "forceApply: " + apply);
        if (gyroInfos == null || gyroInfos.isEmpty()) {
            Log.w("GyroStabilizerDecoder", "no gyro data");
            return;
        }
        applyGyro = apply;
    }

    @Override
    public float[] getMatrix(long ptsUs, boolean isLargeOffset) {
        // Note the OR: while gyroDefaultApplied is true, forceApply(false) does not make this
        // return null.
        if (!applyGyro && !gyroDefaultApplied) return null;
        if (gyroInfos == null || gyroInfos.isEmpty()) return null;

        // Repeated pts returns a clone of the cached matrix so callers cannot modify the cache.
        if (ptsUs == lastPtsUs) {
            float[] cloned = matrixCache.clone();
            return cloned;
        }

        float[] mat4x4 = null;
        // Reseek when pts moves backwards or jumps more than 400000 µs past the last served pts.
        if (ptsUs < lastPtsUs || ptsUs > lastPtsUs + 400000) {
            Log.i("GyroStabilizerDecoder", "flush... previous ptsUs: " + lastPtsUs + ", cur: " + ptsUs);

            flush();

            // Rebuilds state from a window starting about 100 ms before pts up to one frame
            // interval after it, so the smoother has history before the target time.
            int gyroIndex1 = findGyroIndex(ptsUs - 100000); // 100毫秒前
            int gyroIndex2 = findGyroIndex(ptsUs + frameIntervalUs);

            for (int i = gyroIndex1; i < gyroIndex2; i++) {
                GyroInfo gyroInfo = gyroInfos.get(i);
                feedGyroInfo(gyroInfo);
            }

            // 多输入一个
            feedGyroInfo(gyroInfos.get(gyroIndex2));
            // The divisor matches the timestamp / 1000.0 scaling used when samples are fed in
            // feedGyroInfo.
            mat4x4 = getSmoothedMatrix4x4(computeGyroTime(ptsUs) / 1000.0);

            // Forward playback resumes right after the extra sample fed above.
            gyroIndex = gyroIndex2 + 1;
        } else {
            // play forward
            while (gyroIndex < gyroInfos.size()) {
                GyroInfo gyroInfo = gyroInfos.get(gyroIndex);
                long gyroTimeNs = toGyroTimeNs(gyroInfo.getTimestamp());
                // Stops at the first sample later than pts plus one frame; if the list runs out
                // first, mat4x4 stays null and the method returns null without updating lastPtsUs.
                if (gyroTimeNs > ptsUs + frameIntervalUs) {
                    mat4x4 = getSmoothedMatrix4x4(computeGyroTime(ptsUs) / 1000.0);
                    break;
                }

                feedGyroInfo(gyroInfo);
                gyroIndex++;
            }
        }

        if (mat4x4 == null) {
            Log.w("GyroStabilizerDecoder", "no matrix at ptsUs: " + ptsUs);
            return null;
        }

        // Updated only on success, so a failed pts is retried through the reseek or forward logic
        // next time.
        lastPtsUs = ptsUs;

        System.arraycopy(mat4x4, 0, matrixCache, 0, mat4x4.length);
        return mat4x4;
    }

    @Override
    public boolean isDefaultApplyed() {
        return gyroDefaultApplied;
    }

    private long toGyroTimeNs(long gyroTimeUs) {
        return (gyroTimeUs - timeOffset) * 1000;
    }

    /**
     * Creates the stabilizer on the first feed after construction or flush, choosing its type from
     * the file's camera type and gyro data type.
     */
    private void feedGyroInfo(GyroInfo gyroInfo) {
        if (stabilizer == null) {
            int stabilizerType;
            if (MetaUtil.isVideoOfOne(filePath)) {
                stabilizerType = 0;
            } else if (gyroDataType == PBGyroDataType.PBGyroDataType_air.getValue()) {
                stabilizerType = 2;
            } else {
                PBGyroDataType.PBGyroDataType_nano.getValue();
                stabilizerType = 1;
            }
            stabilizer = new GyroStabilizer(stabilizerType, 6);
        }

        gravity[0] = (float) gyroInfo.getGravity_x();
        gravity[1] = (float) gyroInfo.getGravity_y();
        gravity[2] = (float) gyroInfo.getGravity_z();
        rotation[0] = (float) gyroInfo.getRotation_x();
        rotation[1] = (float) gyroInfo.getRotation_y();
        rotation[2] = (float) gyroInfo.getRotation_z();

        // For the air data type the x and z axes of both vectors are negated before input.
        if (gyroDataType == PBGyroDataType.PBGyroDataType_air.getValue()) {
            gravity[0] = -gravity[0];
            gravity[2] = -gravity[2];
            rotation[0] = -rotation[0];
            rotation[2] = -rotation[2];
        }
        stabilizer.inputGyroData(gravity, rotation, gyroInfo.getTimestamp() / 1000.0);
    }

    /**
     * Binary search with an upward-biased midpoint returning the last index whose converted time
     * is not above the target, or 0 if all are above; e.g. times 0, 10, 20 and target 15: mid 1
     * gives left 1, mid 2 gives right 1, result 1.
     */
    private int findGyroIndex(long targetPtsUs) {
        int right = gyroInfos.size() - 1;
        int left = 0;
        while (left != right) {
            int mid = (left + right + 1) / 2;
            if (toGyroTimeNs(gyroInfos.get(mid).getTimestamp()) > targetPtsUs) {
                right = mid - 1;
            } else {
                left = mid;
            }
        }
        return left;
    }

    /**
     * Converts pts to milliseconds, adds the time offset and extraDelay, then subtracts half the
     * estimated exposure delay; e.g. ptsUs 2000500 gives ptsMs 2000 and timeOffset + 2003 -
     * estimate(2000) / 2.
     */
    private long computeGyroTime(long ptsUs) {
        if (timeSync == null) {
            timeSync = new ExposureDelayEstimator(filePath);
        }

        long ptsMs = ptsUs / 1000;
        return timeOffset + ptsMs + extraDelay - timeSync.estimate(ptsMs) / 2;
    }

    private float[] getSmoothedMatrix4x4(double time) {
        // Requires stabilizer to exist, which holds because getMatrix always feeds at least one
        // sample before calling this.
        stabilizer.getSmoothedMatrix(matrix3x3, time);
        float[] mat4 = new float[16];
        convertMatrix3x3To4x4(matrix3x3, mat4);
        return mat4;
    }

    private static void convertMatrix3x3To4x4(double[] mat3, float[] mat4f) {
        MatrixUtil.matrix3x3To4x4(mat3, mat4f);
    }

}
