/*
 * Reports an emulator when the build product contains "sdk" or the model contains "virtualbox",
 * ignoring case.
 */
package com.melsatra.arcompose.Utils;

import android.os.Build;

public class Platform {
	public static boolean isEmulator() {
		final String product = Build.PRODUCT;
		return product.toLowerCase().contains("sdk") ||
				product.toLowerCase().contains("sdk") ||
				Build.MODEL.toLowerCase().contains("virtualbox");
	}
}
