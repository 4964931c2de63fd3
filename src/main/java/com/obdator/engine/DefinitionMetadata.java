/*
 * Holds a definition's name, category and numeric id, built directly or from persisted JSON.
 * toJSON writes only name and category, so an object reloaded from JSON has id 0.
 */
package com.obdator.engine;

import org.json.JSONException;
import org.json.JSONObject;

public class DefinitionMetadata {

	private String m_name;
	private DefinitionCategoryEnum m_category;
	private long m_id;

	protected DefinitionMetadata(String name, DefinitionCategoryEnum category, long id) {
		m_name = name;
		m_category = category;
		m_id = id;
	}

	/**
	 * A missing or mistyped key is logged and swallowed. If "name" fails, the category is never
	 * read and stays null.
	 */
	protected DefinitionMetadata(JSONObject json) throws JSONException {
		try {
			m_name = json.getString("name");
			m_category = DefinitionCategoryEnum.fromValue(json.getInt("category"));
		} catch (JSONException e) {
			// Log and keep whatever fields were loaded.
			Logging.e("Exception loading persisted DefinitionMetadata, skipping: " + json.toString(), e);
		}
	}
	
	public DefinitionCategoryEnum getCategory() {
		// A null category, for example after a failed JSON load, becomes Unclassified here, so
		// toJSON writes code 8 rather than failing.
		if ( m_category == null ) {
			m_category = DefinitionCategoryEnum.Unclassified;
		}
		return m_category;
	}

	protected long getId() {
		return m_id;
	}

	public String getName() {
		return m_name;
	}

	/** Returns this DefinitionMetadata object in JSON format.
	 * 
	 * @return DefinitionMetadata object in JSON format
	 */
	protected JSONObject toJSON() {
		JSONObject jsonMetadata = new JSONObject();
		try {
			jsonMetadata.put("name", m_name);
			jsonMetadata.put("category", getCategory().getCategory());
		} catch (JSONException e) {
			Logging.e("Exception saving off DefinitionMetadata", e);
			jsonMetadata = null;
		}
		return jsonMetadata;
	}
}
