package com.obdator.engine;

import java.util.HashMap;

/**
 * Default values of integer preferences.
 * 
 */
final class AppPreferencesEngine$1 extends HashMap<String, Integer> {
    private static final long   serialVersionUID     = 1L;
	/**
	 * Left empty, so getIntDefault returns 0 for every key.
	 */
	AppPreferencesEngine$1() {
		super();
	}
}
