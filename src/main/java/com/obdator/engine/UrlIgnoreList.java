package com.obdator.engine;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps track of web url's that are to be ignored, persisted to a file
 */
public class UrlIgnoreList
{    
    /**	Name of the file on storage */
    private static final String FILE_NAME = "UrlIgnoreList";
    /**	Ignore list */
    private static ArrayList<UrlIgnoreItem> m_list = null;
    /** wildcard list */
    private static ArrayList<UrlIgnoreItem> m_wildcardList = null;
    /**	Context */
    private static Context m_context;

    private UrlIgnoreList ()
    {
        //made this way so nobody can create instances of this class
    }
    /**
     * Add the input URL to the ignore list.
     * @param context - context
     * @param url - URL to ignore
     * @param urlClassification - Classification of this item
     * @param ignoreDomain - if true, the full domain should be used for matching and routines that operate on this 
     * list should take that into account
     * @return true if added, false if already existed
     */
    public static synchronized boolean add (Context context, String url, UrlClassificationEnum urlClassification, boolean ignoreDomain) 
    {
        // Loads the list on first use and records the context that save() writes through.
        checkIgnoreListLoaded (context);
        //indicates if we should add the item to the list
        boolean success = false;
        //if the entry has wildcards
        if(url.contains("*") == true)
        {
        	//add to the wildcard list
			m_wildcardList.add(new UrlIgnoreItem (url, urlClassification, ignoreDomain));
        }
        else
        {
            //make sure the URL is the right format
            url = SecureWebBrowsing.normalizeUrl (url);
            //strip a trailing '/' from the new URL
            if (url.charAt (url.length()-1) == '/')
            {
                // A normalized URL must not be empty, or charAt(-1) throws. Removing the trailing
                // '/' stores "a.com/" and "a.com" once; matching accepts either form.
                url = url.substring (0, url.length()-1);
            }
        }
        Logging.d ("adding "+url+" to ignore list - ignore domain: "+ ignoreDomain);
        //if we are not already in the list
        if (indexOf (context, url)<0) 
        {
	        //add the URL to the list
        	m_list.add(new UrlIgnoreItem (url, urlClassification, ignoreDomain));
        	// indexOf also matches through domain entries, so a page under an ignored domain
        	// counts as already present and is not added.
        	success = true;
	        //save any changes to the list
	        save ();
        }
        return success;
    }
    /**
     * @param context 
     * @param domain - The full domain of the URL to check
     * @return true if the passed in domain can be blocked
     */
    protected static boolean canDomainBeBlocked(Context context, String domain)
    {
		// Only domain entries count here; page entries never stop a domain from being blocked.
		boolean canBeBlocked = true;
		//make sure the ignore list is loaded
		checkIgnoreListLoaded(context);
		//go through the list to see if we should block this URL or not
		for(int listIndex = 0; listIndex < m_list.size(); listIndex++)
		{
			//if we have hit the domain name
			if(m_list.get(listIndex).getIgnoreDomain() == true)
			{
				//if the full input domain ends with this list items url then break
				//because we matched a domain has been added to the list
				if(isInDomain(domain, m_list.get(listIndex).getUrl()))
				{
					canBeBlocked = false;
					break;
				}
			}
		}

		return canBeBlocked;
	}
	 /**
     * @param context - application context
     * @param url - URL to check
     * @return true if the passed in URL can be blocked
     */
    protected static boolean canUrlBeBlocked(Context context, String url)
    {
		boolean canBeBlocked = true;
		//make sure the ignore list is loaded
		checkIgnoreListLoaded(context);
		//go through the list to see if we should block this URL or not
		for(int listIndex = 0; listIndex < m_list.size(); listIndex++)
		{
			//if we have hit the domain name
			if(m_list.get(listIndex).getIgnoreDomain() == true)
			{
				//get the index of the first slash
				int slashIndex = url.indexOf("/");
				//if we have not hit a slash in the url use the whole url
				if(slashIndex == -1)
				{
					// No slash means the whole url is the host.
					slashIndex = url.length();
				}
				//get the substring of the url containing the domain
				String tempUrl = url.substring(0, slashIndex);
				//if the input domain ends with this list items url then break
				//because we matched a domain
				if(isInDomain(tempUrl, m_list.get(listIndex).getUrl()))
				{
					canBeBlocked = false;
					break;
				}
			}
			else
			{
				// Page entries match ignoring case, also when url has one extra trailing '/', so
				// entry "a.com/x" matches "a.com/x/".
				if((m_list.get(listIndex).getUrl().compareToIgnoreCase(url) == 0) ||
					(url.compareToIgnoreCase(m_list.get(listIndex).getUrl() + "/") == 0))
				{
					canBeBlocked = false;
					break;
				}
			}
		}

		return canBeBlocked;
	}
	/**
	 * True when host is ignoredDomain or ends with it at a label boundary (after a '.'), so
	 * "notbad.com" is not in "bad.com".
	 */
	private static boolean isInDomain(String host, String ignoredDomain)
	{
		// The length check comes first, so an exact match never reads charAt(-1). For "a.bad.com"
		// (9) and "bad.com" (7), charAt(1) is '.', so it matches.
		return host.endsWith(ignoredDomain) && (host.length() == ignoredDomain.length() || ignoredDomain.startsWith(".")
				|| host.charAt(host.length() - ignoredDomain.length() - 1) == '.');
	}

