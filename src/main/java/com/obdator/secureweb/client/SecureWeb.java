/*
 * Static entry point that hands out shared list and preference objects. Every public method first
 * calls SecureWebLicenseManager.checkLicenseValid. The list getters return null until register has
 * created an authentication client that reports itself authenticated; after that they create each
 * list once and return the same object. getPreferences skips the authentication check.
 */
package com.obdator.secureweb.client;

import android.content.Context;

public class SecureWeb {

	/**
	 * Created by register and cleared by unRegister; while it is null, isAuthenticated returns
	 * false.
	 */
	private static AuthenticationClient m_authClient = null;

	/**
	 * Each cached object keeps the Context from the call that created it, and later Context
	 * arguments are ignored while it exists.
	 */
	private static CategoryList m_categoryList = null;
	private static IgnoredUrlList m_ignoredUrlList = null;
	private static BlockedUrlList m_blockedUrlList = null;
	private static VisitedUrlList m_visitedUrlList = null;
	private static Preferences m_preferences = null;
	
	public static BlockedUrlList getBlockedUrlList(Context context) {
		BlockedUrlList list = null;
		
		SecureWebLicenseManager.checkLicenseValid(context);
		
		if (isAuthenticated()) {
			if (m_blockedUrlList == null) {
				m_blockedUrlList = new BlockedUrlList(context);
			}
			list = m_blockedUrlList;
		}
		
		return list;
	}
	
	public static CategoryList getCategoryList(Context context) {
		CategoryList list = null;

		SecureWebLicenseManager.checkLicenseValid(context);
		
		if (isAuthenticated()) {
			if (m_categoryList == null) {
				m_categoryList = new CategoryList(context);
			}
			list = m_categoryList;
		}
		
		return list;
	}
	
	public static IgnoredUrlList getIgnoredUrlList(Context context) {
		IgnoredUrlList list = null;

		SecureWebLicenseManager.checkLicenseValid(context);
		
		if (isAuthenticated()) {
			if (m_ignoredUrlList == null) {
				m_ignoredUrlList = new IgnoredUrlList(context);
			}
			list = m_ignoredUrlList;
		}
		
		return list;
	}
	
	public static Preferences getPreferences(Context context) {
		
		SecureWebLicenseManager.checkLicenseValid(context);
		
		if(m_preferences == null) {
			m_preferences = new Preferences(context);			
		}
		
		return m_preferences;
	}
	
	public static VisitedUrlList getVisitedUrlList(Context context, boolean refresh) {
		VisitedUrlList list = null;
		
		SecureWebLicenseManager.checkLicenseValid(context);
		
		// refresh drops the cache even when this call then returns null, so the next authenticated
		// call reloads visited URLs from the provider.
		if (refresh) {
			m_visitedUrlList = null;
		}
		
		if (isAuthenticated()) {
			if (m_visitedUrlList == null) {
				m_visitedUrlList = new VisitedUrlList(context);
			}
			list = m_visitedUrlList;
		}
		
		return list;
	}
	
	private static boolean isAuthenticated() {
		boolean status = false;

		if (m_authClient != null) {
			status = m_authClient.isAuthenticated();
		}

		return status;
	}
	
	public static void register(Context context, CallbacksSecureWeb callbacks) {
		SecureWebLicenseManager.checkLicenseValid(context);
		// A second register call while a client exists does nothing, so its callbacks are not
		// installed.
		if (m_authClient == null) {
			m_authClient = new AuthenticationClient(context);
			m_authClient.setCallbacks(callbacks);
			m_authClient.doBindService();
		}
	}

	public static void unRegister(Context context) {
		SecureWebLicenseManager.checkLicenseValid(context);
		if (m_authClient != null) {
			m_authClient.doUnbindService();
		}
		// Cached lists and preferences survive unRegister; only the client is dropped. List
		// getters return null until a new client is registered and reports itself authenticated.
		m_authClient = null;
	}

}
