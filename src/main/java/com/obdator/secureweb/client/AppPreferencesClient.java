/*
 * Static wrapper over the application's default SharedPreferences, all sharing one lazily created
 * static handle. Every read first calls init with the given Context and swallows any exception. On
 * failure it returns the caller's default, or else a per-type fallback from the default tables.
 * Plain setters write with a synchronous commit and let exceptions propagate. The WithCheck
 * setters read first and write only when the value changes. serialize and deserialize pack a set
 * of strings into one delimited string, so it can be stored as a single string preference.
 */
package com.obdator.secureweb.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class AppPreferencesClient {
	
	public static final String PREF_LICENSE_DEVICE_ID = "PREF_LICENSE_DEVICE_ID";
	public static final String PREF_LICENSE_EXPIRED_SHUTDOWN = "PREF_LICENSE_EXPIRED_SHUTDOWN";
	public static final String PREF_LICENSE_INFO = "PREF_LICENSE_INFO";
	
	/**
	 * serialize puts this between set members. deserialize wraps it in \Q and \E, so '+' and '-'
	 * are matched as literal characters and not as regex operators.
	 */
	private static final String serializationDelimiter = "+-+";
	
	/**
	 * All four default tables are empty, so every key falls back to false, 0, 0L or the empty
	 * string unless the caller passes its own default.
	 */
	private static final Map<String, Integer> PREF_INTEGERS = Collections.unmodifiableMap(
		new HashMap<String, Integer>()
		{
			private static final long serialVersionUID = 1L;
		}
	);
	
	private static final Map<String, Long> PREF_LONGS = Collections.unmodifiableMap(
		new HashMap<String, Long>()
		{
			private static final long serialVersionUID = 1L;
		}
	);
	
	private static final Map<String, String> PREF_STRINGS = Collections.unmodifiableMap(
		new HashMap<String, String>()
		{
			private static final long serialVersionUID = 1L;
		}
	);
	
	private static final Set<String> PREF_BOOLEANS = Collections.unmodifiableSet(
		new HashSet<String>()
		{
			private static final long serialVersionUID = 1L;
		}
	);
	
	/**
	 * init creates this once from the application Context, and every method reuses it; it stays
	 * null until some call passes a non-null Context.
	 */
	private static SharedPreferences m_shared = null;
		
	private AppPreferencesClient() {
	}

	/**
	 * Splits on the literal delimiter. For example, "a+-+b" gives ["a", "b"] and an empty string
	 * gives one empty element. A member that itself contained "+-+" comes back in pieces.
	 */
	public static String[] deserialize(String delimitedString) {
		return delimitedString.split("\\Q" + serializationDelimiter + "\\E");
	}
	
	private static boolean getBooleanDefault(String key) {
		Boolean temp = PREF_BOOLEANS.contains(key);
		return temp;
	}
	
	public static boolean getBooleanPreference(Context context, String key) {
		return getBooleanPreference(context, key, getBooleanDefault(key));
	}
	
	public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
		
		boolean retValue = defaultValue;
		try {
			AppPreferencesClient.init(context);
			// If the key holds a value of another type, SharedPreferences throws
			// ClassCastException, and the catch turns that into the default; the other getters
			// behave the same way.
			retValue = m_shared.getBoolean(key, defaultValue);
		} catch (Exception e) {
		}		
		return retValue;
	}
	
	private static int getIntDefault(String key) {
		Integer temp = PREF_INTEGERS.get(key);
		return temp == null ? 0 : temp;
	}
	
	public static int getIntPreference(Context context, String key) {
		return getIntPreference(context, key, getIntDefault(key));
	}
	
	public static int getIntPreference(Context context, String key, int defaultValue) {
		
		int retValue = defaultValue;
		try {
			AppPreferencesClient.init(context);
			retValue = m_shared.getInt(key, defaultValue);
		} catch (Exception e) {
		}		
		return retValue;
	}
	
	private static long getLongDefault(String key) {
		Long temp = PREF_LONGS.get(key);
		return temp == null ? 0 : temp;
	}
	
	public static long getLongPreference(Context context, String key) {
		return getLongPreference(context, key, getLongDefault(key));
	}
	
	public static long getLongPreference(Context context, String key, long defaultValue) {
		
		long retValue = defaultValue;
		try {
			AppPreferencesClient.init(context);
			retValue = m_shared.getLong(key, defaultValue);
		} catch (Exception e) {
		}		
		return retValue;
	}
	
	private static String getStringDefault(String key) {
		String temp = PREF_STRINGS.get(key);
		return temp == null ? "" : temp;
	}
	
	public static String getStringPreference(Context context, String key) {
		
		return getStringPreference(context, key, getStringDefault(key));
	}
	
	public static String getStringPreference(Context context, String key, String defaultValue) {
		
		String retValue = defaultValue;
		try {
			AppPreferencesClient.init(context);
			retValue = m_shared.getString(key, defaultValue);
		} catch (Exception e) {
		}
		
		return retValue;
	}
	
	/**
	 * A null Context returns without creating the handle, so later uses of m_shared depend on an
	 * earlier call having set it. The application context is cached, so the handle does not hold
	 * on to a shorter-lived Context.
	 */
	private static void init(Context context) {
		if (context == null) {
			return;
		}
		
		if (m_shared == null) {
			Context appContext = context.getApplicationContext();
			m_shared = PreferenceManager.getDefaultSharedPreferences(appContext);
		}
	}
	
	public static boolean preferenceExists(Context context, String key) {
		init(context);
		return m_shared.contains(key);
	}
	
	public static void removePreference(Context context, String key) {
		init(context);
		m_shared.edit().remove(key).commit();
	}
	
	public static void setBooleanPreference(Context context, String key, boolean value) {
		init(context);
		m_shared.edit().putBoolean(key, value).commit();
	}
	
	/**
	 * Compares against the stored value, or the table default when the key is absent, and writes
	 * only when the two differ. So setting false on a missing key returns false and stores
	 * nothing, and preferenceExists stays false.
	 */
	public static boolean setBooleanPreferenceWithCheck(Context context, String key, boolean value) {
		boolean retValue = false; 
		boolean current = AppPreferencesClient.getBooleanPreference(context, key, getBooleanDefault(key));
		if (current != value) {
			m_shared.edit().putBoolean(key, value).commit();
			retValue = true;
		}
		return retValue;
	}
	
	public static void setIntPreference(Context context, String key, int value) {
		init(context);
		m_shared.edit().putInt(key, value).commit();
	}
	
	public static boolean setIntPreferenceWithCheck(Context context, String key, int value) {
		boolean retValue = false; 
		int current = AppPreferencesClient.getIntPreference(context, key, getIntDefault(key));
		if (current != value) {
			m_shared.edit().putInt(key, value).commit();
			retValue = true;
		}
		return retValue;
	}
	
	public static void setLongPreference(Context context, String key, long value) {
		init(context);
		m_shared.edit().putLong(key, value).commit();
	}
	
	public static boolean setLongPreferenceWithCheck(Context context, String key, long value) {
		boolean retValue = false; 
		long current = AppPreferencesClient.getLongPreference(context, key, getLongDefault(key));
		if (current != value) {
			m_shared.edit().putLong(key, value).commit();
			retValue = true;
		}
		return retValue;
	}
	
	/**
	 * Members are appended in the HashSet's iteration order, which is unspecified, and a null or
	 * empty set yields "". For example, {"x","y"} may give "x+-+y" or "y+-+x".
	 */
	public static String serialize(HashSet<String> strings) {
		StringBuilder serialized = new StringBuilder();
		if (strings != null) {
			for(String name : strings) {
				if (serialized.length() > 0) {
					serialized.append(serializationDelimiter);
				}
				serialized.append(name);
			}
		}
		return serialized.toString();
	}	
	public static void setStringPreference(Context context, String key, String value) {
		init(context);
		m_shared.edit().putString(key, value).commit();
	}
	
	public static boolean setStringPreferenceWithCheck(Context context, String key, String value) {
		boolean retValue = false; 
		String current = AppPreferencesClient.getStringPreference(context, key, getStringDefault(key));
		// value must not be null, because equals is called on it; a missing key is compared as the
		// empty-string default.
		if (!value.equals(current)) {
			m_shared.edit().putString(key, value).commit();
			retValue = true;
		}
		return retValue;
	}
}
