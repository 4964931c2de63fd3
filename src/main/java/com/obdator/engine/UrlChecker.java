/*
 * Looks up a URL's reputation with a remote service through an authenticated JSON POST and returns
 * a UrlCheckerResult holding a status code, categories and a reputation index. The public checkUrl
 * trims the URL, then tries in order the temporary ignore list, the ignore and block lists, a
 * fixed host whitelist, an in-progress queue and a one-hour result cache before the private
 * checkUrl sends a request. Requests and responses carry a timestamp, a random nonce and a SHA1
 * digest; makeRequest posts, and processResponse checks digest and version before parsing. Static
 * collections shared by all instances hold the ignore list, queue and cache, each guarded by its
 * own lock.
 */
package com.obdator.engine;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlChecker {
	public static final int URL_STATUS_ERROR = -1;	// Don't block
	public static final int URL_STATUS_NOT_A_URL = 0; 	// Don't block
	public static final int URL_STATUS_KNOWN_BAD_PAGE = 1;	// Block
	public static final int URL_STATUS_KNOWN_BAD_DOMAIN = 2;	// Block
	public static final int URL_STATUS_SUSPICIOUS = 3;	// Block
	public static final int URL_STATUS_UNKNOWN = 4;	// Don't block
	public static final int URL_STATUS_CLEAN = 5;	// Don't block
	public static final int URL_STATUS_PHISHING = 6;	// Block
	public static final int URL_STATUS_IN_IGNORE_LIST = 8;	// Don't block
	public static final int URL_STATUS_IN_BLOCK_LIST = 9;	// Block
	
	private static final String PASSWORD = "<PASSWORD>";
    private static final String MESSAGEDIGEST_ALGORITHM = "SHA1";
	/** Engine preference holding the address of the URL lookup service. */
	public static final String PREF_URL_LOOKUP_ADDRESS = "PREF_URL_LOOKUP_ADDRESS";
	/** Lookup address used while the preference is not set. */
	private static final String URL_LOOKUP_ADDRESS_DEFAULT = "http://localhost/ptc/lookupurl";
	/**
	 * The trimmed URL goes in as id 1, and this object fills the urls array of REQUEST_JSON beside
	 * the auth values and request version.
	 */
	private static final String URL_JSON = "{\"id\":1,\"url\":\"%s\"}";
	private static final String REQUEST_JSON = "{\"auth\":{\"ts\":\"%s\",\"nonce\":\"%s\",\"digest\":\"%s\"},\"type\":0,\"ver\":%d,\"urls\":[%s]}";
	private static final String USER_AGENT = "MobileSecurityClient/2.0";
	/**
	 * Maps a trimmed URL to the epoch millis at which its temporary ignore ends.
	 */
	private static HashMap<String,Long> m_temporaryIgnoreList = new HashMap<String,Long>();

	/**
	 * Hosts never sent to the service; a URL whose host matches one exactly keeps the default
	 * CLEAN result.
	 */
	private static final List<String> m_whitelist = Arrays.asList("downloads.mobile-vendor.example", "www.mobile-vendor.example", "mobile-vendor.example");

	
	private String m_url;
	/*
	 * Each request is given its own version number, which the service echoes
	 * back in its response. A response whose version does not match the
	 * request's is ignored.
	 */
	private int m_myVersion;
	/**
	 * Next version to hand out, read and incremented under m_versionSync so concurrent checks get
	 * distinct numbers.
	 */
	private static int m_version = 1;
	private static Object m_versionSync = new Object();
	/**
	 * Trimmed URLs with a lookup in progress, so a repeated check of the same URL does not start a
	 * second request.
	 */
	private static ArrayList<String> m_queue = new ArrayList<String>();
	
	/*
	 * Simple cache of results by URL; entries older than an hour are not used
	 * and are purged at most once an hour.
	 */
	private static HashMap<String, UrlCheckerResult> m_resultsCache = new HashMap<String, UrlCheckerResult>();
	/**
	 * Insertion time in millis per cache entry; both maps change only while m_resultsCache is
	 * held.
	 */
	private static HashMap<String, Long> m_resultsAge = new HashMap<String, Long>();
	/**
	 * Starts at class load, so the first purge comes no earlier than an hour later.
	 */
	private static Long m_lastCachePurge = (new Date()).getTime();
	private static Object m_lastCachePurgeSync = new Object();

	public UrlChecker() {
	}

	public static void addToTemporaryIgnoreList(String search_url, Long expires) {
		String url = search_url;
		if (url.charAt(url.length() - 1) == '/') {
			url = url.substring(0, url.length() - 1);
		}
        Logging.d("adding " + url + " to temporary ignore list");
		synchronized(m_temporaryIgnoreList) {	
	        Long tmp = m_temporaryIgnoreList.get(url);
	        if (tmp == null) {
		        m_temporaryIgnoreList.put(url, (new Date()).getTime() + expires);
	        } else {
		        m_temporaryIgnoreList.put(url, (new Date()).getTime() + expires);
	        }
		}
	}

	/**
	 * The digest input is the nonce bytes, then the timestamp, then PASSWORD, each char cast to a
	 * byte; with a 32-byte nonce and a 20-char timestamp PASSWORD starts at index 52. The SHA1
	 * hash is returned in Base64, or an empty string if SHA1 is unavailable.
	 */
	private String calcDigest(byte[] nonce, String timeStamp) {
		byte[] bdigest = new byte[nonce.length + PASSWORD.length() + timeStamp.length()];
		for (int i = 0; i < nonce.length; i++) {
			bdigest[i] = nonce[i];
		}
		for (int i = nonce.length; i<  nonce.length + timeStamp.length(); i++) {
			bdigest[i] = (byte) timeStamp.charAt(i - nonce.length);
		}
		for (int i = timeStamp.length() + nonce.length; i < (nonce.length + timeStamp.length() + PASSWORD.length()); i++) {
			bdigest[i] = (byte) PASSWORD.charAt(i - timeStamp.length() - nonce.length);
		}
		
		String response = "";
        
		try {
	        MessageDigest md = MessageDigest.getInstance(MESSAGEDIGEST_ALGORITHM);
			byte[] buffer = bdigest;
			byte[] digest = md.digest(buffer);

	        response = Base64.encodeBytes(digest);
		} catch (NoSuchAlgorithmException e) {
			Logging.e("No such algorithm " + MESSAGEDIGEST_ALGORITHM, e);
		}
		return response;
	}
	
	/**
	 * Recomputes the digest from the response's own ts and nonce and compares it with its digest
	 * field; a missing field or undecodable nonce returns false.
	 */
	private boolean checkAuthValue(JSONObject auth) {
		String digest = "";
		try {
			String ts = auth.getString("ts");
			String nonce = auth.getString("nonce");
			digest = auth.getString("digest");
			
			String calcDigest = calcDigest(Base64.decode(nonce), ts);
			return digest.compareTo(calcDigest) == 0 ? true : false;
		} catch (JSONException e) {
			Logging.e("JSONException retrieving URLCheck auth values", e);
		} catch (IOException e) {
			Logging.e("IOException retrieving URLCheck auth values", e);
		}

		return false;
	}
	
	/**
	 * Appends a newline after every line, so nonempty output ends with one; a read error returns
	 * what was read so far, and the stream is closed in every case.
	 */
	private String convertStreamToString(InputStream is) {
		String line = "";
	    StringBuilder total = new StringBuilder();
	    BufferedReader rd;
	    
	    rd = new BufferedReader(new InputStreamReader(is), 8192);
	    try {
	        while ((line = rd.readLine()) != null) {
	            total.append(line + "\n");	
	        }
	    } catch (IOException e) {
	    	e.printStackTrace();
			Logging.e("IOException converting stream to string", e);
	    } finally {
	    	try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				Logging.e("IOException closing input stream", e);
			}
	    }
		return total.toString();
	}
	
	/**
	 * Starts as URL_STATUS_ERROR, so a bad digest, version mismatch, empty urls array or JSON
	 * error all give an error result; only the first urls entry is read.
	 */
	private UrlCheckerResult processResponse(String response) {
		UrlCheckerResult data = new UrlCheckerResult();
		data.ptcResult = -1;
		
		JSONObject j;
		JSONObject a;
		Logging.d("Response: " + response);

		try {
			j = new JSONObject(response);
			a = j.getJSONObject("auth");
			if (checkAuthValue(a)) {
				int version = j.getInt("ver");
				if (m_myVersion == version) {
					JSONArray urls = j.getJSONArray("urls");
					if (urls.length() > 0) {
						JSONObject one = (JSONObject) urls.get(0);
						data.ptcResult = one.getInt("result");
						data.a1cat = one.getInt("a1cat") == 1 ? true : false;
						// bcri becomes the reputation index, and a1cat is true only when the field
						// equals 1.
						data.reputationIndex = one.getInt("bcri");
						JSONArray categories = one.getJSONArray("categories");
						for (int i = 0; i < categories.length() ; i++) {
							try {
								JSONObject category = categories.getJSONObject(i);
								// catid indexes UrlCategoryEnum by ordinal; a category with a
								// missing field is logged and skipped, keeping the rest.
								UrlCategory cat = new UrlCategory(UrlCategoryEnum.values()[category.getInt("catid")], category.getInt("conf"));
								data.categories.add(cat);
							} catch (JSONException e) {
								Logging.e("Invalid category information in UrlChecker response(" + i + "): " + response, e);
							}
						}
					} else {
						Logging.d("No URL results from URL check, ignoring response");
					}
				} else {
					Logging.d("Version mismatch in URL check, ignoring result");
				}
			} else {
				Logging.d("Invalid auth value from URLCheck, ignoring result");
			}
		} catch (JSONException e) {
			Logging.e("Error processing JSON response from URLCheck", e);
		}
		
		return data;
	}
	
	/**
	 * Address of the URL lookup service, from the engine preferences.
	 */
	public static String getLookupAddress(Context context) {
		return AppPreferencesEngine.getStringPreference(context, PREF_URL_LOOKUP_ADDRESS, URL_LOOKUP_ADDRESS_DEFAULT);
	}

	/**
	 * The timeout applies to both connecting and socket reads; any exception or a response without
	 * a body gives an ERROR result.
	 */
	private UrlCheckerResult makeRequest(String lookupAddress, String ts, String nonce, String digest, int timeout) {
		String urlJson = String.format(URL_JSON, m_url);
		String requestJson = String.format(REQUEST_JSON, ts, nonce, digest, m_myVersion, urlJson);

		Logging.d("URL checker request: " + requestJson);
		
		if (!requestJson.equals("")) {

			BasicHttpParams basicHttpParams = new BasicHttpParams();
			
			HttpConnectionParams.setConnectionTimeout(basicHttpParams, timeout); 
			HttpConnectionParams.setSoTimeout(basicHttpParams, timeout); 
			
			HttpClient httpClient = new DefaultHttpClient(basicHttpParams);
			
			HttpPost httpPost = new HttpPost(lookupAddress);
			httpPost.setHeader("Content-type", "application/json");
			httpPost.setHeader("Accept", "*/*");
			httpPost.setHeader("User-Agent", USER_AGENT);
			try {
				StringEntity stringEntity = new StringEntity(requestJson);
				httpPost.setEntity(stringEntity);
				
			} catch (UnsupportedEncodingException e) {
				Logging.e("UnsupportedEncodingException creating POST", e);
			}
			
			try {
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity responseEntity = response.getEntity();
				if (null != responseEntity) {
					String content = convertStreamToString(responseEntity.getContent());
					responseEntity.consumeContent();
					return processResponse(content);
				}
			} catch (ClientProtocolException e) {
				Logging.e("ClientProtocolException checking URL", e);
			} catch (IOException e) {
				Logging.e("IOException checking URL", e);
			} catch (Exception e) {
				Logging.e("Exception checking URL", e);
			}
		}

		UrlCheckerResult data = new UrlCheckerResult();
		data.ptcResult = -1;
		return data;
	}
	
	/**
	 * Takes a fresh version, a 32-byte random nonce and a GMT timestamp, signs them with
	 * calcDigest and caches whatever comes back.
	 */
	private UrlCheckerResult checkUrl(String lookupAddress, int timeout) {
		synchronized (m_versionSync) {
			m_myVersion = m_version;
			m_version++;
		}
		
		byte[] nonce = new byte[32];
		new Random().nextBytes(nonce);
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.setTime(new Date());
		// Calendar months count from zero, hence the +1; every field after the year is
		// zero-padded, giving 20 chars for a four-digit year.
		String timeStamp = String.format("%d-%02d-%02dT%02d:%02d:%02dZ", cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DATE),
				cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE),
				cal.get(Calendar.SECOND));
		String digest = calcDigest(nonce, timeStamp);
		UrlCheckerResult rv = makeRequest(lookupAddress, timeStamp,Base64.encodeBytes(nonce),digest, timeout);
		// Errors are cached too, but the public checkUrl's cache check skips them, so the next
		// call asks the service again.
		synchronized(m_resultsCache) {
			m_resultsCache.put(m_url, rv);
			m_resultsAge.put(m_url, (new Date()).getTime());
		}
		return rv;
	}
	
	public UrlCheckerResult checkUrl(Context context, String url, int timeout) {
		UrlCheckerResult rv = new UrlCheckerResult();
		
		if (url.contains("http")) {
			m_url = url.substring(url.indexOf("://") + 3);
		} else {
			m_url = url;
		}
		
		int qm = m_url.indexOf('?');
		if (qm >= 0) {
			m_url = m_url.substring(0,qm);
		}

		if (m_url.length() > 0 && m_url.charAt(m_url.length() - 1) == '/') {
			m_url = m_url.substring(0, m_url.length() - 1);
		}

		if (m_url.length() == 0) {
			rv.ptcResult = URL_STATUS_NOT_A_URL;
		} else {
			rv = checkTemporaryIgnoreList(m_url, rv);
			if (rv.ptcResult == URL_STATUS_IN_IGNORE_LIST) {
				return rv;
			}
			int index = UrlIgnoreList.indexOf(context, url);
			if (index >= 0) {
				rv.ptcResult = URL_STATUS_IN_IGNORE_LIST;
			} else {
				index = UrlBlockList.indexOf(context, url);
				if (index >= 0) {
					rv.ptcResult = URL_STATUS_IN_BLOCK_LIST;
				} else {
					// The host is the text before the first slash, so example.com/page gives
					// example.com; the exact comparison sends unlisted subdomains to the service.
					String d = m_url;
					int idx = m_url.indexOf('/');
					if (idx > 0) {
						d = m_url.substring(0,idx);
					}
					if (!m_whitelist.contains(d)) {
						synchronized (m_queue) {
				            int result = m_queue.indexOf(m_url);
				            // A URL already being checked returns at once with the default CLEAN
				            // result instead of waiting for the other lookup.
				            if (result >= 0) {
				                Logging.d("Already checking: " + m_url);
				                return rv;
				            }
				            m_queue.add(m_url);
				        }
						try {
							boolean result = false;
							synchronized(m_resultsCache) {
								if (m_resultsCache.containsKey(m_url)) {
									Long then = m_resultsAge.get(m_url);
									// 3600000 ms is one hour; only younger entries are reused.
									if (then >= ((new Date()).getTime() - 3600000)) {
										result = true;
										Logging.d("Result for " + m_url + " found in cache");
										rv = m_resultsCache.get(m_url);
										if (rv.ptcResult == URL_STATUS_ERROR) {
											result = false;
										}
									}
								}
							} 
							if (!result) {
								rv = checkUrl(getLookupAddress(context), timeout);
							}
						} finally {
							// Removing in finally keeps a throwing lookup from leaving the URL
							// queued, which would make later checks of it return CLEAN without
							// asking.
							synchronized(m_queue) {
								m_queue.remove(m_url);
							}
						}
						
						Date now = new Date();
						// At most once an hour, entries older than an hour are dropped; keys are
						// gathered first and removed afterwards, since removing while iterating
						// the key set would throw.
						synchronized(m_lastCachePurgeSync) {
							Long cleanupTime = now.getTime() - 3600000;
							if (m_lastCachePurge < cleanupTime) {
								Logging.d("purging URL result cache");
								synchronized (m_resultsCache) {
									ArrayList<String> urls = new ArrayList<String>();
									Iterator<String> i = m_resultsAge.keySet().iterator();
									while (i.hasNext()) {
										String s = i.next();
										if (m_resultsAge.get(s) < cleanupTime) {
											urls.add(s);
											Logging.d("purging URL cache result for: " + s);
										}
									}
									i = urls.iterator();
									while (i.hasNext()) {
										String s = i.next();
										m_resultsAge.remove(s);
										m_resultsCache.remove(s);
									}
								}
								m_lastCachePurge = now.getTime();
							}
						}
					}
				}
			}
		}
		return rv;
	}

	/**
	 * Marks rv IN_IGNORE_LIST for an unexpired entry and returns at once, skipping the sweep;
	 * otherwise an expired entry is removed, then every expired entry in the map is swept.
	 */
	private UrlCheckerResult checkTemporaryIgnoreList(String url, UrlCheckerResult rv) {
		synchronized(m_temporaryIgnoreList) {
			Long tmp = m_temporaryIgnoreList.get(url);
	        long now = (new Date()).getTime();
			if (tmp != null) {
		        Logging.d("URL present in temporary ignore list");
				if (now < tmp) {
					Logging.d("url on temporary ignore list.");
					rv.ptcResult = URL_STATUS_IN_IGNORE_LIST;
					return rv;
				} else {
					Logging.d("temporary ignore expired, remove from list.");
					m_temporaryIgnoreList.remove(url);
				}
			} else {
			    Logging.d("URL not in temporary ignore list.");
			}

			Iterator<Map.Entry<String, Long>> iterator = m_temporaryIgnoreList.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Long> element = iterator.next();
				if (now > element.getValue()) {
					iterator.remove();
				}
			}
		}
		return rv;
	}

	/**
	 * Defaults are CLEAN, no categories, reputation index 100 and a1cat false; checkUrl's early
	 * returns for whitelisted or already-queued URLs hand back exactly these values.
	 */
	public class UrlCheckerResult {
		public int ptcResult;
		public ArrayList<UrlCategory> categories;
		public int reputationIndex;
		public boolean a1cat;
		
		public UrlCheckerResult() {
			ptcResult = URL_STATUS_CLEAN;
			categories = new ArrayList<UrlCategory>();
			reputationIndex = 100;
			a1cat = false;
		}
	}
	
}
