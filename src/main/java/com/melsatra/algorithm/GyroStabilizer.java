/*
 * Wraps a native gyro stabilizer that is created with a filter type and a gyro type. Accelerometer
 * and gyro samples enter one at a time in float or double form, as timestamped blocks closed by an
 * isLast flag or endGyroDataBlock, backward in time, or as a batch of GyroData. Predicted or
 * smoothed matrices and quaternions for a timestamp are written into arrays the caller supplies.
 * Each int-returning method logs a nonzero native code with Log.e and then returns it unchanged,
 * so callers decide how to react. The nested NativeLibsLoader is also used by the filter classes
 * in this package to load the libraries once.
 */
package com.melsatra.algorithm;

import android.util.Log;

public class GyroStabilizer {

	private static final String TAG = "GyroStabilizer";

	static {
		// Loads the native libraries when the class is first initialized, before any native method
		// can run.
		NativeLibsLoader.load();
	}

	private long mNativeInstance;
	private boolean mReleased;

	/**
	 * Both ints reach native creation unchanged; nothing in Java checks their range.
	 */
	public GyroStabilizer(int filterType, int gyroType) {
		nativeCreate(filterType, gyroType);
	}

	private native void nativeCreate(int filterType, int gyroType);

	private native void nativeDestroy();

	private native void nativeSetCacheSize(int cacheSize);

	private native int nativeInputGyroData(float[] accel, float[] gyro, double timestamp);

	private native int nativeInputGyroDataDouble(double[] accel, double[] gyro, double timestamp);

	private native int nativeInputGyroDataDoubleBlock(double[] accel, double[] gyro, double timestamp, boolean isLast);

	private native int nativeEndGyroDataBlock();

	private native int nativeInputGyroDataBackwardDouble(double[] accel, double[] gyro, double timestamp);

	private native int nativeGetPredictedMatrix(double[] matrix, double timestamp);

	private native int nativeGetSmoothedMatrix(double[] matrix, double timestamp);

	private native int nativeGetSmoothedQuaternion(double[] quaternion, double timestamp);

	private native void nativeResetPreVisitIndex();

	private native int nativeInputGyroDataBatch(GyroData[] gyroData, boolean isFinal);

	public void release() {
		nativeDestroy();
		mReleased = true;
	}

	@Override
	protected void finalize() throws Throwable {
		// Frees the native side only if release was never called.
		if (!mReleased) {
			release();
		}
		super.finalize();
	}

	public void setCacheSize(int cacheSize) {
		nativeSetCacheSize(cacheSize);
	}

	/**
	 * Zero means success. For example, a native return of -1 logs "failed input gyro data: -1" and
	 * gives -1 back to the caller.
	 */
	public int inputGyroData(float[] accel, float[] gyro, double timestamp) {
		int ret = nativeInputGyroData(accel, gyro, timestamp);
		if (ret != 0) {
			Log.e(TAG, "failed input gyro data: " + ret);
		}
		return ret;
	}

	public int inputGyroData(double[] accel, double[] gyro, double timestamp) {
		int ret = nativeInputGyroDataDouble(accel, gyro, timestamp);
		if (ret != 0) {
			Log.e(TAG, "failed input gyro data: " + ret);
		}
		return ret;
	}

	/**
	 * isLast is passed through to the native side.
	 */
	public int inputGyroDataBlock(double[] accel, double[] gyro, double timestamp, boolean isLast) {
		int ret = nativeInputGyroDataDoubleBlock(accel, gyro, timestamp, isLast);
		if (ret != 0) {
			Log.e(TAG, "failed input gyro data block: " + ret);
		}
		return ret;
	}

	public int endGyroDataBlock() {
		int ret = nativeEndGyroDataBlock();
		if (ret != 0) {
			// This message is the same one inputGyroDataBlock logs, so the log alone does not tell
			// the two calls apart.
			Log.e(TAG, "failed input gyro data block: " + ret);
		}
		return ret;
	}

	public int inputGyroDataBackward(double[] accel, double[] gyro, double timestamp) {
		int ret = nativeInputGyroDataBackwardDouble(accel, gyro, timestamp);
		if (ret != 0) {
			Log.e(TAG, "failed input gyro data backward: " + ret);
		}
		return ret;
	}

