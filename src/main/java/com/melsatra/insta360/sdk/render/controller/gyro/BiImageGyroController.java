/*
 * Computes one stabilized orientation for an image from recorded gyro and gravity samples. Samples
 * come from a file through ARObject or from protobuf bytes passed in. Either way they are fed to a
 * GyroStabilizer first in time order, then in reverse, and the smoothed quaternion is stored for
 * getGyroQuaternion. When no samples are found, gyroQuaternion stays the identity it starts as.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

import android.os.Looper;
import android.util.Log;

import com.melsatra.algorithm.GyroStabilizer;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.GyroInfo;
import com.melsatra.extradata.protobuf.PBGyroDataType;
import com.melsatra.extradata.protobuf.PBUtils;
import com.melsatra.insta360.arutils.utils.MetaUtil;

import okio.ByteString;

import java.util.List;

import org.rajawali3d.math.Quaternion;

public class BiImageGyroController extends BaseImageGyroController {
    private GyroStabilizer stabilizer;
    private Quaternion gyroQuaternion = new Quaternion();
    /**
     * Subtracted from every sample time in computeGyroQuaternion, so it is assigned before that
     * call in both constructors.
     */
    private double firstFrameTimestamp;

    public BiImageGyroController(String filePath) {
        ARObject arObject = ARObject.create(filePath);

        boolean shouldReleaseData = false;
        int gyroType = 0;
        if (arObject != null && arObject.getVideoGyroData() == null) {
            // Gyro data not yet loaded is parsed synchronously only for local files or off the
            // main thread. A remote file opened on the main thread therefore gets no parse here.
            // Data parsed here is released again below.
            if (arObject.isLocalFile() || !isMainThread()) {
                shouldReleaseData = true;

                arObject.getVideoGyroDataType();
                arObject.syncParseVideoGyroData();
                gyroType = arObject.getVideoGyroDataType();
            }
        }

        if (arObject != null && arObject.hasVideoGyroData()) {
            firstFrameTimestamp = arObject.getFirstFrameTimestamp();
            gyroType = arObject.getVideoGyroDataType();

            List<GyroInfo> gyroInfoList = PBUtils.toGyroInfoList(arObject.getVideoGyroData());
            if (gyroInfoList.isEmpty()) {
                Log.i("BiImageGyroController", "gyro infos empty");
                // This early return must release the data itself, because the release at the end
                // of the constructor is skipped.
                if (shouldReleaseData) {
                    arObject.releaseVideoGyroData();
                    arObject.releaseExposureData();
                }
                return;
            } else {
                long startCostTime = System.nanoTime();
                computeGyroQuaternion(gyroInfoList, filePath, gyroType);
                long endCostTime = System.nanoTime();
                Log.i("BiImageGyroController", "calculate all gyro data, item count: " + gyroInfoList.size()
                        + " complete, cost " + (endCostTime - startCostTime) / 1000000.0 + " ms");
            }
        } else {
            Log.i("BiImageGyroController", "no gyro data");
        }

        if (shouldReleaseData) {
            arObject.releaseVideoGyroData();
            arObject.releaseExposureData();
        }
    }

    public BiImageGyroController(String filePath, ByteString gyroData, double firstFrameTimestamp,
                                 int gyroType) {
        // Missing data or an empty sample list returns with gyroQuaternion left at identity.
        if (gyroData == null) {
            return;
        }
        List<GyroInfo> gyroInfoList = PBUtils.toGyroInfoList(gyroData);
        if (gyroInfoList == null || gyroInfoList.isEmpty()) {
            Log.i("BiImageGyroController", "gyro infos empty");
            return;
        }

        this.firstFrameTimestamp = firstFrameTimestamp;
        computeGyroQuaternion(gyroInfoList, filePath, gyroType);
    }

    @Override
    public Quaternion getGyroQuaternion() {
        return gyroQuaternion;
    }

    private boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private void computeGyroQuaternion(List<GyroInfo> gyroInfoList, String actualPath, int gyroType) {
        int stabilizerType;
        // The path checks choose the stabilizer type first. Only when neither matches does the
        // gyro data type choose between 2 for the air type and 1 for everything else.
        if (MetaUtil.isVideoOfOne(actualPath)) {
            stabilizerType = 0;
        } else if (MetaUtil.isWorkOfOne2(actualPath)) {
            stabilizerType = 16;
        } else {
            if (gyroType == PBGyroDataType.PBGyroDataType_air.getValue()) {
                stabilizerType = 2;
            } else {
                stabilizerType = 1;
            }
        }

        Log.i("BiImageGyroController", "gyro data type: " + stabilizerType);

        stabilizer = new GyroStabilizer(stabilizerType, 6);

        final int totalSize = gyroInfoList.size();
        stabilizer.setCacheSize(totalSize);

        double[][] accel = new double[totalSize][3];
        double[][] gyro = new double[totalSize][3];
        double[] timestamp = new double[totalSize];
        for (int i = 0; i < totalSize; i++) {
            GyroInfo gyroInfo = gyroInfoList.get(i);
            accel[i][0] = gyroInfo.getGravity_x();
            accel[i][1] = gyroInfo.getGravity_y();
            accel[i][2] = gyroInfo.getGravity_z();

            gyro[i][0] = gyroInfo.getRotation_x();
            gyro[i][1] = gyroInfo.getRotation_y();
            gyro[i][2] = gyroInfo.getRotation_z();

            // For the air type, x and z of both gravity and rotation are negated, which amounts to
            // a half turn about y.
            if (gyroType == PBGyroDataType.PBGyroDataType_air.getValue()) {
                accel[i][0] = -accel[i][0];
                accel[i][2] = -accel[i][2];

                gyro[i][0] = -gyro[i][0];
                gyro[i][2] = -gyro[i][2];
            }

            // Times are made relative to the first frame and divided by 1000. For example, a
            // sample at 5500 with firstFrameTimestamp 5000 becomes 0.5.
            timestamp[i] = (double) (gyroInfo.getTimestamp() - firstFrameTimestamp) / 1000;

            stabilizer.inputGyroData(accel[i], gyro[i], timestamp[i]);
        }

        // The backward pass reads the arrays filled by the forward loop, from last to first.
        for (int i = totalSize - 1; i >= 0; --i) {
            stabilizer.inputGyroDataBackward(accel[i], gyro[i], timestamp[i]);
        }

        double[] q = new double[4];
        stabilizer.getSmoothedQuaternion(q, 0);
        // q is read as x, y, z, w, so q[3] goes first into Rajawali's (w, x, y, z) constructor.
        gyroQuaternion = new Quaternion(q[3], q[0], q[1], q[2]);

        // In (w, x, y, z) order this is a half turn about z, so the stored orientation is the
        // smoothed one followed by that turn.
        Quaternion tmp = new Quaternion(0, 0, 0, 1);
        gyroQuaternion.multiply(tmp);
    }
}
