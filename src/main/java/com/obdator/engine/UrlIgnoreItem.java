package com.obdator.engine;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlIgnoreItem
{
	/** True if all items in this domain should be ignored */
	private boolean m_ignoreDomain = false;
	/**	Item to ignore */
	private String m_url;
	/** Classification of this entry */
	private UrlClassificationEnum m_type = UrlClassificationEnum.KnownBadPage;
	/**
	 * Constructor
	 * @param url - URL to ignore
	 */
	protected UrlIgnoreItem(String url)
	{
		// Only lowercases the URL. The type stays KnownBadPage and the domain flag stays false,
		// which is how old-format string entries are read.
		m_url = url.toLowerCase();
	}
	/**
	 * Constructor
	 * @param url - URL to ignore
	 * @param urlClassification - Classification of this item
	 * @param ignoreDomain - if true, the full domain should be used for matching and routines that operate on this 
	 * list should take that into account
	 */
	protected UrlIgnoreItem(String url, UrlClassificationEnum urlClassification, boolean ignoreDomain)
	{
		//If the URL contains wildcards don't normalize the URL to make sure we list the URL correctly
		if(url.contains("*") == false)
		{
			//if we are to ignore the domain
			if(ignoreDomain == true)
			{
				//if we have a / in the URL
				if(url.contains("/") == true)
				{
					//copy all characters up to the slash
					m_url = url.substring(0, url.indexOf("/")).toLowerCase();
				}
				else
				{
					// Domain entries keep only the text before the first '/', so "Example.com/a/b"
					// becomes "example.com". With no slash, the whole string is kept.
					m_url = url.toLowerCase();
				}
			}
			else
			{
				//copy just the URL
				m_url = url.toLowerCase();
			}
		}
		else
		{
			// Wildcard entries skip the domain trimming and are stored as typed, only lowercased.
			m_url = url.toLowerCase();			
		}
		//save the URL type enumeration
		m_type = urlClassification;
		//save the flag which tells us if we should ignore the domain
		m_ignoreDomain = ignoreDomain;
	}	

	/**
	 * Constructor - Constructs object using JSON object - used by load
	 * @param jsonObject - JSON object from which to read values
	 */
	protected UrlIgnoreItem(JSONObject jsonObject)
	{
		fromJSON(jsonObject);
	}
	/**
	 * Initialize this object using the passed in JSON object
	 * @param jsonObject - JSON object to initialize from
	 */
	protected synchronized void fromJSON(JSONObject jsonObject)
	{
		if (jsonObject != null)
		{
			try {
				// The URL read from JSON is kept exactly as written in the file, without
				// lowercasing.
				m_url = jsonObject.getString("url");
				// An unknown code gives a null type.
				m_type = UrlClassificationEnum.getByCode (jsonObject.getInt("type"));
				//get the ignore domain only for new ignore list files
				try 
				{
					// Files without "ignoreDomain" fall back to false, so those entries match as
					// full URLs.
					m_ignoreDomain = jsonObject.getBoolean("ignoreDomain");
				}
				catch (JSONException e)
				{
					//eat the exception this is ok for old ignore list files
					m_ignoreDomain = false;
				}
			}
			catch (JSONException e) {
				// A missing "url" or "type" leaves the fields as they were, for example a null
				// URL, and the item is still built.
				Logging.e("fromJSON - JSONException: ", e);
			}
		}
	}
	/** get the ignore item classification */
	public UrlClassificationEnum getClassification(){return m_type;}
	/** get the ignore domain flag */
	public boolean getIgnoreDomain(){return m_ignoreDomain;}
	/** get the ignore URL */
	public String getUrl(){return m_url;}

	/**
	 * Create and return a JSON representation of this object
	 * @return JSONObject that represents this object, or null on error
	 */
	protected synchronized JSONObject toJSON()
	{
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("url", m_url);
			// The type is written as its numeric code so getByCode can map it back on load.
			jsonObject.put("type", m_type.getCode());
			jsonObject.put ("ignoreDomain", m_ignoreDomain);
		}
		catch (JSONException e) {
			Logging.e("toJSON - JSONException: ", e);
			jsonObject = null;
		}
		return jsonObject;
	}
}
