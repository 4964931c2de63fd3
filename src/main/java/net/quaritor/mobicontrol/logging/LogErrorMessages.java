/*
 * Maps integer result codes of log operations to readable messages.
 */
package net.quaritor.mobicontrol.logging;

import android.util.SparseArray;

import net.quaritor.mobicontrol.bf.collect.Maps;

public final class LogErrorMessages {

	//@formatter:off
	static final SparseArray<String> MESSAGES = Maps
			.sparseArrayOf(
                    -4, "Invalid log level",
                    -3, "Invalid log type",
                    -6, "I/O error",
                    0, "Success",
                    -2, "Caller is not authorized admin on a device",
                    -1, "Unknown failure");
			//@formatter:on

	private LogErrorMessages() {
		//prevent instantiation of static helper class
	}

	public static String getMessage(int resultCode) {
		// A code that is not in the table falls back to the message stored under -1, so any
		// unknown code reads as an unknown failure.
		return MESSAGES.get(resultCode, MESSAGES.get(-1));
	}

}
