package com.obdator.engine;

import java.util.HashMap;

/**
 * Default values of string preferences.
 * 
 */
final class AppPreferencesEngine$3 extends HashMap<String, String>  {
    private static final long   serialVersionUID     = 1L;
	AppPreferencesEngine$3() {
		// This duplicates the value of the private PREF_DEFINITIONS_FILE_VERSION_DEFAULT constant;
		// a change to one must be made in the other.
		put(AppPreferencesEngine.PREF_DEFINITIONS_FILE_VERSION,						      "1");
		// The default block URL applies only when nothing has been stored under the key.
		put(AppPreferencesEngine.PREF_SECURE_BROWSING_BLOCK_URL,						  AppPreferencesEngine.PREF_SECURE_BROWSING_BLOCK_URL_DEFAULT);
	}
}
