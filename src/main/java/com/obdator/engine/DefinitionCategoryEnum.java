/*
 * Maps numeric category codes to categories. Each carries a flag for potentially unwanted apps,
 * and only PUA and PUAAdSDK set it.
 */
package com.obdator.engine;

public enum DefinitionCategoryEnum {
	Trojan(1, false),
	Adware(2, false),
	SystemMonitor(3, false),
	PUA(4, true),
	Worm(5, false),
	Rootkit(6, false),
	Spyware(7, false),
	Unclassified(8, false),
	PUAAdSDK(9, true);

	private int m_category;
	private boolean m_isPUA;

	private DefinitionCategoryEnum(int category, boolean isPUA) {
		m_category = category;
		m_isPUA = isPUA;
	}

	/**
	 * Searches values() in order. A code with no match, such as 42, falls back to Unclassified,
	 * while 9 yields PUAAdSDK.
	 */
	public static DefinitionCategoryEnum fromValue(int category) { 
		DefinitionCategoryEnum catEnum = DefinitionCategoryEnum.Unclassified;
		for (DefinitionCategoryEnum value : values()) { 
			if (value.getCategory() == category) {
				catEnum = value;
				break;
			}
		}
		return catEnum;
	}

	protected int getCategory() {
		return m_category;
	}

	public boolean isPUA() {
		return m_isPUA;
	}
}
