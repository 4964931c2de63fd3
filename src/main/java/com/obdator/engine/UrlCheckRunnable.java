/*
 * Runs one URL check on a worker thread and acts on the verdict: run() asks UrlChecker for a
 * status, and actOnURLResult turns that status into a classification and a block decision,
 * consulting SecureWebBrowsing listeners. A block redirects the stock browser to the configured
 * page through redirectBrowser and purges matching browser-history entries. History purging has
 * two steps: deleteFromHistory collects matching URLs into a static list and posts the static
 * deleteHistory runnable to a handler, which deletes them and empties the list. That list and its
 * context are shared by every instance.
 */
package com.obdator.engine;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.provider.Browser;

import java.util.ArrayList;

class UrlCheckRunnable implements Runnable {

	private String m_url;
	/**
	 * The URL as received; the checker, the will-block and block listeners and the block-page
	 * comparison use it, while m_url holds the normalized form.
	 */
	private String m_originalUrl;
	private Context m_context;
	private Handler m_handler;
	/**
	 * True for checks from the secure-web path; their blocks skip the browser redirect and history
	 * purge and only notify listeners.
	 */
	private boolean m_fromSecureWeb = false;
	
	public UrlCheckRunnable(String inUrl, Context context, Handler handler, boolean fromSecureWeb) {
		m_originalUrl = inUrl;
		m_url = m_originalUrl;
		m_context = context;
		m_handler = handler;
		m_fromSecureWeb = fromSecureWeb;
	}

	@Override
	public void run() {
		// The normalized m_url feeds only the classification listener and history deletion; the
		// checker gets m_originalUrl and strips scheme, query and trailing slash itself. The 30000
		// ms bounds both connecting and reading.
		m_url = SecureWebBrowsing.normalizeUrl(m_url);
		UrlChecker urlChecker = new UrlChecker();
		UrlChecker.UrlCheckerResult result = urlChecker.checkUrl(m_context, m_originalUrl, 30000);

		actOnURLResult(result);
	}

	/**
	 * Filled by deleteFromHistory and drained by deleteHistory; the context below is overwritten
	 * on each deleteFromHistory call, so the posted runnable uses the latest one.
	 */
	static ArrayList<String> m_historyUrlsToDelete = new ArrayList<String>();
	static Context m_historyDeleteContext = null;
	
