/*
 * Static entry points for native offset handling: JSON strings go in and JSON strings come back
 * from conversion, and arrays of offset strings are compared. convertOffset takes one of the
 * ConverType codes to pick the conversion. getOffsetLenParam returns native-filled OffsetLenParam
 * records for an auth file and the input and output resolutions. The static block loads its four
 * libraries directly instead of going through GyroStabilizer's loader.
 */
package com.melsatra.algorithm;

public class Offset {

	static {
		// The JVM ignores a repeat load of a library already loaded by the same class loader, so
		// overlapping with GyroStabilizer's loader is harmless.
		System.loadLibrary("c++_shared");
		System.loadLibrary("apeg");
		System.loadLibrary("opencv_java3");
		System.loadLibrary("arblender");
	}

	public static String normal2One120fps(String inJSON) {
		return nativeNormal2One120fps(inJSON);
	}

	/**
	 * type should be a ConverType code; the string is handed to native code without any parsing in
	 * Java.
	 */
	public static String convertOffset(int type, String inJSON) {
		return nativeConvertOffset(type, inJSON);
	}

	public static String compareOffset(String[] oldOffset, String[] newOffset) {
		return nativeCompareOffset(oldOffset, newOffset);
	}

	public static native String nativeNormal2One120fps(String inJSON);

	public static native String nativeConvertOffset(int type, String inJSON);

	public static native String nativeCompareOffset(String[] oldOffset, String[] newOffset);

	private static native OffsetLenParam[] nativeGetOffsetLenParam(String authFile,
			int[] resolutionInput, int[] resolutionOutput);

	/**
	 * The resolution arrays are passed as given, with no length check in Java.
	 */
	public static OffsetLenParam[] getOffsetLenParam(String authFile, int[] resolutionInput, int[] resolutionOutput) {
		return nativeGetOffsetLenParam(authFile, resolutionInput, resolutionOutput);
	}

	public static class ConverType {
		//one
		public static final int ONE_NORMAL_2_120FPS = 0;
		public static final int ONE_120FPS_2_NORMAL = 1;
		public static final int ONE_BGR_2_RAW = 2;
		public static final int ONE_RAW_2_BGR = 3;
		public static final int ONE_2_WATERPROOF = 4;

		//onex
		public static final int ONEX_2_WATERPROOF = 5;
		public static final int ONEX_2_DIVING_WATER = 6;
		public static final int ONEX_2_DIVING_AIR = 7;
		public static final int ONEX_1520_1504 = 8;
		public static final int ONEX_1504_1520 = 9;
		/**
		 * The sizes agree: 2880 + 80 + 80 = 3040, and code 10 crops back to 2880; the two codes
		 * are declared out of numeric order.
		 */
		public static final int ONEX_2880_3040 = 11; //图片上部补80像素，下部补80像素
		public static final int ONEX_3040_2880 = 10;//图片上部和下部各裁掉80像素
		public static final int ONEX_BGR_2_RAW = 12;
		public static final int ONEX_RAW_2_BGR = 13;

		//nanos
		public static final int NANOS_BGR_2_RAW = 14;
		public static final int NANOS_RAW_2_BGR = 15;
	}

	/**
	 * A plain record whose public fields are filled in by the native getOffsetLenParam.
	 */
	public static class OffsetLenParam {

		public double fx;
		public double fy;
		public double cx;
		public double cy;
		public double k1;
		public double k2;
		public double k3;
	}
}
