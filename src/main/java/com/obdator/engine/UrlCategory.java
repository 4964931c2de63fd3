package com.obdator.engine;

/**
 * One category the URL lookup gave for a page, with the lookup's confidence in it.
 */
public class UrlCategory {

	private final UrlCategoryEnum m_category;
	private final int m_confidence;

	public UrlCategory(UrlCategoryEnum category, int confidence) {
		m_category = category;
		m_confidence = confidence;
	}

	public UrlCategoryEnum getCategory() {
		return m_category;
	}

	public int getConfidence() {
		return m_confidence;
	}

	@Override
	public String toString() {
		return m_category + "(" + m_confidence + ")";
	}
}
