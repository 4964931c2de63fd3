package com.obdator.engine;

import android.util.Log;

/**
 * Engine log: every message goes to the Android log under one tag, at the level the method names.
 */
public final class Logging {

	static final String TAG = "ObdatorEngine";

	private Logging() {
	}

	public static void d(String message) {
		Log.d(TAG, String.valueOf(message));
	}

	public static void d(String message, Throwable t) {
		Log.d(TAG, String.valueOf(message), t);
	}

	public static void e(String message) {
		Log.e(TAG, String.valueOf(message));
	}

	public static void e(String message, Throwable t) {
		Log.e(TAG, String.valueOf(message), t);
	}

	public static void i(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	public static void i(String message, Throwable t) {
		Log.i(TAG, String.valueOf(message), t);
	}

	public static void v(String message) {
		Log.v(TAG, String.valueOf(message));
	}

	public static void v(String message, Throwable t) {
		Log.v(TAG, String.valueOf(message), t);
	}

	public static void w(String message) {
		Log.w(TAG, String.valueOf(message));
	}

	public static void w(String message, Throwable t) {
		Log.w(TAG, String.valueOf(message), t);
	}
}
