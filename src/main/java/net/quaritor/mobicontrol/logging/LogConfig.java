package net.quaritor.mobicontrol.logging;

/**
 * Class keeping constants used for storing/retrieving log parameters.
 */
public final class LogConfig {
	/**
	 * Shared preference file name and keys for stored log settings.
	 */
	public static final String PREFERENCE_NAME = "soti";
	public static final String MAX_SIZE_KEY = "max-size";
	public static final String MIN_SIZE_KEY = "min-size";
	public static final String LOG_LEVEL_KEY = "log-level";
	
	private LogConfig() {
		// get rid of instantiation for static constants class
	}
}
