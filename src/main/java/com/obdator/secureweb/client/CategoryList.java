/*
 * Keeps an in-memory copy of the category rows from the SecureWebContract URI. update writes one
 * row through the ContentResolver and then reloads the whole list. All methods synchronize on the
 * instance.
 */
package com.obdator.secureweb.client;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public class CategoryList {
	private Context m_context;
	private ArrayList<Category> m_categoryList;

	public CategoryList(Context context) {
		m_context = context;
		m_categoryList = new ArrayList<Category>();
		refresh();
	}

	private synchronized void refresh() {
		Integer id;

		String description;
		Boolean blocked;
		int confidence;

		m_categoryList.clear();
		ContentResolver resolver = m_context.getContentResolver();
		Cursor c = resolver.query(SecureWebContract.getCATEGORIES_URI(),
				null, null, null, null);

		if (c != null) {
			if (c.moveToFirst()) {
				do {
					// Columns are read by position: 0 is the id, 1 the description, 2 the blocked
					// flag (any value above zero means true), and 3 the confidence.
					id = c.getInt(0);
					description = c.getString(1);
					blocked = c.getInt(2) > 0;
					confidence = c.getInt(3);

					Category category = new Category(
							id, description, blocked, confidence);

					m_categoryList.add(category);
				} while (c.moveToNext());
			}
			c.close();
		}
	}

	/**
	 * site is a list position, not a row id; an out-of-range value throws from ArrayList.
	 */
	public synchronized Category get(int site) {
		return m_categoryList != null ? m_categoryList.get(site) : null;
	}

	public synchronized int size() {
		return m_categoryList != null ? m_categoryList.size() : -1;
	}

	public synchronized void update(Integer id, Boolean blocked, Integer confidence) {
		ContentValues values = new ContentValues();

		// The row is addressed by appending id to the categories URI, and _ID is also included
		// among the values written.
		values.put("_ID", id);
		values.put("BLOCKED", blocked);
		values.put("CONFIDENCE", confidence);

		ContentResolver resolver = m_context.getContentResolver();
		Uri uri = Uri.withAppendedPath(
				SecureWebContract.getCATEGORIES_URI(), id.toString());

		resolver.update(uri, values, null, null);
		refresh();
	}
}
