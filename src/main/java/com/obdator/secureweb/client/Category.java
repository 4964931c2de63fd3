/*
 * Read-only value for one category row, built by CategoryList: the provider row id, the
 * description, the blocked flag and the confidence value.
 */
package com.obdator.secureweb.client;

public class Category {
	private Integer m_index = -1;
	private String m_description = null;
	private Boolean m_blocked = false;
	private Integer m_confidence = 0;

	protected Category(Integer index, String description, Boolean blocked,
			Integer confidence) {

		m_index = index;
		m_description = description;
		m_blocked = blocked;
		m_confidence = confidence;
	}

	public Boolean getBlocked() {
		return m_blocked;
	}

	public int getConfidence() {
		return m_confidence;
	}

	public String getDescription() {
		return m_description;
	}

	public int getIndex() {
		return m_index;
	}
}
