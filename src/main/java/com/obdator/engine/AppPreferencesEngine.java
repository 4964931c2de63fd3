/*
 * Wraps the app's default SharedPreferences in static typed getters and setters that fall back to
 * per-key defaults when a value is missing or cannot be read. Every public method goes through
 * init, which caches one SharedPreferences instance in m_shared from the first non-null context,
 * so all later calls share that store. Getters take defaults from the four unmodifiable tables
 * built by the nested classes, and keys not listed there get 0, "" or false. Setters commit each
 * write synchronously, and the WithCheck variants read first and write only on change. The pa
 * methods save and read settings-audit results, keeping package lists as single strings joined by
 * serialize and split by deserialize.
 */
package com.obdator.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This engine lets the client code load and save objects from app preferences (via a wrapper around <SharedPreferences>)
 *
 */
public final class AppPreferencesEngine {
	
	/*
	 * preferences without an entry in PREF_INTEGERS, PREF_LONGS, PREF_STRINGS or PREF_BOOLEANS
	 * default to 0, "" or false.
	 */
	
	public static final String PREF_DEF_FULL_URL_PATH 										= "PREF_DEF_FULL_URL_PATH";
	public static final String PREF_DEFINITIONS_FILE_VERSION 								= "PREF_DEFINITIONS_FILE_VERSION";
	public static final String PREF_LAST_COMMAND_POLL 										= "PREF_LAST_COMMAND_POLL";
	public static final String PREF_DEFINITIONS_LAST_UPDATE 								= "PREF_DEFINITIONS_LAST_UPDATE";
	public static final String PREF_CACHED_DEFINITIONS_FILE_VERSION 						= "PREF_CACHED_DEFINITIONS_FILE_VERSION";
	public static final String PREF_CACHED_DEFS_EXIST 										= "PREF_CACHED_DEFS_EXIST";
	public static final String PREF_ORDER_NOTIFICATION_ORDER_NUMBER 						= "PREF_ORDER_NOTIFICATION_ORDER_NUMBER";
	public static final String PREF_ORDER_NOTIFICATION_ITEM_ID 								= "PREF_ORDER_NOTIFICATION_ITEM_ID";
	public static final String PREF_C2DM_REGISTRATION_ID 									= "PREF_C2DM_REGISTRATION_ID";
	
	public static final String PREF_DEVICE_PHONE_NUMBER 									= "PREF_DEVICE_PHONE_NUMBER";
	public static final String PREF_DEVICE_ADMINISTRATION_CONFIGURED 						= "PREF_DEVICE_ADMINISTRATION_CONFIGURED";
	public static final String PREF_DEVICE_ADMINISTRATION_ENABLED 							= "PREF_DEVICE_ADMINISTRATION_ENABLED";
	
	/**
	 * The stored key is the string value, not the constant's name, and several here differ from
	 * their names (this one is saved as "PREF_LAST_DEF_UPDATE_FAILURE"); renaming a constant is
	 * harmless, but changing its string means values saved under the old key are no longer found.
	 */
	public static final String PREF_ANTIVIRUS_LAST_DEF_UPDATE_FAILURE						= "PREF_LAST_DEF_UPDATE_FAILURE";
	public static final String PREF_ANTIVIRUS_LAST_SCAN						 				= "last_scan";
	public static final String PREF_ANTIVIRUS_ITEMS_DETECTED_LAST_SCAN 						= "quarantine_items_detected_last_scan";
	public static final String PREF_ANTIVIRUS_ITEMS_QUARANTINED_SINCE_LAST_SCAN 			= "quarantine_count_since_last_scan";
	public static final String PREF_ANTIVIRUS_CURRENT_APP_THREAT_COUNT						= "CURRENT_APP_THREAT_COUNT";
	public static final String PREF_ANTIVIRUS_CURRENT_FILE_THREAT_COUNT						= "CURRENT_FILE_THREAT_COUNT";

	public static final String PREF_ANTIVIRUS_SHIELDS_INSTALL 								= "PREF_SHIELDS_INSTALL";
	public static final String PREF_ANTIVIRUS_SHIELDS_DIALER 								= "PREF_SHIELDS_DIALER";
	public static final String PREF_ANTIVIRUS_SHIELDS_FILE_SYSTEM 							= "PREF_SHIELDS_FILE_SYSTEM";
	public static final String PREF_ANTIVIRUS_SHIELDS_EXECUTION 							= "PREF_SHIELDS_EXECUTION";

