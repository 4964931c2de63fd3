/*
 * Keeps an in-memory copy of the provider's ignored-URL rows and answers whether a URL or host may
 * be blocked. The constructor, insert and delete each end with refresh, which clears the list and
 * reloads every row. The checks and lookups read only this copy. Every instance method is
 * synchronized on this object.
 */
package com.obdator.secureweb.client;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;

public class IgnoredUrlList {

	private Context m_context;
	private ArrayList<IgnoredUrl> m_list;

	public IgnoredUrlList(Context context) {
		m_context = context;
		m_list = new ArrayList<IgnoredUrl>();

		refresh();
	}

	/**
	 * Returns the list position of the first entry whose URL equals url, ignoring case, or -1. For
	 * example, entries [a.com, B.com] and "b.com" give 1.
	 */
	private synchronized int find(String url) {

		int count = 0;
		boolean match = false;

		Iterator<IgnoredUrl> iterator = m_list.iterator();
		while (iterator.hasNext() && !match) {

			IgnoredUrl entry = iterator.next();
			match = url.equalsIgnoreCase(entry.getUrl());
			if (!match) {
				count++;
			}

		}

		if (!match) {
			count = -1;
		}

		return count;
	}

	private synchronized void refresh() {
		// Clearing first means a null cursor leaves the list empty rather than holding old rows.
		m_list.clear();
		Cursor cursor = m_context.getContentResolver().query(
				SecureWebContract.getIGNORED_URLS_URI(), null, null, null, null);

		if (cursor != null) {

			if (cursor.moveToFirst()) {

				do {
					// Any positive stored value counts as a domain entry; insert writes only 1 or
					// 0.
					Boolean domain = (cursor.getInt(SecureWebContract.IGNORED_URLS_DOMAIN_COL) > 0);
					IgnoredUrl entry = new IgnoredUrl(cursor.getInt(SecureWebContract.IGNORED_URLS_ID_COL), cursor.getString(SecureWebContract.IGNORED_URLS_IGNORED_URL_COL), domain);
					m_list.add(entry);

				} while (cursor.moveToNext());
			}

			cursor.close();
		}
	}

	protected synchronized boolean canBlockDomain(String domain) {
		boolean match = false;
		for (int i = 0; i < m_list.size(); i++) {
			IgnoredUrl entry = m_list.get(i);
			if (entry.getDomain()) {
				if (isInDomain(domain, entry.getUrl())) {
					match = true;
					break;
				}
			}
		}

		return (match == false);
	}

	protected synchronized boolean canBlockUrl(String url) {

		boolean match = false;
		for (int i = 0; i < m_list.size(); i++) {
			IgnoredUrl entry = m_list.get(i);

			if (entry.getDomain()) {

				// The host part is the text before the first '/', so "ads.com/x/y" gives
				// "ads.com"; with no slash, the whole url is used.
				int firstSlashIndex = url.indexOf("/");

				String domainPart = url;
				if (firstSlashIndex != -1) {
					domainPart = domainPart.substring(0, firstSlashIndex);
				}

				if (isInDomain(domainPart, entry.getUrl())) {
					match = true;
					break;
				}
			} else {
				// A plain entry matches exactly, ignoring case, or with one trailing slash added.
				// Entry "a.com/x" matches "A.com/x" and "a.com/x/" but not "a.com/x/y".
				if (entry.getUrl().compareToIgnoreCase(url) == 0
						|| url.compareToIgnoreCase(entry.getUrl() + "/") == 0) {
					match = true;
					break;
				}
			}
		}

		return (match == false);

	}

	public synchronized void delete(Integer index) {
		// index is appended to the ignored-URLs URI as a path segment, the form that carries a row
		// id such as IgnoredUrl.getIndex, not a list position as taken by get.
		m_context.getContentResolver().delete(
				Uri.withAppendedPath(SecureWebContract.getIGNORED_URLS_URI(),
						index.toString()), null, null);

		refresh();
	}

	public synchronized IgnoredUrl get(int index) {

		IgnoredUrl entry = null;

		if (m_list != null) {
			// Throws IndexOutOfBoundsException for a position outside 0 to size()-1.
			entry = m_list.get(index);
		}

		return entry;
	}

	public synchronized boolean insert(String url, Boolean domain) {
		boolean insert = true;

		// The duplicate check reads the cached copy and ignores case and the domain flag, so
		// "A.com" is refused once "a.com" exists as either kind.
		if (find(url) == -1) {
			ContentValues values = new ContentValues();
			values.put(SecureWebContract.IGNORED_URLS_IGNORED_URL, url);

			if (domain) {
				values.put(SecureWebContract.IGNORED_URLS_DOMAIN, 1);
			} else {
				values.put(SecureWebContract.IGNORED_URLS_DOMAIN, 0);
			}

			m_context.getContentResolver().insert(
					SecureWebContract.getIGNORED_URLS_URI(), values);

			refresh();

			// Passes null callbacks. register creates and binds an authentication client only when
			// none exists.
			SecureWeb.register(m_context, null);
		} else {
			insert = false;
		}

		return insert;
	}

	public synchronized int size() {
		int count = -1;

		if (m_list != null) {
			count = m_list.size();
		}

		return count;
	}

	/**
	 * True when host is ignored, ignoring case, or ends with it at a label boundary (after a '.'),
	 * so "notbad.com" is not in "bad.com".
	 */
	private static boolean isInDomain(String host, String ignored) {
		int offset = host.length() - ignored.length();
		return offset >= 0
				&& host.regionMatches(true, offset, ignored, 0, ignored.length())
				&& (offset == 0 || ignored.startsWith(".") || host.charAt(offset - 1) == '.');
	}
}
