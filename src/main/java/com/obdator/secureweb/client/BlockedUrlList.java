/*
 * Keeps an in-memory copy of the blocked-URL rows from the SecureWebContract URI and answers match
 * queries against that copy. Every change goes through the ContentResolver and is followed by
 * refresh, which reloads the whole list. The list therefore reflects the provider as of the last
 * constructor, insert or delete call. All methods synchronize on the instance.
 */
package com.obdator.secureweb.client;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public class BlockedUrlList {
	private ArrayList<BlockedUrl> m_list;
	private Context m_context;

	public BlockedUrlList(Context context) {
		m_context = context;
		m_list = new ArrayList<BlockedUrl>();
		refresh();
	}

	/**
	 * Returns the position of url in the cached list, compared ignoring case, or -1; insert uses
	 * it to reject duplicates.
	 */
	private synchronized int find(String url) {
		int size = 0;

		for (BlockedUrl blockedUrl : m_list) {
			if (url
					.equalsIgnoreCase(blockedUrl.getUrl())) {
				return size;
			}
			size++;
		}
		return -1;
	}

	private synchronized void refresh() {
		int index;
		String url;
		Boolean domain;

		m_list.clear();
		ContentResolver resolver = m_context.getContentResolver();
		Cursor c = resolver.query(
				SecureWebContract.getBLOCKED_URLS_URI(), null, null, null, null);

		if (c != null) {
			if (c.moveToFirst()) {
				do {
					// Columns are read by position: 0 is the row id, 1 the URL, and 2 the domain
					// flag, where any value above zero means true.
					index = c.getInt(0);
					url = c.getString(1);
					domain = c.getInt(2) > 0;
					BlockedUrl blocked = new BlockedUrl(index, url, domain);
					m_list.add(blocked);
				} while (c.moveToNext());
			}
			c.close();
		}
	}

	/**
	 * Returns false when url is a domain entry's URL or ends with it after a '.' (case-sensitive),
	 * or a plain entry equals url ignoring case, with or without one trailing '/'.
	 */
	protected synchronized boolean canIgnoreDomain(String url) {
		Boolean ignore = true;
		BlockedUrl blocked;

		for (int i = 0; i < m_list.size(); i++) {
			blocked = m_list.get(i);
			
			if (blocked.getDomain()) {
				String domain = blocked.getUrl();
				if (url.endsWith(domain) && (url.length() == domain.length() || domain.startsWith(".")
						|| url.charAt(url.length() - domain.length() - 1) == '.')) {
					ignore = false;
					break;
				}
			} else if ((blocked.getUrl().compareToIgnoreCase(url) == 0) ||
					  (url.compareToIgnoreCase(blocked.getUrl() + "/") == 0)) {
				ignore = false;
				break;
			}
		}
		return ignore;
	}
	
	protected synchronized boolean canIgnoreUrl(String url) {
		boolean ignore = true;
		BlockedUrl blocked;
		
		for (int i = 0; i < m_list.size(); i++) {
			blocked = m_list.get(i);
			
			if ((blocked.getUrl().compareToIgnoreCase(url) == 0) ||
					(url.compareToIgnoreCase(blocked.getUrl() + "/") == 0)) {
				ignore = false;
				break;
			}
		}
		
		return ignore;
	}

	public synchronized void delete(Integer index) {
		ContentResolver resolver = m_context.getContentResolver();
		Uri uri = Uri.withAppendedPath(
				SecureWebContract.getBLOCKED_URLS_URI(),
				index.toString());

		resolver.delete(uri, null, null);
		refresh();
	}

	public synchronized BlockedUrl get(int site) {
		return m_list != null ? m_list.get(site) : null;
	}

	public synchronized boolean insert(String url, Boolean domain) {
		boolean success = true;

		// A duplicate, compared ignoring case, returns false without writing. Otherwise the row is
		// inserted, the list is reloaded, and SecureWeb.register is called with a null second
		// argument.
		if (find(url) == -1) {
			ContentValues initialValues = new ContentValues();

			initialValues.put("BLOCKED_URL", url);

			if (domain) {
				initialValues.put("DOMAIN", 1);
			} else {
				initialValues.put("DOMAIN", 0);
			}

			ContentResolver resolver = m_context.getContentResolver();
			resolver.insert(SecureWebContract.getBLOCKED_URLS_URI(),
					initialValues);
			refresh();
			SecureWeb.register(m_context, null);
		} else {
			success = false;
		}
		return success;
	}

	public synchronized int size() {
		return m_list != null ? m_list.size() : -1;
	}
}