	public static final String PREF_LOST_DEVICE_ENABLED 									= "PREF_SHIELDS_LOST_PHONE";
	public static final String PREF_LOST_DEVICE_IN_SCREAM 									= "is";
	public static final String PREF_LOST_DEVICE_IN_LOCKDOWN								 	= "ild";
	public static final String PREF_LOST_DEVICE_START_REMOTE_WIPE 							= "rw";
	public static final String PREF_LOST_DEVICE_PROTECTION_NEVER_ENABLED 					= "PREF_LOST_DEVICE_PROTECTION_NEVER_ENABLED";
	public static final String PREF_LOST_DEVICE_WATCH_SIMCARD 								= "PREF_LOST_DEVICE_WATCH_SIMCARD";
	public static final String PREF_LOST_DEVICE_COMMAND_RECEIVED_FROM 						= "crf";
	public static final String PREF_LOST_DEVICE_SIMCARD_SN 									= "PREF_LOST_DEVICE_SIMCARD_SN";
	public static final String PREF_LOST_DEVICE_SMS_TEXT 									= "PREF_LOST_DEVICE_SMS_TEXT";
	
	public static final String PREF_SECURE_BROWSING_ENABLED 								= "PREF_SHIELDS_SECURE_BROWSING";
	public static final String PREF_SECURE_BROWSING_REDIR_URL 								= "PREF_SECURE_BROWSING_REDIR_URL";
	public static final String PREF_SECURE_BROWSING_BLOCK_URL 								= "PREF_SECURE_BROWSING_BLOCK_URL";
	/**
	 * A default value rather than a key: StringDefaults maps PREF_SECURE_BROWSING_BLOCK_URL to it,
	 * so that key reads as this address until something is stored.
	 */
	public static final String PREF_SECURE_BROWSING_BLOCK_URL_DEFAULT						= "http://www.blockpage.example/blank.htm";
	
	public static final String PREF_CALL_BLOCKING_ENABLED 									= "PREF_CALL_BLOCKING_ENABLED";
	public static final String PREF_CALL_BLOCKING_BLOCK_MALICIOUS_SMS_LINKS 				= "PREF_CALL_BLOCKING_BLOCK_MALICIOUS_SMS_LINKS";
	public static final String PREF_CALL_BLOCKING_BLOCK_UNKNOWN_NUMBERS 					= "PREF_CALL_BLOCKING_BLOCK_UNKNOWN_NUMBERS";
	
	public static final String PREF_LICENSE_DEVICE_ID										= "PREF_ENGINE_LICENSE_DEVICE_ID";
	public static final String PREF_LICENSE_VALIDATED										= "PREF_LICENSE_VALIDATED";
	public static final String PREF_LICENSE_EXPIRED_SHUTDOWN								= "PREF_ENGINE_LICENSE_EXPIRED_SHUTDOWN";
	public static final String PREF_LICENSE_INFO											= "PREF_ENGINE_LICENSE_INFO";
	public static final String PREF_LICENSE_SERVER_HOST										= "PREF_LICENSE_SERVER_HOST";

	public static final String PREF_MOBILE_PORTAL_HOST										= "PREF_MOBILE_PORTAL_HOST";

	public static final String PREF_RESTORE_QRT_FILEPATH									= "PREF_RESTORE_QRT_FILEPATH";
	public static final String PREF_RESTORE_QRT_TEMPNAME									= "PREF_RESTORE_QRT_TEMPNAME";
	public static final String PREF_RESTORE_PACKAGE_NAME									= "PREF_RESTORE_PACKAGE_NAME";
	
	/**
	 * Default value, not a key, returned for PREF_DEFINITIONS_FILE_VERSION until a version is
	 * stored; within this class only StringDefaults uses it.
	 */
	private static final String PREF_DEFINITIONS_FILE_VERSION_DEFAULT						= "1";

