/*
 * Wraps a native smoothing filter that takes timestamped rotation samples. Settings such as the
 * minimum time step and the footage type are forwarded, samples go in through feed, commit is
 * forwarded, and getSmoothedRotation writes a rotation for a timestamp. No method adds checks or
 * enforces an order; all of that is left to the native side. release and finalize share the
 * mReleased flag so that the native instance is destroyed once.
 */
package com.melsatra.algorithm;

public class FootageMotionFilterFIR {

	private static final String TAG = "FootageMotionFilterFIR";

	static {
		// Makes sure the shared native libraries are loaded before the constructor runs
		// nativeCreate.
		GyroStabilizer.NativeLibsLoader.load();
	}

	private long mNativeInstance;
	private boolean mReleased;

	public FootageMotionFilterFIR() {
		nativeCreate();
	}

	private native void nativeCreate();

	private native void nativeDestroy();

	private native void nativeSetMinTimeStep(double minTimeStep);

	private native void nativeSetFootageType(int footageType);

	private native void nativeFeed(double[] quaternion, double timestamp);

	private native void nativeCommit();

	private native void nativeGetSmoothedRotation(double[] rotation, double timestamp);

	public void release() {
		nativeDestroy();
		// Marks the instance freed so that finalize does not destroy it again.
		mReleased = true;
	}

	public void setMinTimeStep(double minTimeStep) {
		nativeSetMinTimeStep(minTimeStep);
	}

	public void setFootageType(int footageType) {
		nativeSetFootageType(footageType);
	}

	public void feed(double[] quaternion, double timestamp) {
		nativeFeed(quaternion, timestamp);
	}

	public void commit() {
		nativeCommit();
	}

	/**
	 * The result is written into the caller's rotation array instead of being returned, so the
	 * caller must allocate it.
	 */
	public void getSmoothedRotation(double[] rotation, double timestamp) {
		nativeGetSmoothedRotation(rotation, timestamp);
	}

	@Override
	protected void finalize() throws Throwable {
		if (!mReleased) {
			release();
		}
		super.finalize();
	}



	public static final int INS_STAB_STILL = 0;
	public static final int INS_STAB_Z_DIRECTIONAL = 1;
	public static final int INS_STAB_FULL_DIRECTIONAL = 2;
	public static final int INS_STAB_FREE_FULL_DIRECTIONAL = 3;
	public static final int INS_STAB_BULLETTIME = 4;
}