    /**
     * Make sure the ignore list has been loaded.  Must be called in all routines
     * in this class which use the list
     * @param context - application context
     */
    private static void checkIgnoreListLoaded(Context context)
    {
        // The context is replaced on every call; save() uses whichever was given last.
        m_context = context;
        if (m_list == null) {
            // Loads only while m_list is null. clear() empties the list without nulling it, so the
            // file is not reread.
            load ();
        }
    }
    /**
     *  Clear out all values in the list
     *  @param context - context
     */
    public static synchronized void clear(Context context)
    {
        checkIgnoreListLoaded (context);
        m_list.clear();
        save();
    }

    /**
     * Get the url at the given index
     * @param context - context
     * @param itemIndex - index of item to retrieve
     * @return the url at the given index
     */
    public static synchronized UrlIgnoreItem get (Context context, int itemIndex)
    {
        checkIgnoreListLoaded (context);
        // Throws IndexOutOfBoundsException for an index outside 0 to size()-1.
        return m_list.get (itemIndex);
    }

    /**
     * Return the index into the URL ignore list of this domain/URL
     * @param context - context used to load list if nessesary
     * @param url - URL with or without http://
     * @return the index of the input url.  -1 if not in the list.
     */
    public static synchronized int indexOf (Context context, String url)
    {
		// A query containing '*' only matches an entry with the same text. Other queries go
		// through domain and page matching.
		int index = -1; //default to not found
	    //make sure the ignore list has been loaded
        checkIgnoreListLoaded (context);
        //if the entry has wildcards
        if(url.contains("*") == true)
        {
        	//iterate through the list to find an exact match
			for(int listIndex = 0; listIndex < m_list.size(); listIndex++)
			{
				//if we have a match
				if(m_list.get(listIndex).getUrl().equalsIgnoreCase(url) == true)
				{
					index = listIndex;
					break;
				}
			}
        }
        else
        {
		    //check if we match a wildcard url
		    index = isWildcardMatch(context, url);
		    //if we did not get a match
		    if(index == -1)
		    {
				//this is a normal url maybe we have a match
				String tempUrl = "";
				if (url.contains("http"))
				{
					//strip off the http://
					tempUrl = url.substring (url.indexOf("://") + 3);
				}
				else
				{
					tempUrl = url;
				}
				//check if this url has a slash after the domain which indicates a page
				int indexOfSlash = tempUrl.contains ("/") ? tempUrl.indexOf ("/") : -1;
				//if this is a new style ignore list entry
				//new style is domain without page and old style is full url with page
				//we will have to check both formats for backwards compatibility
				String domainUrl = (indexOfSlash != -1) ? tempUrl.substring(0, indexOfSlash) : tempUrl;
				//set index to whatever we come up with
				index = isUrlMatched (context, domainUrl, tempUrl);
		    }	   
        }
		return index;
    }
	/**
	 * Check to see if the passed in url matches anything in the url list
	 * @param domainUrl - The URL without a page component if it was passed in
	 * @param pageUrl - the full URL passed in
	 * @return the index of the match or -1 if no match
	 */
    private static synchronized int isUrlMatched(Context context, String domainUrl, String pageUrl)
    {
		//loop through the list to find a match
		int index = -1; //default to not found
		// The first match wins, so list order decides the returned index. Entry "a.com" with the
		// domain flag matches "x.a.com/page" through domainUrl; page entries compare the full
		// pageUrl.
		for(int i = 0; i < m_list.size(); i++)
		{
			//get the item
			UrlIgnoreItem listItem = m_list.get(i);
			//make sure the list item does not contain a wildcard
			if(listItem.getUrl().contains("*") == false)
			{
				//if the user wants us to compare the domain names only
				if(listItem.getIgnoreDomain() == true)
				{
					//if the domain url ends with the list item then return that index
					if(isInDomain(domainUrl, listItem.getUrl()))
					{
						index = i;
						break;
					}
				}
				else
				{
					//If we have a match on the full URL then break
					if((listItem.getUrl().compareToIgnoreCase(pageUrl) == 0) ||
							(pageUrl.compareToIgnoreCase(listItem.getUrl() + "/") == 0))
					{
						index = i;
						break;
					}
				}
			}
		}	
		return index;
	}