	public static final String PREF_SETTINGS_AUDIT_LAST_SCAN 								= "PREF_SETTINGS_AUDIT_LAST_SCAN";
	public static final String PREF_SETTINGS_AUDIT_KEEP_MESSAGES 							= "PREF_SETTINGS_AUDIT_KEEP_MESSAGES";
	public static final String PREF_SETTINGS_AUDIT_KEEP_MONEY 								= "PREF_SETTINGS_AUDIT_KEEP_MONEY";
	public static final String PREF_SETTINGS_AUDIT_KEEP_IDENTITY 							= "PREF_SETTINGS_AUDIT_KEEP_IDENTITY";
	public static final String PREF_SETTINGS_AUDIT_KEEP_LOCATION 							= "PREF_SETTINGS_AUDIT_KEEP_LOCATION";
	public static final String PREF_SETTINGS_AUDIT_KEEP_BATTERY 							= "PREF_SETTINGS_AUDIT_KEEP_BATTERY";
	public static final String PREF_SETTINGS_AUDIT_COUNT_MESSAGES 							= "PREF_SETTINGS_AUDIT_COUNT_MESSAGES";
	public static final String PREF_SETTINGS_AUDIT_COUNT_MONEY 								= "PREF_SETTINGS_AUDIT_COUNT_MONEY";
	public static final String PREF_SETTINGS_AUDIT_COUNT_IDENTITY 							= "PREF_SETTINGS_AUDIT_COUNT_IDENTITY";
	public static final String PREF_SETTINGS_AUDIT_COUNT_LOCATION 							= "PREF_SETTINGS_AUDIT_COUNT_LOCATION";
	public static final String PREF_SETTINGS_AUDIT_COUNT_TOTAL 								= "PREF_SETTINGS_AUDIT_COUNT_TOTAL";
	public static final String PREF_SETTINGS_AUDIT_USBDBG_ENABLED 							= "PREF_SETTINGS_AUDIT_USBDBG_ENABLED";
	public static final String PREF_SETTINGS_AUDIT_UNKSRC_ENABLED 							= "PREF_SETTINGS_AUDIT_UNKSRC_ENABLED";
	
	public static final String PREF_USE_CLOUD_BASED_SCANNING 								= "PREF_USE_CLOUD_BASED_SCANNING";
	public static final String PREF_ACTIVE_PROTECTION_MASTER_SWITCH 						= "PREF_ACTIVE_PROTECTION_MASTER_SWITCH";

	public static final String PARAM_SETTINGS_AUDIT_SUBITEM_TYPE 							= "PREF_SETTINGS_AUDIT_SUBITEM_TYPE";

	/**
	 * Default tables wrapped as unmodifiable, so the shared static maps cannot change after class
	 * load; keys absent from them fall back to 0, 0L, "" or false in the getDefault helpers.
	 */
	private static final Map<String, Integer> PREF_INTEGERS =
		Collections.unmodifiableMap(new IntegerDefaults());
	
	private static final Map<String, Long> PREF_LONGS =
		Collections.unmodifiableMap(new LongDefaults());
	
	private static final Map<String, String> PREF_STRINGS =
		Collections.unmodifiableMap(new StringDefaults());
	
	private static final Set<String> PREF_BOOLEANS =
		Collections.unmodifiableSet(new TrueBooleans());
	
	/**
	 * Cached store shared by every method; it stays null until init sees a non-null context and is
	 * never reset afterwards.
	 */
	private static SharedPreferences m_shared							= null;
	
	/**
	 * Separator placed between package names when a set is flattened into one preference string;
	 * deserialize quotes it because "+" is a regex metacharacter.
	 */
	private static final String serializationDelimiter					= "+-+";
	
	
	/**
	 * Private so the class is used only through its static members.
	 */
	private AppPreferencesEngine() {
		super();
	}
	
	/**
	 * A boolean key defaults to true only when listed in TrueBooleans, otherwise false.
	 */
	private static boolean getBooleanDefault(String key) {
		return PREF_BOOLEANS.contains(key);
	}
	
	private static int getIntDefault(String key) {
		Integer result = PREF_INTEGERS.get(key);
		if (result == null) {
			return 0;
		} else {
			return result;
		}
	}
	
	private static long getLongDefault(String key) {
		Long result = PREF_LONGS.get(key);
		if (result == null) {
			return 0;
		} else {
			return result;
		}
	}
	
	private static String getStringDefault(String key) {
		String result = PREF_STRINGS.get(key);
		if (result == null) {
			return "";
		} else {
			return result;
		}
	}
	
	/**
	 * Only the first non-null context matters; after that the argument is ignored. The application
	 * context is taken so the cached store does not depend on the lifetime of the activity or
	 * service passed in. With a null context and no cache yet, m_shared stays null.
	 */
	private static void init(Context context) {
		if ((context != null) && (m_shared == null)) {
			m_shared = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		}
	}
	
