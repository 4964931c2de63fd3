/*
 * Holds one visited URL and its visit time, turning the millisecond timestamp into a Date when
 * constructed.
 */
package com.obdator.secureweb.client;

import java.util.Date;

public class VisitedUrl {


	private Date m_date;
	private String m_url;

	public VisitedUrl(String url, long timestamp) {
		m_url = url;
		m_date = new Date(timestamp);
	}

	public Date getDate() {
		return m_date;
	}
	
	public String getUrl() {
		return m_url;
	}
	
}