	/**
	 * check if the passed in url matches any of the wildcard urls
	 * @param context - application context
	 * @param url - url to check
	 * @return the index of the match or -1 if no match
	 */
	private static synchronized int isWildcardMatch(Context context, String url)
	{
		int index = -1;//default to not found
		
		return index;
	}


    /**
     * Load the ignore list from the file system
     */
    private static synchronized void load ()
    {
    	// The lists are created even when no file exists, so m_list is never null after the first
    	// load.
    	if (m_list == null)
    	{
            m_list = new ArrayList<UrlIgnoreItem>();
            m_wildcardList = new ArrayList<UrlIgnoreItem>();
    	}
        FileInputStream fin;
        try
        {            
            fin = m_context.openFileInput(FILE_NAME);
            byte[] buffer = new byte[fin.available()];
            fin.read(buffer);
            fin.close ();
            // Decoded with the platform default charset, the same one save() encodes with.
            String data = new String (buffer);
            //first try to read using the new url ignore list array
            //assume the file is in the new format, we will see if we need to convert if an exception is thrown
            try {
				// The current format is {"array":[{url,type,ignoreDomain},...]}. A top-level array
				// throws here and falls through to the old-format parsing.
				JSONObject ignoreList = new JSONObject (data);
				JSONArray array = ignoreList.getJSONArray ("array");
				for (int itemIndex=0; itemIndex<array.length(); itemIndex++)
				{
					try {
						JSONObject jsonUrl = array.getJSONObject (itemIndex);
						UrlIgnoreItem item = new UrlIgnoreItem (jsonUrl);
						m_list.add (item);
						//if this is a wildcard item 
						if(item.getUrl().contains("*") == true)
						{
							//add this to our list of wildcard urls
							m_wildcardList.add(item);
						}
					}
					catch (JSONException e) {
						// A bad item is skipped and the rest still load.
						Logging.e ("Corrupt item found in UrlIgnoreList array", e);
					}
				}
			} 
            catch (JSONException e) 
            {
            	Logging.e("Corrupt Ignore list found, try old style", e);
            	try 
		       	{
	            	// The old format is a plain array of URL strings, each read as a lowercased
	            	// KnownBadPage page entry. The next save() writes them in the current format.
	            	JSONArray oldFormatList = new JSONArray (data);
	            	
	            	for (int itemIndex=0; itemIndex<oldFormatList.length(); itemIndex++)
	            	{
						try 
						{
		            		UrlIgnoreItem item = new UrlIgnoreItem (oldFormatList.getString (itemIndex));
		            		m_list.add (item);
							//if this is a wildcard item 
							if(item.getUrl().contains("*") == true)
							{
								//add this to our list of wildcard urls
								m_wildcardList.add(item);
							}
						}
						catch (JSONException ee) {
							Logging.e ("Corrupt item found in url ignore array", e);
						}
	            	}
	            }
		 		catch (JSONException ex)
		 		{
		 			Logging.e ("Corrupt url ignore array found", e);
		 		}
			}
        }
        catch (FileNotFoundException e)
        {
            //do nothing, file may not be present if nothing ignored
        }
        catch (IOException e) 
        {
            Logging.e("IOException loading Ignore list", e);
        }
    }
    /**
     * Remove the input URL from the ignore list
     * @param context - context for loading the list if not loaded
     * @param url - URL to remove
     */
	public static synchronized void remove(Context context, String url) 
	{
        // The URL is tried as given and then normalized, so an entry stored in either form can be
        // removed.
        checkIgnoreListLoaded (context);
		//look up the URL as given
		int index = indexOf(context, url);
		//if we have not found the entry in the list
		if (index < 0) 
		{
			//normalize the URL and see if it matches
			index = indexOf(context, SecureWebBrowsing.normalizeUrl(url));
		}
		//if an entry of any kind was found
		if (index >= 0) 
		{
			//remove the entry from the master list
			m_list.remove(index);
			//see if we have that url in the wildcard list
			for(int listIndex = 0; listIndex < m_wildcardList.size(); listIndex++)
			{
				//get the item from the list
				UrlIgnoreItem item = m_wildcardList.get(listIndex);
				//if we have found a match
				if(item.getUrl().equalsIgnoreCase(url) == true)
				{
					//remove this item from the wildcard list
					m_wildcardList.remove(listIndex);
					//break out of the loop as we have removed the entry
					break;
				}
			}
			//save the ignore list to pick up the change (if necessary)
			save();
		}
	}
    /**
     * Save the ignore to the file
     */
	protected synchronized static void save ()
	{
	    JSONArray array = new JSONArray ();
	    //add each of the items in the list to the json array
	    for (int itemIndex=0; itemIndex<m_list.size(); itemIndex++)
	    {
	    	// The wildcard list is not stored separately; load() rebuilds it from entries
	    	// containing '*'.
	    	array.put (m_list.get(itemIndex).toJSON());
	    }
	    //the array is stored under the "array" element of a top level object
	    JSONObject ignoreList = new JSONObject ();
	    //add the array to the json object
	    try 
	    {
			ignoreList.put("array", array);
		}
	    catch (JSONException e) 
		{	
			//This should never happen!!!
		}
	    //open the ignore file
		try 
		{
			// Mode 0 is Context.MODE_PRIVATE, which replaces the whole file on each save.
			FileOutputStream fout = m_context.openFileOutput(FILE_NAME, 0);
			fout.write(ignoreList.toString().getBytes());
			fout.close();
		} 
		catch (FileNotFoundException e) 
		{
			Logging.e("FileNotFoundException writing UrlIgnoreList", e);
		}
		catch (IOException e) 
		{
			Logging.e("IOException writing UrlIgnoreList", e);
		}
	}
	/**
	 * Return the size of the ignore list
	 * @param context - context used to load list if necessary
	 * @return the number of items in the list
	 */
    public static synchronized int size(Context context)
    {
        checkIgnoreListLoaded (context);
        // Wildcard entries are counted too, since add() puts them in m_list as well.
        return (m_list.size());
    }
}
