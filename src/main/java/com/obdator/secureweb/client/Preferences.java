/*
 * Reads and writes two settings stored as rows of the provider's preferences table. The value
 * column of the first row holds the block-page URL, and the second row holds the history-logging
 * flag as text. Every method swallows exceptions, so the getters fall back to null or false and
 * the setters report false.
 */
package com.obdator.secureweb.client;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class Preferences {

	private Context m_context = null;
	
	protected Preferences(Context context) {
		m_context = context;
	}
	
	public String getBlockUrl() {
		String url = null;
		
		try {
			Cursor c = m_context.getContentResolver().query(SecureWebContract.getPREFERENCES_URI(), null, null, null, null);
			if (c != null) {
				if (c.getCount() > 0) {
					// Reads the value from cursor position 0, whatever that row's id is.
					c.moveToPosition(0);
					url = c.getString(SecureWebContract.PREFERENCES_VALUE_COL);
				}
				c.close();
			}
		} catch (Exception e) {}
		
		return url;
	}

	public boolean getHistoryLoggingEnabled() {
		Boolean isEnabled = false;
		
		try {
			Cursor c = m_context.getContentResolver().query(SecureWebContract.getPREFERENCES_URI(), null, null, null, null);
			if (c != null) {
				
				if (c.getCount() > 0) {
					// If there is only one row, this move fails and getString throws; the catch
					// turns that into false.
					c.moveToPosition(1);
					String value = c.getString(SecureWebContract.PREFERENCES_VALUE_COL);
					
					if (value != null) {
						// parseBoolean is true only for "true" in any letter case; any other text
						// reads as false.
						isEnabled = Boolean.parseBoolean(value);
					}
				}

				c.close();
			}
		} catch (Exception e) {}
		
		return isEnabled;
	}
	
	public boolean setBlockUrl(String url) {
		boolean result = false;

		try {
			ContentValues values = new ContentValues();
			// Row id 0 is written into the values and also used as the URI path, so this update
			// targets that row.
			values.put(SecureWebContract._ID, SecureWebContract.PREFERENCES_ID_COL);

			if (url.startsWith("/")) {
				url = "file://" + url;
			}

			values.put(SecureWebContract.PREFERENCE_VALUE, url);
	
			Uri uri = Uri.withAppendedPath(SecureWebContract.getPREFERENCES_URI(), Integer.toString(SecureWebContract.PREFERENCES_ID_COL));
			m_context.getContentResolver().update(uri , values, null, null);
			
			// Set once update returns, even if no row matched.
			result = true;
		} catch (Exception e) {}

		return result;
	}
	
	public boolean setHistoryLoggingEnabled(Boolean enabled) {
		boolean result = false;
		
		try {
			ContentValues values = new ContentValues();
			// Row id 1 holds this setting. It is stored as "true" or "false", which
			// getHistoryLoggingEnabled parses back; a null argument throws and gives false.
			values.put(SecureWebContract._ID, SecureWebContract.PREFERENCES_PREFERENCE_COL);
			values.put(SecureWebContract.PREFERENCE_VALUE, enabled.toString());
			
			Uri uri = Uri.withAppendedPath(SecureWebContract.getPREFERENCES_URI(), Integer.toString(SecureWebContract.PREFERENCES_PREFERENCE_COL));
			m_context.getContentResolver().update(uri, values, null, null);
			result = true;
		} catch (Exception e) {}
		
		return result;
	}
	
}
