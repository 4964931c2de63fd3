package com.obdator.engine;

import java.util.HashSet;

/**
 * Boolean preferences that default to true.
 * 
 */
final class AppPreferencesEngine$4 extends HashSet<String> {
    private static final long   serialVersionUID     = 1L;
	
	/**
	 * The constants read here are compile-time strings, so they hold their values while
	 * AppPreferencesEngine is still being initialized.
	 */
	AppPreferencesEngine$4() {
		add(AppPreferencesEngine.PREF_LOST_DEVICE_PROTECTION_NEVER_ENABLED);
		add(AppPreferencesEngine.PREF_LOST_DEVICE_WATCH_SIMCARD);
		add(AppPreferencesEngine.PREF_CALL_BLOCKING_ENABLED);
		add(AppPreferencesEngine.PREF_CALL_BLOCKING_BLOCK_MALICIOUS_SMS_LINKS);
		add(AppPreferencesEngine.PREF_ACTIVE_PROTECTION_MASTER_SWITCH);
		add(AppPreferencesEngine.PREF_USE_CLOUD_BASED_SCANNING);
	}
}