	/**
	 * The native side fills matrix in place; the return value carries only the status code.
	 */
	public int getPredictedMatrix(double[] matrix, double timestamp) {
		int ret = nativeGetPredictedMatrix(matrix, timestamp);
		if (ret != 0) {
			Log.e(TAG, "failed get predicted matrix: " + ret);
		}
		return ret;
	}

	public int getSmoothedMatrix(double[] matrix, double timestamp) {
		int ret = nativeGetSmoothedMatrix(matrix, timestamp);
		if (ret != 0) {
			Log.e(TAG, "failed get smoothed matrix: " + ret);
		}
		return ret;
	}

	public int getSmoothedQuaternion(double[] quaternion, double timestamp) {
		int ret = nativeGetSmoothedQuaternion(quaternion, timestamp);
		if (ret != 0) {
			Log.e(TAG, "failed get smoothed quaternion: " + ret);
		}
		return ret;
	}

	/**
	 * Returns nothing, so a failure here is neither logged nor reported.
	 */
	public void resetPreVisitIndex() {
		nativeResetPreVisitIndex();
	}

	/**
	 * isFinal is passed through with the whole GyroData array in a single native call.
	 */
	public int inputGyroDataBatch(GyroData[] gyroData, boolean isFinal) {
		int ret = nativeInputGyroDataBatch(gyroData, isFinal);
		if (ret != 0) {
			Log.e(TAG, "failed inputGyroDataBatch " + ret);
		}
		return ret;
	}

	/**
	 * A plain holder for one sample; the setters store the array references as given, so later
	 * changes by the caller show through.
	 */
	public static class GyroData {

		private double[] accel;
		private double[] gyro;
		private double timestamp;

		public GyroData() {}

		public double[] getAccel() {
			return accel;
		}

		public void setAccel(double[] accel) {
			this.accel = accel;
		}

		public double[] getGyro() {
			return gyro;
		}

		public void setGyro(double[] gyro) {
			this.gyro = gyro;
		}

		public double getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(double timestamp) {
			this.timestamp = timestamp;
		}

	}

	public static final int FILTER_TYPE_INS_MAHONY_FILTER = 0;
	public static final int FILTER_TYPE_INS_COMPLEMENT_FILTER = 1;
	public static final int FILTER_TYPE_INS_MADGWICK_FILTER = 2;
	public static final int FILTER_TYPE_INS_KALMAN_FILTER = 3;
	public static final int FILTER_TYPE_INS_CARDBOARD_EKF = 4;

	public static final int FILTER_TYPE_INS_MIXED_FILTER = 5;
	public static final int FILTER_TYPE_INS_AKF_FILTER = 6;
	public static final int FILTER_TYPE_INS_UKF_FILTER = 7;
	public static final int FILTER_TYPE_INS_BATCH_OPTIMIZE = 8;

	public static final int GYRO_TYPE_INS_NANO2_GYRO = 0;
	public static final int GYRO_TYPE_INS_NANO1_IPHONE = 1;
	public static final int GYRO_TYPE_INS_AIR_GYRO = 2;
	public static final int GYRO_TYPE_INS_PRO_GYRO = 3;
	/**
	 * The codes are not contiguous (3 jumps to 14, and 17 to 19), so refer to them by constant and
	 * not by position.
	 */
	public static final int GYRO_TYPE_INS_NANO2_TEST = 14;
	public static final int GYRO_TYPE_INS_NANO1_TEST = 15;
	public static final int GYRO_TYPE_INS_ONE2 = 16;
	public static final int INS_ONE2_TEST = 17;
	public static final int INS_ONE2_TEST0 = 19;
	public static final int INS_ONE2_TEST1 = 20;

	public static class NativeLibsLoader {
		private static boolean mLoaded = false;
		private static final Object mSyncObject = new Object();

		public static void load() {
			// The lock stops two threads that both see mLoaded as false from loading twice.
			synchronized (mSyncObject) {
				if (mLoaded) {
					return;
				}
				Log.i(TAG, "load gyro native libs");
				// If either loadLibrary throws, mLoaded stays false and a later call tries again.
				System.loadLibrary("c++_shared");
				System.loadLibrary("gyrostabilizer");
				mLoaded = true;
			}
		}
	}
}
