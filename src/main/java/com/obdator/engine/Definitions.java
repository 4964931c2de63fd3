package com.obdator.engine;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This static class contains functions for interacting with definitions.  It handles updating definition, 
 * loading definitions cacheing defs.
 *
 */


public class Definitions {

	private Definitions() {} /* Prevent Instantiation */
	
	
	private static final String DEF_FULLURL = "https://definitions.example/androiddefs.wdf2"; /* Full URL to the def file used to download defs */
	private static final String DEF_FILENAME = "prefs"; /* The filename of definitions as pushed out with the APK */
	private static final String DEF_FILENAME_VERSION = "prefs.info";
	private static final String INCDEF_TMP="defsDec"; /* The name of the file the definitions are decoded to */
	private static DefinitionsDatabase m_db; /* Reference to the object that stores definitions on disk */
	private static boolean m_definitionsLoaded = false; /* Definitions are loaded on demand */
	private static boolean m_defSetEmpty = true; /* Definitions are set to empty by default */ 
	private static Object m_defUpdateSync = new Object(); /* This lock prevents update definitions from running from more than one thread */
	private static boolean m_defUpdateInProgress; /* If a def update is in progress */
	private static HashMap<String, Long> m_packageIndex = null;
	private static HashMap<String, Long> m_regexIndex = null;
	private static HashMap<String, Long> m_manifestIndex = null;
 	private static HashMap<String, Pattern> m_manifestPatterns = null;
	
	/* Definition type ids */
	private static final int DEFINITION_TYPE_PACKAGE_NAME = 1; 
	private static final int DEFINITION_TYPE_FILE_NAME = 2;
	private static final int DEFINITION_TYPE_CHECKSUM = 4;   
	private static final int DEFINITION_TYPE_REGEX = 5;
	private static final int DEFINITION_TYPE_MANIFEST = 6;
	private static final int DEFINITION_TYPE_CERT = 7;

	/**
	 * Returns true if bundled defs exist
	 */
	private static boolean bundledDefExists(Context context) {
		try {
			InputStream inputStream = context.getAssets().open(DEF_FILENAME); 
			inputStream.close();
			
			// Version info file MUST also exist or act like file did not exist
			inputStream = context.getAssets().open(DEF_FILENAME_VERSION);
			inputStream.close(); 
			
			return true;	
		}catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	} 
	
	private static boolean cachedDefExists(Context context) {
		
		return AppPreferencesEngine.getBooleanPreference(context, "PREF_CACHED_DEFS_EXIST");
	} 
	
	/**
	 * Checks a cert checksum against our definitions database.  Returns a DefinitionMatch for the first match, or null if nothing matches.
	 */
	protected static DefinitionMatch certMatch(Context context, ArrayList<Cert> checksums) {
		checkDefinitionsLoaded(context);
		
		if (checksums == null) {
			return null;
		}
		
		synchronized (m_defUpdateSync) {
			for (int i = 0; i < checksums.size(); i++) {
				String checksum = checksums.get(i).getCertChecksum();
				if (checksum != null) {
					DefinitionMetadata match = m_db.lookForMatch(DefinitionType.CertChecksum.getTypeId(), checksum.toUpperCase());
					if (match != null) {
						String id = Definitions.constructDefinitionID(DefinitionType.CertChecksum.getTypeId(), match.getId());
						return new DefinitionMatch(id, match);
					}
				}	
			}
		}
		return null; 
	}
	
	private static synchronized void checkDefinitionsLoaded(Context context) {
		loadDefinitions(context);
	}
	
	/**
	 * Cleans up unused definitions (such as INCDEF_TMP which is only used as a temp location)
	 */
	private static void cleanupDefs(Context context) {
		/* Delete the temp file */
		context.deleteFile(INCDEF_TMP);
	}
	
	/**
	 * This indicates whether cloud based scanning is enabled or disabled.
	 */
	public static boolean cloudBasedScanningEnabled(Context context) {
		return AppPreferencesEngine.getBooleanPreference(context, "PREF_USE_CLOUD_BASED_SCANNING");
	}
		
	
	/**
	 * Constructs a definitionID
	 */
	protected static String constructDefinitionID(int definitionType, long definitionNum) {
		return definitionType + "_" + definitionNum;
	}

