/*
 * Read-only record of one ignored entry: its provider row id, its URL or host text, and whether it
 * covers a whole domain.
 */
package com.obdator.secureweb.client;

public class IgnoredUrl {
	
	private Integer m_index = -1;
	private String m_url = null;
	private Boolean m_domain = null;
	
	protected IgnoredUrl(Integer index, String url, Boolean domain) {
		m_index = index;
		m_domain = domain;
		m_url= url;
	}
	
	public Boolean getDomain() {
		return m_domain;
	}
	
	public Integer getIndex() {
		return m_index;
	}
	
	public String getUrl() {
		return m_url;
	}
	
}
