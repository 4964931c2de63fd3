package com.obdator.engine;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Web addresses that are always blocked, kept in a private file. An entry without a page
 * ("example.com") blocks its whole domain and its sub-domains; an entry with a page blocks that
 * page.
 */
public class UrlBlockList {

	private static final String FILE_NAME = "UrlBlockList";

	private static ArrayList<String> m_list = null;
	private static Context m_context;

	private UrlBlockList() {
	}

	private static void checkLoaded(Context context) {
		m_context = context;
		if (m_list == null) {
			m_list = new ArrayList<String>();
			load();
		}
	}

	/**
	 * Returns false when the address was already on the list.
	 */
	public static synchronized boolean add(Context context, String url) {
		checkLoaded(context);
		String entry = strip(url);
		if (entry.length() == 0 || m_list.contains(entry)) {
			return false;
		}
		m_list.add(entry);
		save();
		return true;
	}

	/**
	 * Index of the entry that blocks the address, or -1.
	 */
	public static synchronized int indexOf(Context context, String url) {
		checkLoaded(context);
		String page = strip(url);
		int slash = page.indexOf('/');
		String domain = slash >= 0 ? page.substring(0, slash) : page;
		for (int i = 0; i < m_list.size(); i++) {
			String entry = m_list.get(i);
			if (entry.contains("/")) {
				if (entry.equalsIgnoreCase(page)) {
					return i;
				}
			} else if (domain.equalsIgnoreCase(entry) || domain.toLowerCase().endsWith("." + entry.toLowerCase())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The address without scheme, query and trailing slash.
	 */
	private static String strip(String url) {
		String s = SecureWebBrowsing.normalizeUrl(url);
		int query = s.indexOf('?');
		if (query >= 0) {
			s = s.substring(0, query);
		}
		while (s.endsWith("/")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	private static void load() {
		try {
			FileInputStream fin = m_context.openFileInput(FILE_NAME);
			byte[] buffer = new byte[fin.available()];
			fin.read(buffer);
			fin.close();
			JSONArray array = new JSONArray(new String(buffer));
			for (int i = 0; i < array.length(); i++) {
				m_list.add(array.getString(i));
			}
		} catch (FileNotFoundException e) {
			/* nothing blocked yet */
		} catch (IOException e) {
			Logging.e("IOException loading UrlBlockList", e);
		} catch (JSONException e) {
			Logging.e("Corrupt UrlBlockList", e);
		}
	}

	private static void save() {
		try {
			FileOutputStream fout = m_context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			fout.write(new JSONArray(m_list).toString().getBytes());
			fout.close();
		} catch (IOException e) {
			Logging.e("IOException writing UrlBlockList", e);
		}
	}
}
