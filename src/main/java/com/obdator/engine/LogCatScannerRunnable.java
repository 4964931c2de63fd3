package com.obdator.engine;

import android.os.Build;

/**
 * Device checks used when redirecting the browser.
 */
class LogCatScannerRunnable {

	private LogCatScannerRunnable() {
	}

	/**
	 * True on the e-reader tablets whose browser is opened with a plain VIEW intent.
	 */
	static Boolean isKindleFire() {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL != null && Build.MODEL.startsWith("Kindle");
	}
}
