/*
 * Holds the column names and zero-based column positions of the provider's tables, and builds
 * their content URIs from an authority that can be changed. The list and preference classes read
 * the *_COL values as cursor positions from queries with a null projection. Each URI getter builds
 * a new Uri on every call, so updateProviderAuthority affects every URI obtained afterwards.
 */
package com.obdator.secureweb.client;

import android.net.Uri;

class SecureWebContract {


	public static final String AUTHENTICATION_REQUEST = "AUTHENTICATION_REQUEST";

	public static final String AUTHENTICATION_REVOKE = "AUTHENTICATION_REVOKE";
	public static final String BLOCKED_URLS_BLOCKED_URL = "BLOCKED_URL";

	public static final int BLOCKED_URLS_BLOCKED_URL_COL = 1;
	public static final String BLOCKED_URLS_DOMAIN = "DOMAIN";
	public static final int BLOCKED_URLS_DOMAIN_COL = 2;

	public static final int BLOCKED_URLS_ID_COL = 0;
	public static final String CATEGORIES_BLOCKED = "BLOCKED";
	public static final int CATEGORIES_BLOCKED_COL = 2;
	public static final String CATEGORIES_CATEGORY = "CATEGORY";
	public static final int CATEGORIES_CATEGORY_COL = 1;
	
	public static final String CATEGORIES_CONFIDENCE = "CONFIDENCE";
	public static final int CATEGORIES_CONFIDENCE_COL = 3;
	public static final int CATEGORIES_ID_COL = 0;
	protected static final String DEFAULT_PROVIDER_AUTHORITY = "com.obdator.secureweb.provider";
	/**
	 * Same column name as BLOCKED_URLS_DOMAIN; the tables are told apart by their URIs.
	 */
	public static final String IGNORED_URLS_DOMAIN = "DOMAIN";

	public static final int IGNORED_URLS_DOMAIN_COL = 2;
	public static final int IGNORED_URLS_ID_COL = 0;

	public static final String IGNORED_URLS_IGNORED_URL = "IGNORED_URL";
	public static final int IGNORED_URLS_IGNORED_URL_COL = 1;

	/**
	 * Preferences also uses these two values, 0 and 1, as the row ids of the block-URL row and the
	 * history-logging row.
	 */
	public static final int PREFERENCES_ID_COL = 0;
	public static final int PREFERENCES_PREFERENCE_COL = 1;

	public static final String PREFERENCE_PREFERENCE = "PREFERENCE";
	public static final String PREFERENCE_VALUE = "VALUE";
	public static final int PREFERENCES_VALUE_COL = 2;

	public static final int SECUREWEB_SDK_VERSION = 3;
	public static final String VISITED_URLS_DATE = "DATE";

	public static final int VISITED_URLS_DATE_COL = 2;
	public static final int VISITED_URLS_ID_COL = 0;

	public static final String VISITED_URLS_VISITED_URL = "VISITED_URL";
	public static final int VISITED_URLS_VISITED_URL_COL = 1;
	public static final String _ID = "_ID";

	/**
	 * Static and shared by all callers; it starts at DEFAULT_PROVIDER_AUTHORITY.
	 */
	private static String m_providerAuthority = DEFAULT_PROVIDER_AUTHORITY;

	private static Uri buildUri(String path) {
		// Every caller passes "" or a path starting with '/', which keeps the path separate from
		// the authority, for example "/preferences" after the authority.
		return Uri.parse("content://" + m_providerAuthority + path);
	}

	public static final Uri getBLOCKED_URLS_URI() {
		return buildUri("/blocked_urls");
	}

	public static final Uri getCATEGORIES_URI() {
		return buildUri("/categories");
	}

	public static final Uri getCONTENT_URI() {
		// The empty path gives the URI of the authority alone.
		return buildUri("");
	}

	public static final Uri getIGNORED_URLS_URI() {
		return buildUri("/ignored_urls");
	}

	public static final Uri getPREFERENCES_URI() {
		return buildUri("/preferences");
	}

	public static final Uri getVISITED_URLS_URI() {
		return buildUri("/visited_urls");
	}

	protected static final void updateProviderAuthority(String name) {
		// URI getters called later use the new authority; Uri objects already handed out keep the
		// old one.
		m_providerAuthority = name;
	}

}