	/*
	 * preference getters ...
	 */
	
	public static boolean getBooleanPreference(Context context, String prefKey) {
		// Resolves the default from the tables before delegating, so PREF_CALL_BLOCKING_ENABLED
		// reads as true until something is stored.
		return getBooleanPreference(context, prefKey, getBooleanDefault(prefKey));
	}
	/**
	 * Any exception, such as a null m_shared when no context was ever supplied or a
	 * ClassCastException when the key holds another type, is swallowed and defValue returned.
	 */
	public static boolean getBooleanPreference(Context context, String prefKey, boolean defValue) {
		boolean result = defValue;
		try {
			init(context);
			result	= m_shared.getBoolean(prefKey, defValue);
		} catch (Exception ex) {
			// return default
		}
		return result;
	}
	
	public static int getIntPreference(Context context, String prefKey) {
		return getIntPreference(context, prefKey, getIntDefault(prefKey));
	}
	/**
	 * Same fallback as the boolean getter: a failure of any kind returns defValue.
	 */
	public static int getIntPreference(Context context, String prefKey, int defValue) {
		int result = defValue;
		try {
			init(context);
			result	= m_shared.getInt(prefKey, defValue);
		} catch (Exception ex) {
			// return default
		}
		return result;
	}
	
	public static long getLongPreference(Context context, String prefKey) {
		return getLongPreference(context, prefKey, getLongDefault(prefKey));
	}
	public static long getLongPreference(Context context, String prefKey, long defValue) {
		long result = defValue;
		try {
			init(context);
			result	= m_shared.getLong(prefKey, defValue);
		} catch (Exception ex) {
			// return default
		}
		return result;
	}
	
	public static String getStringPreference(Context context, String prefKey) {
		// For example, PREF_DEFINITIONS_FILE_VERSION reads as "1" before it is stored, and an
		// unlisted key reads as "".
		return getStringPreference(context, prefKey, getStringDefault(prefKey));
	}
	public static String getStringPreference(Context context, String prefKey, String defValue) {
		String result = defValue;
		try {
			init(context);
			result	= m_shared.getString(prefKey, defValue);
		} catch (Exception ex) {
			// return default
		}
		return result;
	}
	
	/*
	 * return whether or not a preference exists in the preferences store ...
	 */
	public static boolean preferenceExists(Context ctx, String prefKey) {
		// Unlike the getters, nothing is caught here, so m_shared must already be set or ctx must
		// be non-null, otherwise this throws.
		init(ctx);
		return m_shared.contains(prefKey);
	}
	
	public static void removePreference(Context ctx, String prefKey) {
		init(ctx);
    	SharedPreferences.Editor e  = m_shared.edit();
    	e.remove(prefKey);
    	// commit writes synchronously before returning; its boolean result is discarded.
    	e.commit();
	}
	
	/*
	 * preferences setters ...
	 */
	
	public static void setBooleanPreference(Context context, String prefKey, boolean newValue) {
		init(context);
		m_shared.edit().putBoolean(prefKey, newValue).commit();
	}
	// return TRUE if value was changed, FALSE otherwise ...
	public static boolean setBooleanPreferenceWithCheck(Context context, String prefKey, boolean newValue) {
		// The getter runs init, which is why m_shared is usable below without another init call.
		// Example: with PREF_CALL_BLOCKING_ENABLED never stored, passing true compares against its
		// default true, returns false and writes nothing; passing false writes it and returns
		// true.
		boolean result	= getBooleanPreference(context, prefKey, getBooleanDefault(prefKey)) != newValue;
		if (result) {
			m_shared.edit().putBoolean(prefKey, newValue).commit();
		}
		return result;
	}
	
	public static void setIntPreference(Context context, String prefKey, int newValue) {
		init(context);
		m_shared.edit().putInt(prefKey, newValue).commit();
	}
	public static boolean setIntPreferenceWithCheck(Context context, String prefKey, int newValue) {
		// Compares with the stored value or the table default and writes only when they differ;
		// for an unlisted key never stored, newValue 0 returns false and the key stays absent.
		boolean result	= getIntPreference(context, prefKey, getIntDefault(prefKey)) != newValue;
		if (result) {
			m_shared.edit().putInt(prefKey, newValue).commit();
		}
		return result;
	}
	