	/* Convert an input to a string - used in JSON parsing of the version files */
    private static String convertStreamToString(java.io.InputStream is) {
    	BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
    	StringBuilder sb = new StringBuilder();
     
    	String line = null;
    	try {
    		while ((line = reader.readLine()) != null) {
    			sb.append(line + "\n");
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
     
    	return sb.toString();
    }
    
    /**
     * Returns true if the definition set loaded into memory is empty
     */
    public static boolean defSetEmpty(Context context) {
    	checkDefinitionsLoaded(context);
    	return m_defSetEmpty;
    }

    
    /**
     * Deletes all definitions from disk
     */
    private static void deleteDefFiles(Context context) {
		DefinitionType[] types = DefinitionType.values();
		for(DefinitionType type : types) {
			context.deleteFile(type.toString());
		}
		
		deleteDefIndexFiles(context);
	}
    
    
    private static void deleteDefIndexFiles(Context context) {
		DefinitionType[] types = DefinitionType.values();
		for(DefinitionType type : types) {
			context.deleteFile(type.toString() + "_index");
			context.deleteFile(type.toString() + "_metadata");
		}
	}

    /* Downloads the definitions to the device.  Definitions are saved to a temp file which is decrypted afterwards */
    private static boolean downloadNewDefs(Context context) throws  WRDefinitionsFileCorrupt {
    	EngineLicenseManager.checkLicenseValid(context);
	 	  try {
	          /* Default Connection Timeout */
		      String URL = getDefinitionsURL(context);
	      	  HttpParams my_httpParams = new BasicHttpParams();
	      	  HttpConnectionParams.setConnectionTimeout(my_httpParams, 30000);
	      	  HttpConnectionParams.setSoTimeout(my_httpParams, 30000);
	          HttpClient httpclient = new DefaultHttpClient(my_httpParams);
	          HttpGet request = new HttpGet(URL);
	          HttpResponse response = httpclient.execute(request);
	          
	          if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
	        	  throw new WRDefinitionsFileCorrupt("Could not download the new definitions from the server");
	          }
	          
	          HttpEntity entity = response.getEntity();
	          if (entity == null)  
	          	  return false;
	
	          InputStream instream = entity.getContent();
	          /* Open the output stream to the file */
	          FileOutputStream fOut = context.openFileOutput(INCDEF_TMP, Context.MODE_PRIVATE);
	          
	          /* Read in the stream and write it to a file */
		      byte[] buf = new byte[1024]; int read;
		      while ((read = instream.read(buf)) > 0)
	          { 
				  fOut.write(buf,0,read);
	          }
		      fOut.close();
	          
		      /* Return true, we were successfully */
	          return true;
	 	  } catch(IllegalStateException ex) {
	 		  Logging.d("Error downloading the new definitions from the server", ex);
	 	  }catch (IOException e) {
	 		  Logging.d("Error while saving the new definitions", e);
		} 
		return false;
    }
    
	/**
	 * Parses a definition ID to get out the decontructed definition number
	 * 
	 * @param definitionID full defnition id returned by the getDefinitionID
	 */
	protected static int extractDefinitionNumberFromDefinitionID(String definitionID) {
		int definitionNumer = -1;
		if (definitionID != null) {
			String[] s = definitionID.split("_");
		
			if (s.length == 2) {
				definitionNumer = Integer.parseInt(s[1]);
			}
		}	
		
		return definitionNumer;
		
	}
	
	/**
	 * Parses a definition ID to get out the decontructed definition type
	 * 
	 * @param definitionID full defnition id returned by the getDefinitionID
	 */
	protected static int extractDefinitionTypeFromDefinitionID(String definitionID) {
		int definitionType = -1;
		if (definitionID != null) {
			String[] s = definitionID.split("_");
			if (s.length == 2) {
				definitionType = Integer.parseInt(s[0]);
			}
		}

		return definitionType;
		
	}
	
	/**
	 * Runs the given file name against the filename definitions. If the file
	 * name maches one of the file names, a Match object is returned. Else,
	 * null is returned.
	 * 
	 * @param filename
	 *            - File name to check against file name definitions.
	 * @return Match if the filename matches a def, else null.
	 */
	protected static DefinitionMatch fileNameMatch(Context context, String filename) 
	{
		checkDefinitionsLoaded(context);
		
		synchronized (m_defUpdateSync) {
			DefinitionMetadata match; 
			if(filename != null)
			{			
				match = m_db.lookForMatch(DefinitionType.FileName.getTypeId(), filename);
				if (match != null) {
					String id = Definitions.constructDefinitionID(DefinitionType.FileName.getTypeId(), match.getId());
					return new DefinitionMatch(id, match);
				}
			}
		}
		return null;
	}

	
	/**
	 * Returns the version of the bundled definitions pushed out with the apk. This is only valid
	 * if reading the prefs.info file succeeds. 
	 */
	private static String getBundledVersion(Context context) {
		String bundledVersion = "";
		
		try  {
			InputStream inputStream = context.getAssets().open(DEF_FILENAME_VERSION); 
        	String json = convertStreamToString(inputStream);
        	JSONObject jsonObj = new JSONObject(json);
			
			bundledVersion = jsonObj.getString("fileVersion"); 
		}catch (FileNotFoundException e) {
			Logging.d("Cannot find prefs.info to load bundled defs version information"); 
		} catch (JSONException e) {
			Logging.d("JSON error loading bundled defs version info"); 
		} catch (IOException e) {
			Logging.d("File error while loading prefs.info"); 
		} 
		return bundledVersion;
	}
	
	/**
	 * Returns the version of the last uncupdated cached definition file -- the only reason this is saved is in the
	 * event of a crash durring def update we can roll back to the last state.  Should never be called outside this class
	 */
	private static String getCachedDefsVersion(Context context) {
		return AppPreferencesEngine.getStringPreference(context, "PREF_CACHED_DEFINITIONS_FILE_VERSION"); 
	}
	
	
	/**
	 * Returns the current version of the definitions
	 */
	public static String getDefsVersion(Context context) {
		return AppPreferencesEngine.getStringPreference(context, "PREF_DEFINITIONS_FILE_VERSION");
	}
	
	public static synchronized boolean getDefUpdateInProgress() 
	{
		return m_defUpdateInProgress;
	}

	/**
	 * Given the definition number of the def, a DefinitionMetadata object is returned if the definitionID can be resolved.
	 * Then NULL is returned if the definitionID cannot be resolved.
	 */
	public static DefinitionMetadata getDefinitionMetadata(Context context, String definitionID) 
	{
		DefinitionMetadata md = null;
		if (definitionID.contains("_"))
		{
			checkDefinitionsLoaded(context);
			String[] s = definitionID.split("_");
			
			if (s.length == 2) {
				int defType = Integer.parseInt(s[0]);
				int defNum = Integer.parseInt(s[1]); 
				md = m_db.lookupMetadata(defNum, defType); 
				return md;
			}
		}
		return null;
	}
	
	/**
	 * Fetch the URL being used to get definitions
	 */
	public static String getDefinitionsURL(Context context) {
		return AppPreferencesEngine.getStringPreference(context, "PREF_DEF_FULL_URL_PATH", DEF_FULLURL); 
	}
	
	private static synchronized int getDefsVersionOnServer(Context context) throws IOException, JSONException {
		/* Default Connection Timeout -- 30 seconds */
	    int defVersion = 0; 
		BasicHttpParams my_httpParams = new BasicHttpParams();
	      	HttpConnectionParams.setConnectionTimeout(my_httpParams, 30000);
	      	HttpConnectionParams.setSoTimeout(my_httpParams, 30000);
		
	    HttpClient httpclient = new DefaultHttpClient(my_httpParams);
	    String URL = getDefinitionsURL(context);
	    URL = URL + ".md5"; 
	    HttpGet request = new HttpGet(URL);
		Logging.d("Checking for new versions at " + URL);
	    HttpResponse response;
		response = httpclient.execute(request);
	    HttpEntity entity = response.getEntity();
	    if (entity != null) 
	    {
	    	String json = convertStreamToString(entity.getContent());
	    	JSONObject jsonObj = new JSONObject(json);
        	String stringVersion =  jsonObj.getString("fileVersion"); 
	    	entity.consumeContent();
    		Logging.d("Found version " + stringVersion + " on the server");
        	try { 
    			defVersion = Integer.parseInt(stringVersion);
    		} catch (NumberFormatException ex) {
    			Logging.d("Server has invalid version number: " + stringVersion);
    		}
	    }
	    return defVersion;
	}

	/**
	 * Returns the date the definitaions were last updated
	 */
	public static Date getLastUpdate(Context context) {
		long lastUpdate = AppPreferencesEngine.getLongPreference(context, "PREF_DEFINITIONS_LAST_UPDATE");
		Date date = new Date();
		date.setTime(lastUpdate);
		return date;
	}

	/**
	 * Runs the given checksum against the checksum definitions. If the checksum
	 * matches one of the checksum in the definitions, a Match object is
	 * returned.
	 * 
	 * @param checksum
	 *            - checksum to check against checksum definitions.
	 * @return Match if the checksum matches a def, else null.
	 */
	protected static DefinitionMatch hashMatch(Context context, String checksum) 
	{
		checkDefinitionsLoaded(context);

		/* Lock down updates while running the hash match */
		synchronized (m_defUpdateSync) {
			DefinitionMetadata match;
			if (checksum != null) {
				match = m_db.lookForMatch(DefinitionType.Checksum.getTypeId(),
						checksum.toUpperCase());
				if (match != null) {
					String id = Definitions.constructDefinitionID(DefinitionType.Checksum.getTypeId(), match.getId());
					return new DefinitionMatch(id, match);
				}
			}
		}
		return null;
	}
	
	/**
	 * 
	 * Insert a definition to the local database cache
	 * 
	 * @param defsVersion version of the definitions being processed
	 * @param defType type of the definition being processed
	 * 
	 */
	protected static void insertDefinitionToDatabase(Context context, int defsVersion, DefinitionType defType, JSONObject jo) 
	{
		try {

			int defId = Integer.parseInt(jo.getString("id"));
			int defType_internal = defType.getTypeId();
			int catId = Integer.parseInt(jo.getString("cat_id"));
			String spy = jo.getString("spy");
			String indexVal = jo.getString(defType.getIndexField());			
			
			/* The follow types do not use hashed values */
			if (defType == DefinitionType.Manifest
					|| defType == DefinitionType.Regex
					|| defType == DefinitionType.PackageName) {
				indexVal = processString(context, indexVal);
			} else {
				/* Make the checksum upper case if it is a checksum */
				if (defType.isUpperCaseIndex()) {
					indexVal = indexVal.toUpperCase();
				}
				indexVal = HashUtils.hashString2MD5(indexVal); 
			}
			m_db.insertDefinition(defsVersion, defId, defType_internal, catId, spy, indexVal, 0);

		} catch (Exception e) {
			Logging.e("Error inserting definition", e);
		}
	}
	
	/**
	 * Loads bundled defs into cache DB and defines their version in preferences
	 */
	private static void loadBundledDefs(Context context) { 
		try {
			/* Clean up any existing def files */
			deleteDefFiles(context);
			
			synchronized (m_defUpdateSync) { 
				try {
					if (!bundledDefExists(context) ) {
						Logging.w("Bundled defs missing - loading empty def set"); 
						return;
					} 
					
					postProcessDefs(context, true); 
					
					String bundledVersion = getBundledVersion(context);
					int bundledVersionNumber = Integer.parseInt(getBundledVersion(context));
					
					/* DefinitionType includes all downloadable definition types */
					DefinitionType[] types = DefinitionType.values();
					for(DefinitionType type : types) {
						unzipAndImport(context, type, bundledVersionNumber);
					} 
					
					loadIndexes(context, bundledVersionNumber);
					
					m_definitionsLoaded = true; 
					m_defSetEmpty = false;
					
					/* The cached version must always agree with the defs version */
					setDefsVersion(context, bundledVersion);
					setCachedDefsVersion(context, bundledVersion);
					setLastUpdate(context, new Date());
					cleanupDefs(context);
				}catch (IOException e) {
					/* Bundled not found and we have no definitions */
					Logging.w("Bundled defs missing - loading empty def set");
				} catch (JSONException e) {
					/* Bundled definitions or prefs.info could not be parsed */
					Logging.w("Bundled defs missing - loading empty def set");
				} catch (WRDefinitionsFileCorrupt e) { 
					/* Bundled file corrupt */
					Logging.w("Bundled defs missing - loading empty def set");
					throw e; 
				}
			}
		} catch (WRDefinitionsFileCorrupt e1) {
			/* Bundled file corrupt */
			Logging.d("A corrupted bundled def error... this should never happen... head for the hills", e1); 
		}
	}
   	
	
	/**
	 * Loads the definitions into memory from the prefs file. Can be called from
	 * many different places to make sure that the definitions are loaded
	 * when accessed.
	 */
	private static synchronized boolean loadDefinitions(Context context) { 
		
		if (m_definitionsLoaded == false) {
			synchronized(m_defUpdateSync) {
			   /* If we have not intialized the def database than do so */
			   if (m_db == null) {
			   	  m_db = new DefinitionsDatabase(context);
			   }
			   
			   /* If we have cached definitions. The latest version of the definitions exist
			    * on disk. 
			    */
			   if (cachedDefExists(context)) {
				   Long startTime = System.currentTimeMillis();
				   Logging.d("Found cached definition files.  Loading them."); 
				   try {
					   /* Load the cached definitions into memory */
					   String cachedVersionString = getCachedDefsVersion(context);
					   int cachedVersion = Integer.parseInt(getCachedDefsVersion(context));
					   loadIndexes(context, cachedVersion);
					   Logging.d("Cached Defs loaded version: " + cachedVersionString); 
					   setDefsVersion(context, cachedVersionString);
					   m_definitionsLoaded = true;
					   m_defSetEmpty = false; 
					   
					   /* Cleanup any old definitions */
					    m_db.cleanupOldDefs(cachedVersion);
				   }catch (Exception ex) {
					   /* If we get an exception while loading the defs revert back to the bundled
					    * Defs.
					    */
					   Logging.d("Error loading definitions, reverting to bundled"); 
					   loadBundledDefs(context);
				   }
				   
				   Logging.i(String.format("TIMER: load cached defintions: %d", (System.currentTimeMillis() - startTime)/1000));
			   }else {
				   /* No cached definition available! Revert back to bundled! */
				   Long startTime = System.currentTimeMillis();
				   Logging.d("No cached definition file found.  Loading bundled defs");
				   Definitions.loadBundledDefs(context);
				   Logging.i(String.format("TIMER: load bundled defintions: %d", (System.currentTimeMillis() - startTime)/1000));
			   }
			 }
			 m_db.getCount();
		}
		return true;
	}
	
	private static void loadIndexes(Context context, int defVersion) {
		DefinitionType[] types = DefinitionType.values();
		for(DefinitionType type : types) {
			if (type.isArrayIndex()) {
				switch (type) {
					case PackageName:
						m_packageIndex = null; 
						m_packageIndex = m_db.loadDefIndexArray(context, DefinitionType.PackageName.getTypeId(), defVersion); 
						break;
					
					case Regex:
						m_regexIndex = null;
						m_regexIndex = m_db.loadDefIndexArray(context, DefinitionType.Regex.getTypeId(), defVersion); 
						break;
					case Manifest:
						m_manifestIndex = null;
						m_manifestPatterns = null;
						m_manifestIndex = m_db.loadDefIndexArray(context, DefinitionType.Manifest.getTypeId(), defVersion); 
						break;
				}
			}
		}
	}
	
	/**
	 * This function checks the manifest name (package name), against a set of
	 * regular expressions. If a manifest name matches one of the regular
	 * expressions, a Match object is returned.
	 */
	protected static DefinitionMatch manifestMatch(Context context, String name) 
	{
		checkDefinitionsLoaded(context);
		
		/* Lock down updates while running the hash match */
		synchronized (m_defUpdateSync) {
			if (m_manifestIndex != null && name != null)
			{
				java.util.Iterator<String> it = m_manifestIndex.keySet().iterator();
				
				/* Iterate over the regular expressions*/
				while (it.hasNext()) {
					/* Get the current regular expression to compile*/
					try {
						String nextExpression = it.next();
						if (m_manifestPatterns == null)
							m_manifestPatterns = new HashMap<String, Pattern>();
					
						Pattern quickPattern = m_manifestPatterns.get(nextExpression); 
						if (quickPattern == null) {
							quickPattern = Pattern.compile(nextExpression.trim(), Pattern.DOTALL);
							m_manifestPatterns.put(nextExpression, quickPattern);
						}
					
						/* Check for a match */
						Matcher matcher = quickPattern.matcher(name);
						if (matcher.matches()) {
							/* Get the definition ID of the match */
							String id = Definitions.constructDefinitionID(DefinitionType.Manifest.getTypeId(), m_manifestIndex.get(nextExpression));
							return new DefinitionMatch(id, Definitions.getDefinitionMetadata(context, id));
						}
					}catch(IllegalArgumentException e) {
						Logging.e("IllegalArgumentException scanning package with regex", e); 
					} 
				}
			}
		}
		return null;
	}
	
	/**
	 * 
	 * Matches the Package name of an APK against the package names in the definitions.
	 * A leading or trailing "." acts as a wildcard.
	 * 
	 * @param packageName Package Name to check for malware
	 * @return Match - Will return the definition match for a package, or null if not found
	 */
	protected static DefinitionMatch packageNameDefMatch(Context context, String packageName) {
		checkDefinitionsLoaded(context);

		/* Lock down updates while running the hash match */
		synchronized (m_defUpdateSync) {
			if (m_packageIndex != null && packageName != null)
			{
				java.util.Iterator<String> it = m_packageIndex.keySet().iterator();
				
				/* Iterate over the package name expressions*/
				while (it.hasNext()) {
					/* Get the current basic expression to compare*/
					String nextbasic = it.next();
					if (nextbasic == null) {
						Logging.e("Def package name is set to null");
						continue;
					}			
					
					boolean startsWithWildcard = nextbasic.startsWith(".");
					boolean endsWithWildcard = nextbasic.endsWith(".");
					boolean containsWildCard = (startsWithWildcard && endsWithWildcard);
							
					String lowerBasic = nextbasic.toLowerCase();
					packageName = packageName.toLowerCase(); 
					
					/* Check for a match */
					if (containsWildCard && packageName.contains(lowerBasic)) {
						String id = Definitions.constructDefinitionID(DefinitionType.PackageName.getTypeId(), m_packageIndex.get(nextbasic));
						return new DefinitionMatch(id, Definitions.getDefinitionMetadata(context, id));
					} else if (startsWithWildcard && packageName.endsWith(lowerBasic)) {
						String id = Definitions.constructDefinitionID(DefinitionType.PackageName.getTypeId(), m_packageIndex.get(nextbasic));
						return new DefinitionMatch(id, Definitions.getDefinitionMetadata(context, id));
					}if (endsWithWildcard && packageName.startsWith(lowerBasic)) {
						String id = Definitions.constructDefinitionID(DefinitionType.PackageName.getTypeId(), m_packageIndex.get(nextbasic));
						return new DefinitionMatch(id, Definitions.getDefinitionMetadata(context, id));
					} else if (packageName.equals(lowerBasic)) {
						String id = Definitions.constructDefinitionID(DefinitionType.PackageName.getTypeId(), m_packageIndex.get(nextbasic));
						return new DefinitionMatch(id, Definitions.getDefinitionMetadata(context, id));
					}
				}
			}
		}
		return null;
	}	
	
	/**
	 * 
	 * Decrypts an incoming defs file into a temp location where it can be used. 
	 */
	private static void postProcessDefs(Context context, Boolean isBundledDefs) throws WRDefinitionsFileCorrupt, FileNotFoundException {
		try {
			
			/* Create a buffer output stream to hold the definitions */
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			InputStream inStream;
			/* If the bundled defs=true, grab the pre-bundled definitions.  Else grab the downloaded ones */
			if (isBundledDefs) {
				inStream = context.getAssets().open(DEF_FILENAME); 
			}else {
				inStream = context.openFileInput(INCDEF_TMP);
			}
			
			/* Decode the input stream */
			Extracto.extractStream("DEFINITIONS_KEY_PLACEHOLDER",inStream,baos);
		
	    	/* Close the definition file */
	    	inStream.close();
	    	
	    	/* Open the temp file to hold the definitions and write our buffer stream to the file */
			FileOutputStream fOut = context.openFileOutput(INCDEF_TMP, Context.MODE_PRIVATE);
			baos.writeTo(fOut);
			baos.close();
   
			fOut.close();
		}catch (FileNotFoundException e) {
			Logging.d("Error decrypting defs", e);
			throw e;
		}catch (IOException e) {
	    	/*  If this is a bundled def file and we get an error decrypting then the APK is bad. */
	    	Logging.d("Error saving decrypting defs, or decrypting the stream", e);
	    	throw new WRDefinitionsFileCorrupt("The definitions file is corrupted.");
	    	 
	     }
	}
	
	private static String processString(Context context, String stringToProcess) {
		String result = null;
		if (stringToProcess != null) {
			result =  Extracto.funkifyString(stringToProcess);
		}
		return result;
	}
	
	/**
	 * Checks the package name against the registry of regular expressions.
	 * 
	 * @param packageName - Package Name to check for malware
	 * @return  DefinitionMatch match - Will return the definition match for a package, or null if not found
	 */
	protected static DefinitionMatch regExDefMatch(Context context, String packageName) 
	{
		checkDefinitionsLoaded(context);
		
		/* Lock down updates while running the hash match */
		synchronized(m_defUpdateSync) {
			if (m_regexIndex != null && packageName != null)
			{
				java.util.Iterator<String> it = m_regexIndex.keySet().iterator();
				
				/* Iterate over the regular expressions*/
				while (it.hasNext()) {
					/* Get the current regular expression to compile*/
					String nextExpression = it.next();
					
					/* Check for a match */
					if (packageName.matches(nextExpression)) {
						String id = Definitions.constructDefinitionID(DefinitionType.Regex.getTypeId(),m_regexIndex.get(nextExpression));
						return new DefinitionMatch(id, Definitions.getDefinitionMetadata(context, id));
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Forces the definitions to be loaded again.
	 */
	public static synchronized void reloadDefinitions(Context context) {
		m_definitionsLoaded = false;
		Logging.d("Reload Definitions Called"); 
		loadDefinitions(context);
	} 
	
	/**
	 * Sets defs empty, reloads them and restores the default definitions URL
	 */
	public static void resetDefs(Context context) {
		Logging.d("Resetting definitions"); 
		synchronized(m_defUpdateSync) {
			m_definitionsLoaded = false;
			setLastUpdate(context, new Date(0));
			m_defSetEmpty =  true;
			setDefsVersion(context, "0"); 
			AppPreferencesEngine.setBooleanPreference(context, "PREF_CACHED_DEFS_EXIST", false);
			deleteDefFiles(context);
			loadDefinitions(context);
			setDefinitionsURL(context, DEF_FULLURL);
		}
	}

	/**
	 * Sets the version of the cached definition - - the only reason this is saved is in the
	 * event of a crash durring def update we can roll back to the last state.  Should never be called outside this class
	 */
	private static void setCachedDefsVersion(Context context, String version) {
		AppPreferencesEngine.setStringPreference(context, "PREF_CACHED_DEFINITIONS_FILE_VERSION", version); 
	}
	

	/**
	 * If set to true, a def update is in progress
	 */
	private  static synchronized void setDefUpdateInProgress(boolean inProgress) {
		m_defUpdateInProgress = inProgress;
	}

	public static void setDefinitionsURL(Context context, String stringURL) {
		setDefinitionsURL(context, stringURL, true);
	}
		
	/**
	 * Sets the location defs will be download from
	 * 
	 * @param stringURL Pass null to clear and set back to default
	 */
	public static void setDefinitionsURL(Context context, String stringURL, boolean cloudScanning) {		
		/* Check that we are actually changing the url */
		if (stringURL != null && !DEF_FULLURL.equals(stringURL)) { 
			AppPreferencesEngine.setStringPreference(context, "PREF_DEF_FULL_URL_PATH", stringURL);
		}else {
			/* If either this is null. Set everything back to default */
			AppPreferencesEngine.removePreference(context, "PREF_DEF_FULL_URL_PATH");
		}
		
		/* if clouding scanning is enabled. Turn it on by removing this setting.  Else Turn it off by setting the preference type  */
		 if(cloudScanning == false) {
			 AppPreferencesEngine.setBooleanPreference(context, "PREF_USE_CLOUD_BASED_SCANNING", cloudScanning);
		 }else {
			 AppPreferencesEngine.removePreference(context,"PREF_USE_CLOUD_BASED_SCANNING");
		 }
	}

	/**
	 * Stores the version of the loaded definitions
	 */
	private static void setDefsVersion(Context context, String version) {
		if (!version.equals(getDefsVersion(context)))
			AppPreferencesEngine.setStringPreference(context, "PREF_DEFINITIONS_FILE_VERSION", version);
	}
	
	/**
	 * Sets the date and time the defs were last upated on the device
	 */
	private static void setLastUpdate(Context context, Date date) {
		AppPreferencesEngine.setLongPreference(context, "PREF_DEFINITIONS_LAST_UPDATE", date.getTime());
	}
		
	/**
	 * Unzips and imports definitions of the given DefinitionType from the decoded temp file
	 */
	protected static void unzipAndImport(Context context, DefinitionType type, int defVersion) throws IOException, FileNotFoundException, JSONException {
		
		String fileName = "";
		switch (type) {
			case PackageName:
				fileName = "package_name" ;
				break;
				
			case Regex:
				fileName = "package_regex";
				break;
				
			case Manifest:
				fileName = "manifest";
				break;
				
			case CertChecksum:
				fileName = "cert_checksum";
				break;
				
			case Checksum:
				fileName = "checksum";
				break;
				
			case FileName:
				fileName = "filename";
				break;
				
			default:
				Logging.d("An unknown file name was requested"); 
				break;
		}
			
		/* Make sure we have a valid file name */
		if (fileName != "") {
			FileInputStream fInStream = context.openFileInput(INCDEF_TMP); 
			ZipInputStream zInStream = new ZipInputStream(fInStream);           
   
            ZipEntry entry;
            while((entry = zInStream.getNextEntry())!=null)
            {            	 
            	if (entry.getName().contains(fileName)) {     
            		byte[] buffer = new byte[1024];
            		int count;
            		
            		ByteArrayOutputStream baos = new ByteArrayOutputStream();
            		while ((count = zInStream.read(buffer)) != -1) 
					{
            			baos.write(buffer, 0, count);					
					}
            		
            		String full = new String(baos.toByteArray()); 
            		JSONArray JArray = new JSONArray(full);           	
            	   	 
            		/* BEGIN: Transaction around inserting definitions */
            		/* We do not need to delete the old definitions, 
            		 * they can continue to be used while we download the new. 
            		 * Try in finally guarantees the commit/rollback
            		 */         	
            		m_db.beginUpdate();

            		try
            		{ 
            			/* Insert to the definiton database */
		    			for (int cnt=0; cnt < JArray.length(); cnt++) {
		    				JSONObject JOb = JArray.getJSONObject(cnt);	 
		    				insertDefinitionToDatabase(context, defVersion, type, JOb);
		    			}		      	
            			
            		}finally {  
            			m_db.endUpdate();
            		}
		              /* END: Transaction around inserting definitions */    
            	} 
            }	      
            zInStream.close();
            /* We have succesfully imported defs. Save a prefences noting that defs are cached */
            AppPreferencesEngine.setBooleanPreference(context, "PREF_CACHED_DEFS_EXIST", true);
		}
	}
	
	/**
     * 
     * Updates the definitions.  If a def update fails for any reason this method rolls back
     * to the previously loaded definitions.
     */
	public static synchronized void updateDefinitions(Context context) throws IOException, ClientProtocolException, WRDefinitionsFileCorrupt  {
		/* Check if there is an updated in progress
		 * if a def update is already in progress
		 * exit the method.  LoadDefinition will just use
		 * what is already in memory
		 */
		if(!getDefUpdateInProgress()) {
			setDefUpdateInProgress(true);
		}else {
			/* Do nothing, a def update is already running */
			return;
		}
		
		/* Wrap this in a try just so we can make sure def update in progress gets reset */
		try {
				/* Make sure some one else is not downloading at the same time */
			synchronized (m_defUpdateSync) {
		
				try {
            	
					/* Open a connection to the cache definition DB  if needed)*/
					if (m_db == null) {
						m_db = new DefinitionsDatabase(context);
					}
            
					/* Get the latest defs version sitting on the server */
					int defVersion = Definitions.getDefsVersionOnServer(context);
				
					int currentDefVersion; 	/* The version of our local definitions */
					try {
					   	/* Get the version of the currently loaded definitions */
						currentDefVersion = Integer.parseInt(Definitions.getDefsVersion(context));
					} catch(NumberFormatException ex) {
						Logging.d("Error parsing the definition version number or there is no local version"); 
						currentDefVersion = 0;
					}
					
					setLastUpdate(context, new Date());
			
					/* Need the version on the phone to be less than the version on the server */
					if (defVersion > currentDefVersion) {
					    	
							/* Download the definitions to a TMP location */
							Definitions.downloadNewDefs(context);
						
							/* Decrypt the definitions, unzip them and insert them to the database */
							Long startTime = System.currentTimeMillis();
							
							Definitions.postProcessDefs(context, false);
							
							/* DefinitionType includes all downloadable definition types */
							DefinitionType[] types = DefinitionType.values();
							for(DefinitionType type : types) {
								Definitions.unzipAndImport(context, type, defVersion);
							}

							loadIndexes(context, defVersion); 
							m_definitionsLoaded = true;
							m_defSetEmpty = false;
							Definitions.setDefsVersion(context, String.valueOf(defVersion));
							Definitions.setCachedDefsVersion(context, String.valueOf(defVersion));
							Definitions.setLastUpdate(context, new Date());
							int finalDefs = Integer.parseInt(Definitions.getDefsVersion(context));
						
							/* Get rid of the old definitions */
							m_db.cleanupOldDefs(finalDefs);
						
							Logging.i(String.format("TIMER: update defintions: %d", (System.currentTimeMillis()-startTime)/1000));
					} else {
						loadDefinitions(context); 
					}
					cleanupDefs(context);
                   
				}catch(IOException e){
					AppPreferencesEngine.setLongPreference(context, "PREF_LAST_DEF_UPDATE_FAILURE", new Date().getTime());
					Logging.d("Error loading definitions rolling back to previous version", e);
					m_definitionsLoaded = false;
					cleanupDefs(context);
					loadDefinitions(context); 
					
					throw e;
				} catch (JSONException e) {
					AppPreferencesEngine.setLongPreference(context, "PREF_LAST_DEF_UPDATE_FAILURE", new Date().getTime());
					Logging.d("Invalid JSON while loading definitions rolling back to previous version", e);
					m_definitionsLoaded = false;
					cleanupDefs(context);
					loadDefinitions(context); 
				}catch (WRDefinitionsFileCorrupt e) {
					AppPreferencesEngine.setLongPreference(context, "PREF_LAST_DEF_UPDATE_FAILURE", new Date().getTime());
					Logging.d("Error while downloading the definitions.  Rolling back to previous version", e);
					m_definitionsLoaded = false;
					cleanupDefs(context);
					loadDefinitions(context); 
					throw e;
				} 
			}
		}
		catch(NullPointerException ex)
		{
			Logging.e("NullPointerException processing def update", ex);
			AppPreferencesEngine.setLongPreference(context, "PREF_LAST_DEF_UPDATE_FAILURE", new Date().getTime());
			throw new WRDefinitionsFileCorrupt("NullPointerException processing def update");
		}
		catch(OutOfMemoryError ex)
		{
			Logging.e("OutOfMemoryError processing def update", ex);
			AppPreferencesEngine.setLongPreference(context, "PREF_LAST_DEF_UPDATE_FAILURE", new Date().getTime());
			throw new WRDefinitionsFileCorrupt("OutOfMemoryError processing def update");
		}
		finally {
			/* Are we in a defupdate still? */
			if(getDefUpdateInProgress() == true) {
				setDefUpdateInProgress(false);
			}
		} 
 
	}
	
	/**
	 * Checks whether the zip holds more than one root-level entry with the same name.
	 * Detections are returned as malware with single "trojan detected" category.
	 */
	protected static DefinitionMatch zipMatch(Context context, String fileName)
	{
		checkDefinitionsLoaded(context);
		/* Lock down updates while running the hash match */
		synchronized (m_defUpdateSync) {
			if(null != fileName)
			{
				FileInputStream inStream = null;
				ZipInputStream zInStream = null;
				try {
					inStream = new FileInputStream(fileName);
					zInStream = new ZipInputStream(inStream);
					Set<String> subNames = new HashSet<String>();
					ZipEntry entry;
					while((entry = zInStream.getNextEntry())!=null)
					{
						String entryName = entry.getName();
						/* A duplicate root entry is reported as malware; entries in subdirectories are skipped */
						if (!entryName.contains("/")
								&& !subNames.add(entryName)) {
							Logging.e("Detected duplicate root entry: " + entryName);
							/* Trojan Multiple Detection */
							return new DefinitionMatch(""+9991, new DefinitionMetadata("Multiple.Dex.Entries", DefinitionCategoryEnum.Trojan, 9991));
						}
					}			
				}catch (IOException e) {
					// Unable to open zip
				}finally {
					if (zInStream != null) {
		    			try {
		    				zInStream.close();
		    				zInStream = null;
						} catch (IOException e) {
							
						}
		    		}
		    		if (inStream != null) {
		    			try {
		    				inStream.close();
		    				inStream = null;
						} catch (IOException e) {
							
						}
		    		}
				}
			}				
		}//synchronized
		return null;
	}

	/**
	 * Identifies all definition types used by the SDK. 
	 */
	public enum DefinitionType {
		PackageName(true, "packagename", false, DEFINITION_TYPE_PACKAGE_NAME), 
		Regex(true, "packageregexname", false, DEFINITION_TYPE_REGEX), 
		Checksum(false, "checksum", true, DEFINITION_TYPE_CHECKSUM),
		Manifest(true, "manifestregexname", false, DEFINITION_TYPE_MANIFEST),
		CertChecksum(false, "checksum", true, DEFINITION_TYPE_CERT),
		FileName(false, "filename", false, DEFINITION_TYPE_FILE_NAME);
		
	    private final Boolean indexIsArray;
		private final String indexFieldName;
		private final Boolean indexIsUpperCase;
		private final int typeId;

		DefinitionType(Boolean indexIsArray, String indexField, Boolean indexIsUpperCase, int defTypeId) {
	        this.indexIsArray = indexIsArray;
	        this.indexFieldName = indexField;
	        this.indexIsUpperCase = indexIsUpperCase; 
	        this.typeId = defTypeId;
	    }
		
	    public String getIndexField() {
	        return indexFieldName;
	    }
	    
	    public int getTypeId() {
	        return typeId;
	    }
	    
	    public boolean isArrayIndex() {
	        return indexIsArray;
	    }
	    
	    public boolean isUpperCaseIndex() {
	        return indexIsUpperCase;
	    }

	}

	/**
	 * Thrown when the definitions file is corrupt
	 */
	@SuppressWarnings("serial")
	public static class WRDefinitionsFileCorrupt extends Exception {
		
		WRDefinitionsFileCorrupt(String string) {
			super(string);
		}	

	}

}
