package com.obdator.engine;

import java.util.HashMap;

/**
 * Default values of long preferences.
 * 
 */
final class AppPreferencesEngine$2 extends HashMap<String, Long> {
    private static final long   serialVersionUID     = 1L;
	/**
	 * Left empty, so getLongDefault returns 0 for every key.
	 */
	AppPreferencesEngine$2() {
		super();
	}
}