	public static void setLongPreference(Context context, String prefKey, long newValue) {
		init(context);
		m_shared.edit().putLong(prefKey, newValue).commit();
	}
	public static boolean setLongPreferenceWithCheck(Context context, String prefKey, long newValue) {
		boolean result	= getLongPreference(context, prefKey, getLongDefault(prefKey)) != newValue;
		if (result) {
			m_shared.edit().putLong(prefKey, newValue).commit();
		}
		return result;
	}
	
	public static void setStringPreference(Context context, String prefKey, String newValue) {
		init(context);
		m_shared.edit().putString(prefKey, newValue).commit();
	}
	public static boolean setStringPreferenceWithCheck(Context context, String prefKey, String newValue) {
		// equals is called on newValue, so it must be non-null; it is compared with the stored
		// string or the key's default.
		boolean result	= !newValue.equals(getStringPreference(context, prefKey, getStringDefault(prefKey)));
		if (result) {
			m_shared.edit().putString(prefKey, newValue).commit();
		}
		return result;
	}
	
	public static String[] paGetAppsCanAccessMessages(Context context) {
		// Passes "" explicitly instead of the table default; with nothing stored, deserialize("")
		// returns a one-element array holding an empty string, not an empty array.
		String sz	= AppPreferencesEngine.getStringPreference(context, PREF_SETTINGS_AUDIT_KEEP_MESSAGES, "");
		return deserialize(sz);
	}
	
	public static String[] paGetAppsCanCostYouMoney(Context context) {
		String sz	= AppPreferencesEngine.getStringPreference(context, PREF_SETTINGS_AUDIT_KEEP_MONEY, "");
		return deserialize(sz);
	}
	
	public static String[] paGetAppsCanReadIdentityInfo(Context context) {
		String sz	= AppPreferencesEngine.getStringPreference(context, PREF_SETTINGS_AUDIT_KEEP_IDENTITY, "");
		return deserialize(sz);
	}
	
	public static String[] paGetAppsCanTrackYourLocation(Context context) {
		String sz	= AppPreferencesEngine.getStringPreference(context, PREF_SETTINGS_AUDIT_KEEP_LOCATION, "");
		return deserialize(sz);
	}
	
	public static int paGetCountAppsCanAccessMessages(Context context) {
		// Counts are the set sizes saved by paFlushScanResults in the same commit as the lists; 0
		// before any scan.
		return AppPreferencesEngine.getIntPreference(context, PREF_SETTINGS_AUDIT_COUNT_MESSAGES, 0);
	}
	
	public static int paGetCountAppsCanCostYouMoney(Context context) {
		return AppPreferencesEngine.getIntPreference(context, PREF_SETTINGS_AUDIT_COUNT_MONEY, 0);
	}
	
	public static int paGetCountAppsCanReadIdentityInfo(Context context) {
		return AppPreferencesEngine.getIntPreference(context, PREF_SETTINGS_AUDIT_COUNT_IDENTITY, 0);
	}
	
	public static int paGetCountAppsCanTrackYourLocation(Context context) {
		return AppPreferencesEngine.getIntPreference(context, PREF_SETTINGS_AUDIT_COUNT_LOCATION, 0);
	}
	
	/**
	 * The total is the caller-supplied totalAppsScanned, not derived from the sets.
	 */
	public static int paGetCountScannedPackages(Context context) {
		return AppPreferencesEngine.getIntPreference(context, PREF_SETTINGS_AUDIT_COUNT_TOTAL, 0);
	}
	
