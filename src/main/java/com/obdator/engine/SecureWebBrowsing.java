package com.obdator.engine;

import android.content.Context;

import java.util.ArrayList;

/**
 * Browsing protection: the form URLs are compared in, the page a blocked browser is sent to, and
 * the listeners that take part in each decision.
 */
public class SecureWebBrowsing {

	/**
	 * Takes part in the decisions on each checked URL.
	 */
	public interface UrlListener {
		/**
		 * Told the lookup result of a URL that is not blocked so far; returning false blocks it.
		 */
		boolean urlClassification(String url, UrlClassificationEnum classification, UrlCategory[] categories, int reputationIndex);

		/**
		 * Told before a URL is blocked; returning false lets the URL through.
		 */
		boolean urlWillBlock(String url, UrlClassificationEnum classification);

		/**
		 * Told after a URL was blocked.
		 */
		void urlBlocked(String url, UrlClassificationEnum classification);
	}

	private static final ArrayList<UrlListener> m_listeners = new ArrayList<UrlListener>();
	private static boolean m_wasLastBlockFromSecureWeb = false;

	private SecureWebBrowsing() {
	}

	public static void addListener(UrlListener listener) {
		synchronized (m_listeners) {
			if (!m_listeners.contains(listener)) {
				m_listeners.add(listener);
			}
		}
	}

	/**
	 * The URL without its scheme and surrounding blanks, with the host in lower case; the path
	 * keeps its case. "HTTP://Www.Example.com/A" gives "www.example.com/A".
	 */
	public static String normalizeUrl(String url) {
		if (url == null) {
			return "";
		}
		String s = url.trim();
		int scheme = s.indexOf("://");
		if (scheme >= 0) {
			s = s.substring(scheme + 3);
		}
		int slash = s.indexOf('/');
		if (slash >= 0) {
			return s.substring(0, slash).toLowerCase() + s.substring(slash);
		}
		return s.toLowerCase();
	}

	/**
	 * The redirect page when one is set, otherwise the block page.
	 */
	public static String getRedirectPageUrl(Context context) {
		String redirect = AppPreferencesEngine.getStringPreference(context, AppPreferencesEngine.PREF_SECURE_BROWSING_REDIR_URL);
		if (redirect != null && redirect.length() > 0) {
			return redirect;
		}
		return AppPreferencesEngine.getStringPreference(context, AppPreferencesEngine.PREF_SECURE_BROWSING_BLOCK_URL);
	}

	public static synchronized boolean getWasLastBlockFromSecureWeb() {
		return m_wasLastBlockFromSecureWeb;
	}

	static synchronized void setWasLastBlockFromSecureWeb(boolean fromSecureWeb) {
		m_wasLastBlockFromSecureWeb = fromSecureWeb;
	}

	private static ArrayList<UrlListener> listeners() {
		synchronized (m_listeners) {
			return new ArrayList<UrlListener>(m_listeners);
		}
	}

	/**
	 * False when any listener wants the URL blocked.
	 */
	static boolean tellListenersAboutUrlClassification(String url, UrlClassificationEnum classification, UrlCategory[] categories, int reputationIndex) {
		boolean allow = true;
		for (UrlListener listener : listeners()) {
			try {
				if (!listener.urlClassification(url, classification, categories, reputationIndex)) {
					allow = false;
				}
			} catch (Exception e) {
				Logging.e("Bad secure browsing listener encountered", e);
			}
		}
		return allow;
	}

	/**
	 * False when any listener lets the URL through.
	 */
	static boolean tellListenersAboutUrlWillBlock(String url, UrlClassificationEnum classification) {
		boolean block = true;
		for (UrlListener listener : listeners()) {
			try {
				if (!listener.urlWillBlock(url, classification)) {
					block = false;
				}
			} catch (Exception e) {
				Logging.e("Bad secure browsing listener encountered", e);
			}
		}
		return block;
	}

	static void tellListenersAboutUrlBlock(String url, UrlClassificationEnum classification) {
		for (UrlListener listener : listeners()) {
			try {
				listener.urlBlocked(url, classification);
			} catch (Exception e) {
				Logging.e("Bad secure browsing listener encountered", e);
			}
		}
	}
}
