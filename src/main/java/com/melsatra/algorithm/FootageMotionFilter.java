/*
 * Wraps a native motion filter for footage, with each public method forwarding straight to its
 * native counterpart. Loading the native libraries in the static block means they are present
 * before the constructor calls nativeCreate. Filter results come back as new double arrays built
 * from a quaternion array and a duration in seconds. release destroys the native side and sets
 * mReleased, and finalize calls release only if that flag is still false.
 */
package com.melsatra.algorithm;

public class FootageMotionFilter {

	private static final String TAG = "FootageMotionFilterFIR";

	static {
		// Goes through the shared loader, so the libraries load only once no matter which class
		// triggers it.
		GyroStabilizer.NativeLibsLoader.load();
	}

	private long mNativeInstance;
	private boolean mReleased;

	public FootageMotionFilter() {
		nativeCreate();
	}

	private native void nativeCreate();

	private native void nativeDestroy();

	private native void nativeSetCentrVec(float[] centroid);

	private native double[] nativeFilter(double quaternions[],int durationSeconds);

	private native double[] nativeGetFootageMotionMatrix(double q[], int durationSeconds);

	private native double[] nativeGetFootageMotionQuatation(double q[], int durationSeconds);

	private native void nativeSetSmoothFactor(float factorR,float factorP);


	public void release() {
		nativeDestroy();
		// Set after destroying so that finalize later skips a second nativeDestroy.
		mReleased = true;
	}

	public void setCentrVec(float[] centroid) {
		nativeSetCentrVec(centroid);
	}

	public void setSmoothFactor(float factorR,float factorP){
		nativeSetSmoothFactor(factorR,factorP);
	}


	/**
	 * The Java side checks neither argument; the array and duration go to native code unchanged.
	 */
	public double[] filter(double quaternions[], int durationSeconds){
		return nativeFilter(quaternions, durationSeconds);
	}


	public double[] getFootageMotionMatrix(double q[],int durationSeconds){
		return nativeGetFootageMotionMatrix( q,  durationSeconds);
	}


	public double[] getFootageMotionQuatation(double q[], int durationSeconds){
		return nativeGetFootageMotionQuatation(q,durationSeconds);
	}



	@Override
	protected void finalize() throws Throwable {
		// Frees the native side only if the owner never called release.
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
	public static final int INS_STAB_BULLETTIME_OFFLINE = 5;
}