	private static Runnable deleteHistory = new Runnable() {
		public void run() {
			for (int i = 0; i < m_historyUrlsToDelete.size(); i++) {
				boolean deleted = false;
				// A SQLiteException is retried after a 10 ms pause, up to five attempts per URL; a
				// null resolver or URL runs the five attempts without pausing and ends logged as
				// not deleted.
				for (int attempt = 0; attempt < 5; attempt++) {
					try {
						ContentResolver cr = m_historyDeleteContext.getContentResolver();
						String urlToDelete = m_historyUrlsToDelete.get(i);
						if ((cr != null) && (urlToDelete != null)) {
							Browser.deleteFromHistory(cr, urlToDelete);
							deleted = true;
							break;
						}
					} catch (SQLiteException e) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e1) {
							// Do nothing
						}
					}
				}
				if (!deleted) {
					Logging.d("Could not delete URL from history due to SQLite exceptions");
				}
			}
			// Emptying the list keeps a second posting, which a block causes by calling
			// deleteFromHistory twice, from deleting the same URLs again.
			m_historyUrlsToDelete.clear();
		}
	};
	
	/**
	 * Nothing is queued or posted for a null searchForUrl, an unreadable history or no match.
	 */
	protected static void deleteFromHistory(Context context, Handler handler, String searchForUrl) {
		m_historyDeleteContext = context;
		Handler h = handler;
		if (h == null) {
			h = ActiveProtectionService.getHandler();
		}
		if (searchForUrl != null) {
			Cursor cursor = null;
			try {
				cursor = Browser.getAllVisitedUrls(m_historyDeleteContext.getContentResolver());
			} catch (SQLiteException e) {
				Logging.e("Unable to read browser history to delete blocked site from history", e);
			}
	
			if (cursor != null) {
				boolean cur_valid = cursor.moveToFirst();
				while (cur_valid) {
					String currentUrl = cursor.getString(0); // 0 -> URL
					if (currentUrl != null) {
						if (currentUrl.toLowerCase().contains(searchForUrl.toLowerCase())) {
							m_historyUrlsToDelete.add(currentUrl);
						}
					}
					cursor.moveToNext();
					cur_valid = cursor.isAfterLast() ? false : true;
				}
				cursor.close();
			}
			if (m_historyUrlsToDelete.size() > 0) {
				h.post(deleteHistory);
			}
		}
	}
	
	/**
	 * A status missing from the switch keeps block false and the Unknown class.
	 */
	private void actOnURLResult(UrlChecker.UrlCheckerResult result) {
		Logging.i("URLCheck result: " + result.ptcResult);
		boolean block = false;
		UrlClassificationEnum urlClass = UrlClassificationEnum.Unknown;
		
		switch (result.ptcResult) {
			case UrlChecker.URL_STATUS_ERROR:
			case UrlChecker.URL_STATUS_NOT_A_URL:
			case UrlChecker.URL_STATUS_UNKNOWN:
				block = false;
				urlClass = UrlClassificationEnum.Unknown;
				break;
			case UrlChecker.URL_STATUS_CLEAN:
				block = false;
				urlClass = UrlClassificationEnum.Clean;
				break;
			case UrlChecker.URL_STATUS_KNOWN_BAD_DOMAIN:
				block = true;
				urlClass = UrlClassificationEnum.KnownBadDomain;
				break;
			case UrlChecker.URL_STATUS_KNOWN_BAD_PAGE:
				block = true;
				urlClass = UrlClassificationEnum.KnownBadPage;
				break;
			case UrlChecker.URL_STATUS_SUSPICIOUS:
				block = true;
				urlClass = UrlClassificationEnum.Suspicious;
				break;
			case UrlChecker.URL_STATUS_IN_BLOCK_LIST:
				block = true;
				urlClass = UrlClassificationEnum.InBlockList;
				break;
			case UrlChecker.URL_STATUS_IN_IGNORE_LIST:
				block = false;
				urlClass = UrlClassificationEnum.InIgnoreList;
				break;
			case UrlChecker.URL_STATUS_PHISHING:
				block = true;
				urlClass = UrlClassificationEnum.Phishing;
				break;
		}
		
		if (!block) {
			// Get result of URL categorization
			if (result.ptcResult != UrlChecker.URL_STATUS_NOT_A_URL) {
				UrlCategory categories[] = new UrlCategory[result.categories.size()];
				// Unblocked results other than NOT_A_URL go to the classification listeners with
				// categories and reputation; a false return turns them into a block.
				if (!SecureWebBrowsing.tellListenersAboutUrlClassification(m_url, urlClass, result.categories.toArray(categories), result.reputationIndex)) {
					block = true;
				}
			}
		}

		if (block) {
			SecureWebBrowsing.setWasLastBlockFromSecureWeb(m_fromSecureWeb);
			// A false return here cancels the redirect, the history purge and the block
			// notification, though the secure-web flag above is already set.
			if (SecureWebBrowsing.tellListenersAboutUrlWillBlock(m_originalUrl, urlClass)) {
				if (!m_fromSecureWeb) {
					redirectBrowser(m_context, SecureWebBrowsing.getRedirectPageUrl(m_context), true);
					deleteFromHistory(m_context, m_handler, m_url);
					deleteFromHistory(m_context, m_handler, m_originalUrl);
				}
				SecureWebBrowsing.tellListenersAboutUrlBlock(m_originalUrl, urlClass);
			}
		} else {
			// An allowed URL containing the configured block or redirect page address is that page
			// itself, so it is removed from history too.
			if (m_originalUrl.contains(AppPreferencesEngine.getStringPreference(m_context, "PREF_SECURE_BROWSING_BLOCK_URL")) || 
					m_originalUrl.contains(AppPreferencesEngine.getStringPreference(m_context, "PREF_SECURE_BROWSING_REDIR_URL"))) {
				// Remove our redirected url from history
				deleteFromHistory(m_context, m_handler, m_url);
				deleteFromHistory(m_context, m_handler, m_originalUrl);
			}
		}
	}
	
	/**
	 * Returns the first stock browser package found, or an empty string when neither is installed.
	 */
	private static String getBrowserString(Context context) {
		if (Scanner.packageInstalled(context, "com.android.browser")) {
			return "com.android.browser";
		} else if (Scanner.packageInstalled(context, "com.google.android.browser")) {
			return "com.google.android.browser";
		}
		return "";
	}

	public static void redirectBrowser(Context context, String redirUrl, boolean forBlocked) {
		Boolean kindleFire = LogCatScannerRunnable.isKindleFire();
		
		if (!redirUrl.equals("about:blank") && !redirUrl.startsWith("http") && !redirUrl.startsWith("file")) {
			redirUrl = "http://" + redirUrl;
		}
		
		if (!redirUrl.equals("")) {
			if (!redirUrl.equals("about:blank")) {
				redirUrl += "?a=" + System.currentTimeMillis();
			} else {
				redirUrl = "http://www.mobile-vendor.example/protect/blank.htm?a=" + System.currentTimeMillis();
			}
			String browser = getBrowserString(context);
			if (!browser.equals("") || kindleFire) {
				try {
					// On Kindle Fire a plain VIEW intent goes to whichever app handles it, and a
					// file URL is replaced by a script that steps the browser back one page.
					if (kindleFire) {
						if (redirUrl.contains("file:")) {
							redirUrl = "javascript:if(window.history.length >= 1) { window.history.go(-1); }";
						}
						Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(redirUrl));
						viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(viewIntent);	
					} else {
						// Elsewhere the intent targets BrowserActivity in the detected package,
						// loading its class through a package context; the application_id extra
						// names that same package.
						Context myContext = null;
						myContext = context.createPackageContext(browser, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
		
						ClassLoader myClassLoader = myContext.getClassLoader();
						Class<?> myClass = myClassLoader.loadClass("com.android.browser.BrowserActivity");
						Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(redirUrl), myContext, myClass);
						viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						viewIntent.setComponent(new ComponentName(browser, "com.android.browser.BrowserActivity"));
						viewIntent.putExtra("com.android.browser.application_id", browser);
						context.startActivity(viewIntent);
					}
				} catch (PackageManager.NameNotFoundException e) {
					Logging.e("Error redirecting browser: " + e.getMessage(), e);
				} catch (ClassNotFoundException e) {
					Logging.e("Error redirecting browser: " + e.getMessage(), e);
				}
			} else {
				Logging.d("Unable to redirect browser as default Android browser not present");
			}
		}
	}
}