    /**
     * Stores the counts and serialized package lists of a settings audit scan, with the scan time.
     */
	public static void paFlushScanResults(final Context context, int totalAppsScanned, HashSet<String> appsCanAccessMessages, HashSet<String> appsCanCostYouMoney,
			HashSet<String> appsCanReadIdentityInfo, HashSet<String> appsCanTrackYourLocation) {
		// All values go through one editor and one commit, so counts, lists and scan time are
		// applied together. Each set must be non-null because size() is read on it, even though
		// serialize itself accepts null.
		init(context);
    	SharedPreferences.Editor e  = m_shared.edit();
    	e.putInt(PREF_SETTINGS_AUDIT_COUNT_TOTAL, totalAppsScanned);
    	e.putInt(PREF_SETTINGS_AUDIT_COUNT_MESSAGES, appsCanAccessMessages.size());
    	e.putInt(PREF_SETTINGS_AUDIT_COUNT_MONEY, appsCanCostYouMoney.size());
    	e.putInt(PREF_SETTINGS_AUDIT_COUNT_IDENTITY, appsCanReadIdentityInfo.size());
    	e.putInt(PREF_SETTINGS_AUDIT_COUNT_LOCATION, appsCanTrackYourLocation.size());
    	e.putString(PREF_SETTINGS_AUDIT_KEEP_MESSAGES, serialize(appsCanAccessMessages));
    	e.putString(PREF_SETTINGS_AUDIT_KEEP_MONEY, serialize(appsCanCostYouMoney));
    	e.putString(PREF_SETTINGS_AUDIT_KEEP_IDENTITY, serialize(appsCanReadIdentityInfo));
    	e.putString(PREF_SETTINGS_AUDIT_KEEP_LOCATION, serialize(appsCanTrackYourLocation));
    	// Scan time stored as milliseconds since the epoch.
    	Date now	= new Date();
    	e.putLong(PREF_SETTINGS_AUDIT_LAST_SCAN, now.getTime());
    	e.commit();
	}
	
	/**
	 * \Q...\E makes the delimiter literal. Example: "a+-+b" gives ["a","b"] and "" gives [""];
	 * String.split drops trailing empty strings, and an item that itself contained "+-+" comes
	 * back as several items. data must be non-null.
	 */
	public static String[] deserialize(String data) {
		return data.split("\\Q" + serializationDelimiter + "\\E");
	}

	/**
	 * The delimiter goes only between items, so {"a","b"} becomes "a+-+b" or "b+-+a", since the
	 * order follows HashSet iteration; a null or empty set yields "".
	 */
	public static String serialize(HashSet<String> data) {
		StringBuilder builder	= new StringBuilder();
		if (data == null) {
			return builder.toString();
		}
		
		for (String datum : data) {
			if (builder.length() > 0) {
				builder.append(serializationDelimiter);
			}
			builder.append(datum);
		}
		return builder.toString();
	}

	/**
	 * Default values of integer preferences.
	 * 
	 */
	private static final class IntegerDefaults extends HashMap<String, Integer> {
	    private static final long   serialVersionUID     = 1L;
		/**
		 * Adds no entries, so every integer key defaults to 0 in getIntDefault.
		 */
		IntegerDefaults() {
			super();
		}
	}

	/**
	 * Default values of long preferences.
	 * 
	 */
	private static final class LongDefaults extends HashMap<String, Long> {
	    private static final long   serialVersionUID     = 1L;
		/**
		 * Adds no entries, so every long key defaults to 0 in getLongDefault.
		 */
		LongDefaults() {
			super();
		}
	}

	/**
	 * Default values of string preferences.
	 * 
	 */
	private static final class StringDefaults extends HashMap<String, String>  {
	    private static final long   serialVersionUID     = 1L;
		/**
		 * These are the only two keys with non-empty string defaults.
		 */
		StringDefaults() {
			put(AppPreferencesEngine.PREF_DEFINITIONS_FILE_VERSION,						      AppPreferencesEngine.PREF_DEFINITIONS_FILE_VERSION_DEFAULT);
			put(AppPreferencesEngine.PREF_SECURE_BROWSING_BLOCK_URL,						  AppPreferencesEngine.PREF_SECURE_BROWSING_BLOCK_URL_DEFAULT);
		}
	}

	/**
	 * Boolean preferences that default to true.
	 * 
	 */
	private static final class TrueBooleans extends HashSet<String> {
	    private static final long   serialVersionUID     = 1L;
		
		/**
		 * Only these keys read as true before anything is stored; every other boolean key defaults
		 * to false.
		 */
		TrueBooleans() {
			add(AppPreferencesEngine.PREF_LOST_DEVICE_PROTECTION_NEVER_ENABLED);
			add(AppPreferencesEngine.PREF_LOST_DEVICE_WATCH_SIMCARD);
			add(AppPreferencesEngine.PREF_CALL_BLOCKING_ENABLED);
			add(AppPreferencesEngine.PREF_CALL_BLOCKING_BLOCK_MALICIOUS_SMS_LINKS);
			add(AppPreferencesEngine.PREF_ACTIVE_PROTECTION_MASTER_SWITCH);
			add(AppPreferencesEngine.PREF_USE_CLOUD_BASED_SCANNING);
		}
	}
}
