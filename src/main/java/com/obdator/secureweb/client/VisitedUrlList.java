/*
 * Loads every visited-URL row from the provider once, in the constructor, and then serves them by
 * position. Nothing here reloads later, so a fresh view needs a new instance, which
 * SecureWeb.getVisitedUrlList creates when asked to refresh.
 */
package com.obdator.secureweb.client;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class VisitedUrlList {

	private Context m_context = null;
	private ArrayList<VisitedUrl> m_list = null;

	public VisitedUrlList(Context context) {
		m_context = context;
		m_list = new ArrayList<VisitedUrl>();

		refresh();
	}

	private synchronized void refresh() {
		m_list.clear();
		Cursor cursor = m_context.getContentResolver().query(SecureWebContract.getVISITED_URLS_URI(), null, null, null, null);

		if (cursor != null) {

			if (cursor.moveToFirst()) {

				do {
					// The date column is read as a long and passed to VisitedUrl as a millisecond
					// timestamp.
					VisitedUrl entry = new VisitedUrl(cursor.getString(SecureWebContract.VISITED_URLS_VISITED_URL_COL), cursor.getLong(SecureWebContract.VISITED_URLS_DATE_COL));
					m_list.add(entry);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
	}

	public synchronized VisitedUrl get(int index) {
		VisitedUrl entry = null;

		if (m_list != null) {
			// Throws IndexOutOfBoundsException for a position outside 0 to size()-1.
			entry = m_list.get(index);
		}

		return entry;
	}

	public synchronized int size() {
		int count = -1;

		if (m_list != null) {
			count = m_list.size();
		}

		return count;
	}
	
}
