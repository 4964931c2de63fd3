/*
 * Runs a malware scan of installed apps, the device data directory and the storage directories on
 * a background thread, matching each package and file against local definitions and a cloud lookup
 * and reporting progress and results to registered listeners. startScan refuses to start while a
 * scan is flagged in progress, takes a partial wake lock and starts doScan. doScan updates
 * definitions, passes each installed package to scanPackage, walks directories through scanPath
 * and scanPathPrim, which call scanFile per file, then drains the cloud scan queue. All state is
 * static and shared: a result cache keyed by path and short CRC, counters, listeners and the
 * cancel flag. scanComplete, run from doScan's finally block, resets counters, clears the flags
 * and notifies listeners.
 */
package com.obdator.engine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so scan state, counters, the result cache and the listener list are
 * shared by every caller in the process.
 */
public class Scanner {
	/**
	 * Broadcast action indicating the scan state has changed. 
	 * In practice, this is called when a scan is starting and when it finishes.
	 */
	public static final String ACTION_SCAN_STATE_CHANGED = "com.obdator.security.action.SCAN_STATE_CHANGED";
	
    /**
     * Used as the wake lock tag in startScan.
     */
    private static final String TAG = "WebrootSecurity";
    /**
     * Lock guarding m_scanResultsCache and m_cacheDefFileVersion in addToCache and checkCache.
     */
    private static Object m_cacheSync = new Object();
    /**
     * Definitions version the cached entries belong to; checkCache clears the cache and stores the
     * new version whenever the current definitions version differs, so entries never outlive a
     * definitions update.
     */
    private static String m_cacheDefFileVersion = "";
    /**
     * Maps a file path to the JSON record built by addToCache with keys shortCrc, installedApp,
     * packageName, md5, filePath and certChecksums.
     */
    private static HashMap<String,JSONObject> m_scanResultsCache = new HashMap<String,JSONObject> ();
    /**
     * Counters are changed only through the static synchronized methods below, which lock the
     * Scanner class; resetCounters zeroes all three.
     */
    private static Integer m_threatsFound = 0;
    private static Integer m_appsScanned = 0;
    private static Integer m_filesScanned = 0;
	/**
	 * shouldHashFile matches these as case-sensitive suffixes, so "classes.dex" is hashed but
	 * "CLASSES.DEX" is not unless it starts with the APK signature.
	 */
	private static String[] m_fileExtensionsToHash = ".arsc .bin .jar .dex".split(" ");
    /**
     * Each notify method holds this list's lock while calling listeners and drops any listener
     * that throws.
     */
    private static ArrayList<ScannerListener> m_listeners = new ArrayList<ScannerListener>();
    /**
     * When set, scanPackage hands it package data and uses its return value as the package MD5
     * instead of hashing the file.
     */
    private static ScannerInternalDelegate m_internalDelegate = null;
    /**
     * Remaining number of times recreateScanResultsCache may replace the cache map; once it
     * reaches zero the existing map is kept.
     */
    private static int recreateScanResultsCacheMaxCount = 5;
    /**
     * Lazily filled by myVersion; holds "X" if the package lookup failed.
     */
    private static String m_myVersion = null;
    /**
     * Context of the latest startScan call; doScan and processCloudScanResults use it rather than
     * a parameter.
     */
    static Context m_context;
    static Thread m_scanThread;
    /**
     * Replaced on each startScan; doScan copies it to a local so it releases the lock it started
     * with even if a new scan has already replaced this field.
     */
    static PowerManager.WakeLock m_wakeLock;
    /**
     * Guards m_scanInProgress, the flag resets in startScan and scanComplete, and the wake lock
     * release.
     */
    static Object m_scanSync = new Object();
    private static boolean m_scanInProgress = false;
    /**
     * Set by cancelScan and polled without locking between apps, directory entries and scan
     * phases.
     */
    private static boolean m_cancelScanRequest = false;
    
    /**
     * Used to determine percentage of current scan progress.
     * Only used for updating ScanProgress.ScanningFiles events.
     */
    static long m_currentFileOnSDCard = 0;
    
    /**
     * Used to determine percentage of current scan progress.
     * Only used for updating ScanProgress.ScanningFiles events.
     */
    static long m_filesOnSDCard = 0;
    
    /**
     * If startScan is passed a oneOffListener, then that listener will be added
     * to the ScannerListener list at the begining of the scan and removed once the
     * scan is complete.
     */
    private static ScannerListener m_oneOffListener = null;
    
    /**
     * Progress bands: 0 while definitions update, 25 to 49 for installed apps, 50 to 100 for
     * storage, then cloud results. Every return, normal or early, runs the finally block, which
     * ends list updates and calls scanComplete, so listeners always get a completion event.
     */
    private static Runnable doScan = new Runnable() {
		@Override
		public void run() {
			// Captured before any work so the finally block releases exactly this lock.
			final PowerManager.WakeLock wakeLock = m_wakeLock;
			long tmpTimer = 0;
			long tmpTimerDiff;

			// Each beginUpdate is paired with an endUpdate in the finally block, including on
			// early returns.
			MalwareFoundFileList.beginUpdate(m_context);
			MalwareFoundAppList.beginUpdate(m_context);
			try {
				// A cancel before anything starts still goes through the finally block and
				// scanComplete.
				if(checkIfScanCancelled()) { return; }
				
				ArrayList<String> appNames = new ArrayList<String>();
				ArrayList<String> filesFound = new ArrayList<String>();
				
				// Clearing both lists makes them reflect only this scan's findings.
				MalwareFoundFileList.clearList(m_context);
				MalwareFoundAppList.clearList(m_context);
				tellListenersScanStarting();
				resetCounters();
				updateProgress(ScannerListener.ScanProgressEventType.UpdatingDefs, 0);
				try {
					Definitions.updateDefinitions(m_context);
				} catch (Exception ex) {
					Logging.e("Scan definitions update failed.", ex);
					// defUpdateFailed returns true when no listener objects (including when there
					// are no listeners), so the scan continues on the existing definitions; any
					// listener returning false cancels the scan here.
					if (!defUpdateFailed(ex)) {
						updateProgress(ScannerListener.ScanProgressEventType.ScanCanceled, 100);
						return;
					}
				}
				
				// Started after the definitions update, so the logged scan time excludes it.
				tmpTimer = System.currentTimeMillis();
				// Sent here once definitions are ready and again from scanComplete.
				broadcastScanStateChanged();
				if(checkIfScanCancelled()) { return; }
				updateProgress(ScannerListener.ScanProgressEventType.ScanningInstalledApps, 25);
				
				ScanLog.startLog(m_context);
				ScanLog.addMessage("Scanning Installed Apps");
				
				try {
					List<ApplicationInfo> installedApps = m_context.getPackageManager().getInstalledApplications(0);
					Logging.d("PackageManager reports that there are " + installedApps.size() + " installed applications");
					for (int i = 0; i < installedApps.size(); i++) {
						if(checkIfScanCancelled()) { return; }
						ApplicationInfo curApp = installedApps.get(i);
						// Integer division keeps this in 25 to 49; for example i = 10 of 40 apps
						// gives 250/40 = 6, plus 25 is 31.
						updateProgress(ScannerListener.ScanProgressEventType.ScanningInstalledApps, Math.round(25*i/installedApps.size()) + 25, m_context.getPackageManager().getApplicationLabel(curApp).toString());
						// Passed as an installed package with no archive data and asynchronous
						// cloud lookup, so packages with no local match are queued and resolved in
						// processCloudScanResults below.
						Scanner.scanPackage(m_context, curApp.packageName, false, null, null, null, null, false);
						incrementAppsScanned();
					}
				} catch (NullPointerException ex) {
					// Rethrows with a message naming which of the context or its package manager
					// was null; any other null pointer is rethrown unchanged.
					if (m_context == null) {
						throw new NullPointerException("!!! m_context is NULL " + ex.getMessage());
					} else if (m_context.getPackageManager() == null) {
						throw new NullPointerException("!!! m_context.getPackageManager() is NULL " + ex.getMessage());						
					} else {
						throw ex;
					}
				}
				
				ScanLog.addMessage("Finished Scanning Installed Apps");
				
				updateProgress(ScannerListener.ScanProgressEventType.ScanningFiles, 50);
				if(checkIfScanCancelled()) { return; }
				ScanLog.addMessage("Scanning Storage");
				// isSDCardPath is false here, so the data directory does not move the
				// ScanningFiles percentage.
				Scanner.scanPath(m_context, Environment.getDataDirectory().getPath(), filesFound, false, false);
				
				ArrayList<File> sdCards = getSDCardDirectories();
				
				// The storage roots are counted first so scanPathPrim can turn each scanned file
				// into a fraction of the total.
				m_currentFileOnSDCard = 0;
				m_filesOnSDCard = 0;
				for (File curSDCard : sdCards) {
					// countFilesInPath skips the same entries as scanPathPrim (network paths,
					// symlinks, depth over 99, unlistable directories), keeping the count in step
					// with the files actually scanned.
					m_filesOnSDCard += countFilesInPath(m_context, curSDCard.getAbsolutePath(), 1);
				}
				
				for (File curSDCard : sdCards) {
					// filesFound is shared across the data directory and all roots, so it
					// accumulates every flagged file of the scan.
					scanPath(m_context, curSDCard.getAbsolutePath(), filesFound, true, false);
				}
				if(checkIfScanCancelled()) { return; }
				ScanLog.addMessage("Finished Scanning Storage");
				
				ScanLog.addMessage("Cloud Based Scans");
				// Blocks until queued cloud lookups finish and adds their threats to the counter
				// before the scan is reported complete.
				processCloudScanResults(m_context);
				ScanLog.addMessage("Finished Cloud Based Scans");
				
				AppPreferencesEngine.setLongPreference(m_context, "last_scan", (new Date()).getTime());
				// appNames is not added to in this method, so the stored count is the number of
				// flagged files in filesFound.
				AppPreferencesEngine.setIntPreference(m_context, "quarantine_items_detected_last_scan", appNames.size() + filesFound.size());
				AppPreferencesEngine.setIntPreference(m_context, "quarantine_count_since_last_scan", 0);
				// Cleared only on a full run; early returns leave the field set.
				m_scanThread = null;
				
			} finally {
				// Order matters: the log stops and list updates end before scanComplete notifies
				// listeners, and the wake lock is released last.
				tmpTimerDiff = System.currentTimeMillis() - tmpTimer;
				Logging.i(String.format("TIMER: scan: %d", tmpTimerDiff/ 1000));
				ScanLog.stopLog();
				MalwareFoundFileList.endUpdate(m_context);
				MalwareFoundAppList.endUpdate(m_context);
				Scanner.scanComplete();
				synchronized (m_scanSync) {
					if (wakeLock.isHeld()) wakeLock.release();
				}
			}
		}
	};
	
	/**
	 * Broadcasts ACTION_SCAN_STATE_CHANGED with no extras using the stored scan context.
	 */
	static void broadcastScanStateChanged() {
		m_context.sendBroadcast(new Intent(ACTION_SCAN_STATE_CHANGED));
	}
	
	/**
	 * Recursively counts regular files under curPath, returning 0 for null, network paths,
	 * symlinks, unlistable directories or depth over 99, and a partial count once a cancel is
	 * requested. Callers start at depth 1, so at most 99 levels are counted. A StackOverflowError
	 * is turned into a RuntimeException naming the path.
	 */
	protected static long countFilesInPath(Context context, String curPath, int depth) {
		long numFiles = 0;
		if (curPath == null) { return 0; }
		if (isNetworkPath(curPath)) { return 0; }
		if (m_cancelScanRequest) { return 0; }
		if (depth > 99) { return 0; }
		
		try {
			File curDir = new File(curPath);
			File[] files;
			
			try {
				// isSymlink throws IOException when canonical paths cannot be resolved; such a
				// path counts as empty.
				if (isSymlink(curDir)) { return 0; }
			} catch (IOException ex) {
				return 0;
			}
			
			try {
				files = curDir.listFiles();
				// listFiles returns null for a non-directory or on an I/O error.
				if (files == null) {
					return 0;
				} 
			} catch (SecurityException ex) {
				return 0;
			} catch (java.lang.OutOfMemoryError ex) {
				return 0;
			}
			
			for (int j = 0; j < files.length; j++) {
				if (m_cancelScanRequest) { return numFiles; }
				if (files[j].isDirectory()) {
					numFiles += countFilesInPath(context, files[j].getPath(), depth + 1);
				} else if (files[j].isFile()) {
					numFiles++;
				}
			}
		} catch (StackOverflowError ex) {
			Logging.e("StackOverflowError exception while scanning: " + curPath);
			throw new RuntimeException("StackOverflowError exception while scanning: " + curPath);
		}		
		return numFiles;
	}
	
	/**
	 * Asks listeners in order whether the scan may go on; once one returns false the rest are not
	 * asked and the result stays false. A listener that throws is removed and leaves the result
	 * unchanged.
	 */
	static boolean defUpdateFailed(Exception ex) {
		boolean handled = true;
		synchronized (m_listeners) {
			for (int i = 0; i < m_listeners.size(); i++) {
				try {
					if (handled) {
						handled = m_listeners.get(i).defUpdateFailed(ex);
					}
				} catch (Exception thrownEx) {
					Logging.e("Bad scanner listener encountered", thrownEx);
					m_listeners.remove(i);
				}
			}
		}
		return handled;
	}
	
	/**
	 * Returns the text after the last slash: "/sdcard/a/b.apk" gives "b.apk", a path without a
	 * slash is returned whole, and a trailing slash gives an empty name.
	 */
	private static String extractFileName(String filePath) {
		//  Get the file name from the full path
		if (filePath.indexOf("/") >= 0) {
			return filePath.substring(filePath.lastIndexOf("/") + 1);
		} else {
			return filePath;
		}
	}
	
	/**
	 * defList must be non-empty, or get(0) throws. For [PUA match, trojan match] the trojan match
	 * is returned; for a single element or an all-PUA list the first element is returned.
	 */
	private static DefinitionMatch filterMultipleDefinitionMatches(Context context, List<DefinitionMatch> defList) {
		if (defList.size() > 1) {
			for (int i = 0; i < defList.size(); i++) {
				// Prefer the first match whose threat category is anything other than
				// "Potentially Unwanted Applications".
				if (!defList.get(i).getDefinitionMetadata().getCategory().isPUA()) {
					return defList.get(i);
				}
			}
		}
		return defList.get(0);
	}
	
	/**
	 * Reports the cancellation. The finally block of the scan thread ends the updates and
	 * completes the scan.
	 */
	private static void finalizeScan() {
		updateProgress(ScannerListener.ScanProgressEventType.ScanCanceled, 100);
	}
	
	/**
	 * The argument is ignored; returns the current delegate, which may be null.
	 */
	protected static ScannerInternalDelegate getInternalDelegate(ScannerInternalDelegate dummyArg) {
		return m_internalDelegate;
	}
	
	/**
	 * Lists the directory holding external storage and returns each readable entry in it. A
	 * non-emulated path such as "/storage/sdcard0" is cut to its parent "/storage", so sibling
	 * cards like "/storage/sdcard1" are included; an emulated path such as "/storage/emulated/0"
	 * is listed directly, giving its top-level entries. Returns an empty list if that directory is
	 * missing or unlistable.
	 */
	static ArrayList<File> getSDCardDirectories() {
    	ArrayList<File> returnVal = new ArrayList<File>();
    	String pathExtStor = Environment.getExternalStorageDirectory().getPath();
    	if (!pathExtStor.toUpperCase().contains("EMULATED")) {
    		pathExtStor = pathExtStor.substring(0, pathExtStor.lastIndexOf("/"));
    	}
    	
    	File rootSDCardDirectory = new File(pathExtStor);
    	
    	File[] sdCardDirs = rootSDCardDirectory.listFiles();
    	if (rootSDCardDirectory.exists() && sdCardDirs != null) {
    		for (File curDir : sdCardDirs) {
    			if (curDir.canRead()) {
    				returnVal.add( new File(curDir.getAbsolutePath()) );
    			}
    		}
    	}
    	
    	return returnVal;
    }
	
	static synchronized void incrementAppsScanned() {
		m_appsScanned++;
	}
	
	private static synchronized void incrementFilesScanned() {
		m_filesScanned++;
	}
	
	private static synchronized void incrementThreatsFound() {
		incrementThreatsFound(1);
	}
	
	/**
	 * Also used by processCloudScanResults to add a batch of cloud findings at once.
	 */
	private static synchronized void incrementThreatsFound(int delta) {
		m_threatsFound += delta;
		Logging.d("incrementThreatsFound: " + m_threatsFound);
	}
	
	/**
	 * Returns true only when the file opens and its first two bytes are the ZIP signature, so any
	 * ZIP archive passes. A missing file leaves fs null; the close in the finally block then
	 * throws NullPointerException, the outer handler logs a warning and the result stays false.
	 */
	protected static boolean isAPK(String filePath) {
		byte[] scratch = new byte[2];
		boolean firstTwoBytesCorrect = false;
		boolean returnVal = false;

		InputStream fs = null;
		try {
			try {
				fs = new FileInputStream(filePath);
				try {
					if (fs.read(scratch, 0, 2) != 2) {
						// File is too small to be an APK.
						firstTwoBytesCorrect = false;
					} else {
						// APKs are ZIP archives and start with "PK".
						if ((scratch[0] == (byte)0x50) && (scratch[1] == (byte)0x4B)) {
							firstTwoBytesCorrect = true;
						} else {
							firstTwoBytesCorrect = false;
						}
					}
				} catch (IOException ex) {
					Logging.e("Problem reading from file in isAPK", ex);
					firstTwoBytesCorrect = false;
				}
				returnVal = firstTwoBytesCorrect;
			} catch (FileNotFoundException ex) {
			} finally {
				try {
					fs.close();
				} catch (IOException ex) {}
			}
		} catch (NullPointerException ex) {
			if (filePath != null) {
				Logging.w(String.format("Unable to determine isApk for %s:", filePath));
			} else {
				Logging.w("Unable to determine isApk for unknown filename");
			}
		}
		return returnVal;
	}
	
	/**
	 * Both directory walkers use this prefix test to skip network mounts entirely.
	 */
	private static boolean isNetworkPath(String curPath) {
		return curPath.startsWith("/mnt/storage/network");
	}
	
	/**
	 * Reports root when the build tags contain "test-keys" or a file named su exists in any of the
	 * listed directories; it is not used by the scan itself.
	 */
	public static boolean isRootAvailable(){
		boolean rooted = false;
			
		String str = Build.TAGS;
		if(str != null && str.contains("test-keys")){
			rooted = true;
		} else {
			String[] locations = {
				"/sbin/",
				"/system/bin/",
				"/system/xbin/",
				"/data/local/xbin/",
				"/data/local/bin/",
				"/system/sd/xbin/"
			};
			for(String location : locations){
				if(new File(location + "su").exists()){
					rooted = true;
					break;
				}
			}
		}
		return rooted;
	}
	
	/**
	 * Resolves the parent to its canonical form, rebuilds the path with the original name, and
	 * compares its canonical and absolute forms; a difference means the last component is a link.
	 * For example "/sdcard" linked to "/storage/emulated/0" has parent "/" and canonical path
	 * "/storage/emulated/0", so it returns true. A null file throws NullPointerException, which
	 * the handler here does not catch.
	 */
	protected static boolean isSymlink(File file) throws IOException {
		boolean returnVal = false;
		
		try {
			if (file == null) {
				throw new NullPointerException("File must not be null");
			}
			File fileInCanonicalDir = null;
			if (file.getParent() == null) {
		        fileInCanonicalDir = file;
		    } else {
		        File canonicalDir = file.getParentFile().getCanonicalFile();
		        fileInCanonicalDir = new File(canonicalDir, file.getName());
		    }
			
			if (fileInCanonicalDir.getCanonicalFile().equals(fileInCanonicalDir.getAbsoluteFile())) {
				returnVal = false;
			} else {
				returnVal = true;
			}
		} catch (NoSuchElementException ex) {
			try {
				Logging.e("Apparently corrupted file: " + file.getAbsolutePath());
			} catch (Exception ex2) {
			}
		}
		return returnVal;
	}
	
	/**
	 * Looked up once and reused; any failure caches "X" for the rest of the process.
	 */
	private static String myVersion(Context context) {
		if (m_myVersion == null) {
			try {
				m_myVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (Exception ex) {
				m_myVersion = "X";
			}
		}
		return m_myVersion;
	}
	
	/**
	 * True when the package manager returns package info; NameNotFoundException gives false and
	 * other exceptions propagate.
	 */
	public static boolean packageInstalled(Context context, String packageName) {
	    boolean found = true;
	 
	    try {
	    	Object resultObj = context.getPackageManager().getPackageInfo(packageName, 0);
	    	return (resultObj != null);
	    } catch (PackageManager.NameNotFoundException e) {
	    	found = false;
	    }
	 
	    return found;
	}

	
	/**
	 * Called with m_cacheSync held by checkCache after an access failure; replaces the map with an
	 * empty one at most five times over the process lifetime.
	 */
	private static void recreateScanResultsCache() {
		if (recreateScanResultsCacheMaxCount > 0) {
			recreateScanResultsCacheMaxCount--;
			m_scanResultsCache = new HashMap<String, JSONObject>();
		}
	}
	
	/**
	 * Entries replace any earlier entry for the same path. org.json's put drops a key whose value
	 * is null, so file entries stored without an MD5 make a later getString("md5") throw, which
	 * scanFile handles by hashing again.
	 */
	static protected void addToCache(Context context, final String filePath, final long shortCrc, final boolean app, final String packageName, final String md5, final JSONArray certs) {
		Logging.d("Adding " + filePath + " to cache");
	
		JSONObject tmp = null;
		try {
			tmp = new JSONObject();
			tmp.put("shortCrc", shortCrc);
			tmp.put("installedApp", app);
			tmp.put("packageName", packageName);
			tmp.put("md5", md5);
			tmp.put("filePath", filePath);
			tmp.put("certChecksums", certs);
			
			synchronized(m_cacheSync) {
				m_scanResultsCache.put(filePath, tmp);
			}
		} catch (JSONException ex) {
			Logging.d("addToCache failed with JSONException");
		}
	}
	
	/**
	 * certs must be non-null; scanPackage reaches this only after its cloud branch has replaced a
	 * null list with an empty one.
	 */
	static protected void addToCache(Context context, final String filePath, final long shortCrc, final boolean app, final String packageName, final String md5, final ArrayList<Cert> certs) {
		JSONArray array = new JSONArray();
		
		for (int i = 0; i < certs.size(); i++) {
			array.put(certs.get(i).getCertChecksum());
		}
		
		addToCache(context, filePath, shortCrc, app, packageName, md5, array);
	}
	
	/**
	 * Returns the cached record only when the definitions version is unchanged, the path is cached
	 * and the stored shortCrc equals a non-zero current one. For example "/x.jar" cached with 1234
	 * is a hit while it still hashes to 1234; once modified, the CRC differs and null is returned.
	 * A version change clears everything and returns null; a lookup error triggers
	 * recreateScanResultsCache.
	 */
	private static JSONObject checkCache(Context context, final String filePath, final long shortCrc) {
		String curDefFileVersion = Definitions.getDefsVersion(context);

		synchronized(m_cacheSync) {
			try {				
				if (!m_cacheDefFileVersion.equals(curDefFileVersion)) {
					// invalidate the cache
					m_scanResultsCache.clear();
					m_cacheDefFileVersion = curDefFileVersion;
				} else {
					// check the scanResultsCache
					if (m_scanResultsCache.containsKey(filePath)) {
						JSONObject scanResults = m_scanResultsCache.get(filePath);
						
						if ((shortCrc == scanResults.getLong("shortCrc")) && (shortCrc != 0)) {
							Logging.v(filePath + " in cache.  Skipping.");
							return scanResults;
						}
					}
				}
			} catch (Exception ex) {
				Logging.e("Exception accessing scanResultsCache");
				recreateScanResultsCache();
			}
		}
		
		return null;
	}
	
	/**
	 * Uses the cache and a synchronous cloud lookup, so the result is final when it returns.
	 */
	public static boolean scanFile(Context context, String filePath) {
		return scanFile(context, filePath, true, true);
	}
	
	
	/**
	 * On a pending cancel, tells listeners ScanCanceled at 100 and returns true so doScan returns
	 * and its finally block completes the scan.
	 */
	static boolean checkIfScanCancelled() {
		if (m_cancelScanRequest) {
			finalizeScan();
			return true;
		}
		return false;
	}
	
	
	/**
	 * Hashable files (APK signature or listed extension) get an MD5, an ignore-list check and, if
	 * they parse as a package archive, a scanPackage pass; without a cache hit they also get an
	 * MD5 lookup. Every file without a cache hit or earlier match gets a file-name lookup and, if
	 * clean, a cache entry. The finally block notifies listeners on every exit, including early
	 * returns.
	 */
	private static boolean scanFile(Context context, String filePath, boolean cloudScanSynchronous, boolean useCache) {
		Logging.v("Scanning file: " + (m_filesScanned + 1) + " [" + myVersion(context) + ":" + Definitions.getDefsVersion(context) + "] " + filePath);
		EngineLicenseManager.checkLicenseValid(context);

		DefinitionMatch ql = null;
		boolean malwareFound = false;
		JSONObject scanResults = null;

		MemoryManager.checkMemory(context);
		try {
			
			long shortCRC = HashUtils.shortCRCFile(filePath);
			JSONArray certChecksums = new JSONArray();
			
			// A CRC of -1 ends this file with false; listeners are still told through the finally
			// block.
			if (shortCRC == -1) { return false; }
			
			// Without the cache, the result is not added to the cache either.
			if (useCache) { scanResults = checkCache(context, filePath, shortCRC); } else { shortCRC = 0; }
			String md5 = null;
			String bareFileName = null;
			
			if (shouldHashFile(filePath)) {
				if (scanResults != null) {
					// A cache hit saves rehashing; if the record has no md5 key, the file is
					// hashed again.
					try {
						md5 = scanResults.getString("md5");
					} catch (JSONException ex) {
						md5 = HashUtils.hashFile2MD5(filePath);
					}
				} else {
					md5 = HashUtils.hashFile2MD5(filePath);
				}
				// Skips the file when the ignore list matches its path or MD5.
				if(MalwareIgnoreList.indexOfFileByNameOrHash(context, filePath, md5) >= 0) { return false; }

				PackageInfo pi = null;
				PackageManager pm = context.getPackageManager();
				try {
					// Non-archives and unparsable files leave pi null, so they fall through to the
					// MD5 and file-name lookups; out of memory triggers a GC and carries on.
					pi = pm.getPackageArchiveInfo(filePath, 0);
				} catch (Exception ex) {
				} catch (java.lang.OutOfMemoryError ex) {
					System.gc();
				}
				
				if (pi != null) {
					if (MalwareIgnoreList.indexOfApp(context, pi.packageName) >= 0) {
						return false;
					}
					
					// On a cache hit the manifest and certificates are not extracted, so
					// scanPackage relies on its own cache or cloud path for this archive.
					if (scanResults == null) {
						String manifest = ManifestExtractor.getManifest(filePath);
						ArrayList<Cert> certs = CertExtractor.getCerts(filePath);
						ql = scanPackage(context, ((pi==null)?null:pi.packageName), true, md5, manifest, certs, filePath, cloudScanSynchronous);
					} else {
						ql = scanPackage(context, ((pi==null)?null:pi.packageName), true, md5, null, null, filePath, cloudScanSynchronous);
					}
					
					// scanPackage does not record or count archive matches, so this method adds
					// the file to the found list and counts the threat.
					if( ql != null) {
						
						MalwareFoundFileList.addFile(context, filePath, ql);
						incrementThreatsFound();
						malwareFound = true;
					}
				}
				
				// The MD5 lookup runs only without a cache hit. When it matches, ql stays null, so
				// listeners receive hasVirus true with a null definition ID.
				if ((! malwareFound) && (scanResults == null)) {
					try {
						DefinitionMatch hashDef = Definitions.hashMatch(context, md5);
						if (hashDef != null) {
							Logging.i("Malware file found [A]: " + filePath);
							MalwareFoundFileList.addFile(context, filePath, hashDef);
							incrementThreatsFound();
							ScanLog.addEntry(filePath, ((pi==null)?null:pi.packageName), hashDef);
							malwareFound = true;
						} else {
							ScanLog.addEntry(filePath, null, null);
						}
					} finally {
						md5 = null;
					}
				}
			} else if(MalwareIgnoreList.indexOfFile(context, filePath) >= 0) { return false; }
			
			// Runs for hashed and non-hashed files alike when nothing has matched and there was no
			// cache hit.
			if ((! malwareFound) && (scanResults == null)) {
				try {
					bareFileName = extractFileName(filePath); 
					if ((ql = Definitions.fileNameMatch(context, bareFileName)) != null) {
						MalwareFoundFileList.addFile(context, filePath, ql);
						incrementThreatsFound();
						Logging.i("Malware file found [B]: " + filePath);
						malwareFound = true;
					} else {
						// A zero CRC, set when the cache is not used, keeps the file out of the
						// cache; file entries carry an empty certificate array.
						if (shortCRC != 0) {
							Logging.d("Matched def: " + ql);
							addToCache(context, filePath, shortCRC, false, null, null, certChecksums);
						}
					}
					ScanLog.addEntry(filePath, null, ql);
				} finally {
					bareFileName = null;
				}
			}
		} finally {
			// Runs on every exit, so each file handed to scanFile produces one listener event.
			tellListenersFileScanned(filePath, malwareFound, (ql==null) ? null : ql.getDefinitionID());
		}
		
		return malwareFound;
	}
	
	
	/**
	 * Same as scanFile but ignores cached results and never adds new ones.
	 */
	protected static boolean scanFileDontUseCache(Context context, String filePath) {
		return scanFile(context, filePath, true, false);
	}
	
	public static boolean scanInProgress() {
		synchronized (m_scanSync) {
			return m_scanInProgress;
		}
	}

	/**
	 * Scans every installed package with synchronous cloud lookups and appends flagged package
	 * names to appNames. The result is true whenever appNames ends non-empty, so a list that
	 * already held entries yields true even if nothing new was flagged.
	 */
	public static boolean scanInstalledPackages(Context context, ArrayList<String> appNames) {
		boolean hasVirus = false;
		EngineLicenseManager.checkLicenseValid(context);
		
		List<ApplicationInfo> installedApps = context.getPackageManager().getInstalledApplications(0);
		
		for (int i = 0; i < installedApps.size(); i++) {
			ApplicationInfo curApp = installedApps.get(i);
			if (Scanner.scanPackage(context, curApp.packageName)) {
				appNames.add(curApp.packageName);
			}
			processCloudScanResults(context);
		}
		
		hasVirus = (appNames.size() > 0);
		return(hasVirus);
	}
	
	/**
	 * Returns the preferred definition match or null. With scanningApk true the package is an
	 * archive on disk from scanFile, which supplies md5, manifest, certs and filePath and does its
	 * own recording; otherwise it is an installed package whose data is gathered here and whose
	 * matches are recorded, counted and reported to listeners. A cache hit on the package file
	 * skips local matching and only consults the cloud.
	 */
	static DefinitionMatch scanPackage(Context context, String packageName, boolean scanningApk, String md5, String manifest, ArrayList<Cert> certs, String filePath, boolean cloudScanSynchronous) {		
		DefinitionMatch ql = null;
		DefinitionMatch cloudDef = null;
		boolean malwareFound = false;
		JSONObject scanResults = null;
		
		MemoryManager.checkMemory(context);
		try {
			boolean first = true;
			long shortCRC = 0;
			String packagePath = "";
			String packageMd5 = null;
			ArrayList<DefinitionMatch> foundDefMatches = new ArrayList<DefinitionMatch>();
			ApplicationInfo ai = null;
			try {
				if (packageName == null) {
					Logging.e("Scanning app: " + (m_appsScanned + 1) + " -- packageName is null");
				}
				// An archive whose package is not installed throws NameNotFoundException, handled
				// below by scanning filePath with a zero CRC, which keeps it out of the cache.
				PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
				ai = pi.applicationInfo;
				Logging.v("Scanning app: " + (m_appsScanned + 1) + " [" + myVersion(context) + ":" + Definitions.getDefsVersion(context) + "] " + packageName);
				
				if (ai == null) {
					Logging.w("ApplicationInfo is null for " + packageName + " in scanPackage");
				} else {
					packagePath = ai.sourceDir;
					shortCRC = HashUtils.shortCRCFile(packagePath);
					
					if (shortCRC != -1) {
						scanResults = checkCache(context, packagePath, shortCRC);
					} else {
						return null;
					}
				}
			} catch (PackageManager.NameNotFoundException ex) {
				shortCRC = 0;
				packagePath = (filePath != null)?filePath:packagePath;
				Logging.w("NameNotFoundException trying to get package path for " + packageName + " in scanPackage");
			}
			
			// Cache hit: only the cloud is consulted, using the cached MD5, package name and
			// certificate checksums. The asynchronous branch queues the lookup and returns null;
			// the synchronous one returns the cloud match, recording and counting it here for
			// installed packages.
			if (scanResults != null) {
				if (MalwareIgnoreList.indexOfApp(context, packageName) >= 0) {
					return null;
				}
				
				try {
					if (!cloudScanSynchronous) {
						CloudScanner.addToCloudScanQueue(context, scanResults.getString("packageName"), scanResults.getString("filePath"), scanResults.getString("md5"), !scanningApk, scanResults.getJSONArray("certChecksums"), shortCRC);
					} else {
						cloudDef = CloudScanner.synchronousCloudScan(context, scanResults.getString("md5"), scanResults.getString("packageName"), scanResults.getJSONArray("certChecksums"));
						if (cloudDef != null) {
							foundDefMatches.add(cloudDef);
							ql = cloudDef;
							malwareFound = true;
							if (!scanningApk) {
								MalwareFoundAppList.addPackage(context, packageName, ql);
								incrementThreatsFound();
							}
						}
					}
				} catch (JSONException ex) {
					Logging.d("Exception trying to perform synchronous cloud scan on cache item");
				}
				
				return cloudDef;
			}
			
			// first is true only for installed packages and controls the MD5 lookup, the
			// found-list entry and caching below.
			if (scanningApk) {
				first = false;
			} else {
				first = true;
				manifest = ManifestExtractor.getManifest(context, packageName);
				certs = CertExtractor.getCerts(context, packageName);
			}
			
			// An empty manifest is normalised so the manifest lookup is skipped.
			if ((manifest == null) || (manifest.equals(""))) {
				Logging.w("Unable to acquire Manifest for: " + packageName);
				manifest = "";
			}
			
			HashMap<String, String> jarFiles = null;
			// The delegate receives certificate names mapped to Base64 data; a null return leaves
			// packageMd5 null so the package file is hashed later.
			if (m_internalDelegate != null) {
				jarFiles = new HashMap<String, String>();
				
				if (certs != null) {
					for (int s=0; s < certs.size(); s++) {
						jarFiles.put(certs.get(s).getCertName(), certs.get(s).getCertAsBase64());
					}
				}
				
				packageMd5 = m_internalDelegate.processWarnData(packageName, ai, md5, manifest, jarFiles);
			}
			
			// Checked after the delegate call, so the delegate also sees ignored packages; the
			// finally block still logs and notifies.
			if (MalwareIgnoreList.indexOfApp(context, packageName) >= 0) {
				return null;
			}
			
			// Every local lookup runs and each hit is collected, so several definitions may match;
			// filterMultipleDefinitionMatches picks one later.
			if ((ql = Definitions.packageNameDefMatch(context, packageName)) != null) {
				foundDefMatches.add(ql);
			}
			
			if ((ql = Definitions.regExDefMatch(context, packageName)) != null) {
				foundDefMatches.add(ql);
			}
			
			if ((manifest != null) && (manifest.length() > 0)) {
				if ((ql = Definitions.manifestMatch(context, manifest)) != null) {
					foundDefMatches.add(ql);
				}
			}
			
			if (certs != null) {
				if ((ql = Definitions.certMatch(context, certs)) != null) {
					foundDefMatches.add(ql);
				}
			}
			
			// The MD5 lookup runs here only for installed packages; archives get theirs in
			// scanFile.
			if (first && (!packagePath.equals(""))) {
				if (packageMd5 == null) {
					packageMd5 = HashUtils.hashFile2MD5(packagePath);
				}
				
				if ((ql = Definitions.hashMatch(context, packageMd5)) != null) {
					foundDefMatches.add(ql);
				}
			}
			
			if (!packagePath.equals("")) {
				if ((ql = Definitions.zipMatch(context, packagePath)) != null) {
					foundDefMatches.add(ql);
				}
			}
			
			// The cloud is asked only when no local lookup matched and a package path is known.
			if ((foundDefMatches.size() == 0) && (!packagePath.equals(""))) {
				if (packageMd5 == null) {
					packageMd5 = HashUtils.hashFile2MD5(packagePath);
				}
				
				// A null certificate list is replaced with an empty one, so the cloud call and the
				// addToCache call below never receive null.
				if ((certs == null) || (certs.size() == 0)) {
					if (certs == null) {
						certs = new ArrayList<Cert>();
					}
					CertExtractor.getCerts(context, packageName);
				}
				
				if (cloudScanSynchronous) {
					cloudDef = CloudScanner.synchronousCloudScan(context, packageMd5, packageName, certs);
					if (cloudDef != null) {
						foundDefMatches.add(cloudDef);
					}
				} else {
					CloudScanner.addToCloudScanQueue(context, packageName, packagePath, packageMd5, !scanningApk, certs, shortCRC);
				}
			}
			
			// ql is reassigned by each lookup, so without a match it ends null, and with one it is
			// set from the collected list.
			malwareFound = (foundDefMatches.size() > 0);
			
			if (malwareFound) {
				ql = filterMultipleDefinitionMatches(context, foundDefMatches);
				if (first) {
					MalwareFoundAppList.addPackage(context, packageName, ql);
				}
				if (!scanningApk) {
					incrementThreatsFound();
				}
				Logging.i(String.format("Malware application found [%s]: %s", ql.getDefinitionID(), packageName));
			} else if ((first) && (!packagePath.equals("")) && (shortCRC != 0)) {
				addToCache(context, packagePath, shortCRC, !scanningApk, packageName, packageMd5, certs);
			}
		} finally {
			// Runs on every exit, including early returns; a failing log write is ignored so the
			// listener notification still happens.
			try {
				ScanLog.addEntry(filePath, packageName, ql);
			} catch (Exception ex) {
				// logging failed
			} finally {
				if (!scanningApk) {
					tellListenersPackageScanned(packageName, malwareFound, (ql==null)?null:ql.getDefinitionID());
				}
			}
		}
		
		return ql;
	}
	
	/**
	 * Scans an installed package with a synchronous cloud lookup; true when any definition
	 * matched.
	 */
	public static boolean scanPackage(Context context, String packageName) {
		EngineLicenseManager.checkLicenseValid(context);
		return scanPackage(context, packageName, false, null, null, null, null, true) != null;
	}
	
	/**
	 * Uses synchronous cloud lookups and never moves the ScanningFiles percentage.
	 */
	public static boolean scanPath(Context context, String path, ArrayList<String> files) {
		return scanPath(context, path, files, false, true);
	}
	
	
	
	static boolean scanPath(Context context, String path, ArrayList<String> files, boolean isSDCardPath, boolean cloudScanSynchronous) {
		EngineLicenseManager.checkLicenseValid(context);
		// A null or network path scans nothing and returns false.
		if ((path != null) && (! isNetworkPath(path))) {
			return scanPathPrim(context, path, files, 1, isSDCardPath, cloudScanSynchronous);
		} else {
			return false;
		}
	}

	/**
	 * Walks path depth-first, skipping symlinks and stopping below depth 99 or on cancel, and
	 * scans each regular file with the cache enabled. The result reflects the whole files list,
	 * not just this directory: once any earlier call has flagged a file, every later call sharing
	 * the list returns true.
	 */
	private static boolean scanPathPrim(Context context, String path, ArrayList<String> files, int depth, boolean isSDCardPath, boolean cloudScanSynchronous) {
		boolean returnVal = false;

		try {
			if (m_cancelScanRequest) { return false; }
			if (depth > 99) { return false; }
			
			File curDir = new File(path);
			File[] curFiles;
			
			try {
				if (isSymlink(curDir)) { return(false); }
			} catch (IOException ex) {
				Logging.e("Exception scanning " + path, ex);
				return false;
			}
			
			try {
				curFiles = curDir.listFiles();
			} catch (SecurityException ex) {
				Logging.d("No rights to scan " + path);
				return false;
			} catch (java.lang.OutOfMemoryError ex) {
				return false;
			}
			
			if (curFiles != null) {
				for (int j = 0; j < curFiles.length; j++) {
					if (m_cancelScanRequest) { return false; }
					if (curFiles[j].isDirectory()) {
						scanPathPrim(context, curFiles[j].getPath(), files, depth + 1, isSDCardPath, cloudScanSynchronous);
					} else if (curFiles[j].isFile()) {
						if (isSDCardPath) {
							m_currentFileOnSDCard++;
							// Long integer division keeps this in 50 to 100 while the count holds;
							// for example file 30 of 120 gives 1500/120 = 12, plus 50 is 62.
							updateProgress(ScannerListener.ScanProgressEventType.ScanningFiles, Math.round(50*m_currentFileOnSDCard/m_filesOnSDCard) + 50, curFiles[j].getName());
						}
						
						// Assumes m_filesOnSDCard was set by doScan before storage scanning
						// starts.
						returnVal = scanFile(context, curFiles[j].getPath(), cloudScanSynchronous, true);
						if (returnVal) {
							files.add(curFiles[j].getPath());
						}
						incrementFilesScanned();
					}
				}
			} else {
				Logging.d("No rights to scan " + path);
			}
			
			if (files.size() > 0) {
				returnVal = true;
			} else {
				returnVal = false;
			}
		} catch (StackOverflowError ex) {
			// Deep recursion is turned into a RuntimeException naming the path.
			Logging.e("StackOverflowError exception while scanning: " + path);
			throw new RuntimeException("StackOverflowError exception while scanning: " + path);
		}
		return returnVal;
	}
	
	
	
	/**
	 * Passing null turns off the delegate step in scanPackage.
	 */
	public static void setInternalDelegate(ScannerInternalDelegate delegate) {
		m_internalDelegate = delegate;
	}
	
	/**
	 * The signature check comes first, so an APK with any name is hashed; otherwise only the
	 * listed suffixes are.
	 */
	private static boolean shouldHashFile(String filePath) {
		if(isAPK(filePath)) { 
			return true;
		}
		
		for (int i = 0; i < Scanner.m_fileExtensionsToHash.length; i++) {
			if (filePath.endsWith(m_fileExtensionsToHash[i])) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Convenience method that just calls {@link #startScan(Context, ScannerListener)} with null as the ScannerListener. 
	 */
	public static boolean startScan(Context context) {
		return startScan(context, null);
	}
	
	/**
	 * Under m_scanSync it returns false while a scan is in progress; otherwise it clears any stale
	 * cancel, stores the context, registers the one-off listener, takes a partial wake lock
	 * (released in doScan's finally block), resets counters and starts the scan thread, then
	 * returns true.
	 */
	public static boolean startScan(Context context, ScannerListener oneOff) {
		EngineLicenseManager.checkLicenseValid(context);

		boolean returnVal = true;
		
		synchronized (m_scanSync) {
			if (m_scanInProgress) { return false; }
			m_scanInProgress = true;
			m_cancelScanRequest = false;
		
			m_context = context;
			
			if(oneOff != null){
				m_oneOffListener = oneOff;
				Scanner.addScannerListener(oneOff);
			}

			PowerManager wm = (PowerManager) m_context.getSystemService(Context.POWER_SERVICE);
			m_wakeLock = wm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			m_wakeLock.acquire();
			
			resetCounters();
			m_scanThread = new Thread(doScan);
			m_scanThread.start();
		}
		
		return returnVal;
	}
	   
	   
	private static void tellListenersFileScanned(String fileName, boolean hasVirus, String definitionID) {
		synchronized (m_listeners) {
			for (int i = 0; i < m_listeners.size(); i++) {
				try {
					m_listeners.get(i).fileScanned(fileName, hasVirus, definitionID);
				} catch (Exception ex) {
					Logging.e("Bad scanner listener encountered", ex);
					m_listeners.remove(i);
				}
			}
		}
	}
	
	private static void tellListenersPackageScanned(String packageName, boolean hasVirus, String definitionID) {
		synchronized (m_listeners) {
			for (int i = 0; i < m_listeners.size(); i++) {
				try {
					m_listeners.get(i).packageScanned(packageName, hasVirus, definitionID);
				} catch (Exception ex) {
					Logging.e("Bad scanner listener encountered", ex);
					m_listeners.remove(i);
				}
			}
		}
	}
	
	/**
	 * 
	 * @param malwareFound	The number of malware threats found.
	 * @param appsScanned	The number of applications scanned.
	 * @param filesScanned 	The number of files scanned.
	 * @see {@link Scanner#resetCounters()}.
	 */
	private static void tellListenersScanComplete(int malwareFound, int appsScanned, int filesScanned) {
		synchronized (m_listeners) {
			for (int i = 0; i < m_listeners.size(); i++) {
				try {
					m_listeners.get(i).scanComplete(malwareFound, appsScanned, filesScanned);
				} catch (Exception ex) {
					Logging.e("Bad scanner listener encountered", ex);
					m_listeners.remove(i);
				}
			}
		}
	}
	
	/**
	 * Like the other notify methods, this runs on the calling thread (the scan thread during
	 * startScan scans) while holding the listener list's lock.
	 */
	static void tellListenersScanStarting() {
		synchronized (m_listeners) {
			for (int i = 0; i < m_listeners.size(); i++) {
				try {
					m_listeners.get(i).scanStarting();
				} catch (Exception ex) {
					Logging.e("Bad scanner listener encountered", ex);
					m_listeners.remove(i);
				}
			}
		}
	}
	
	/**
	 * Sends a null description.
	 */
	static void updateProgress(ScannerListener.ScanProgressEventType eventType, int percentDone) {
		Scanner.updateProgress(eventType, percentDone, null);
	}
	
	static void updateProgress(ScannerListener.ScanProgressEventType eventType, int percentDone, String packageDescription) {
		synchronized (m_listeners) {
			for (int i = 0; i < m_listeners.size(); i++) {
				try {
					m_listeners.get(i).scanProgressUpdate(eventType, percentDone, packageDescription);
				} catch (Exception ex) {
					Logging.e("Bad scanner listener encountered", ex);
					m_listeners.remove(i);
				}
			}
		}
	}
	
	/**
	 * Starts processing the cloud queue, polls every 500 ms until no lookups are running, then
	 * adds the resulting threat count. An interrupt returns without adding any results.
	 */
	static void processCloudScanResults(Context context) {
		try {
			CloudScanner.processCloudScanQueue(m_context);
			
			while (CloudScanner.cloudScansInProgress()) {
				Thread.sleep(500);
			}
			
			int totalThreatsFound = CloudScanner.processCloudScanResults(context, true);
			incrementThreatsFound(totalThreatsFound);
			return;
		} catch (InterruptedException ex) {
			return;
		}
	}
	
	/**
	 * Synchronized on the class like the increment methods, so a reset cannot interleave with an
	 * increment.
	 */
	static synchronized void resetCounters() {
		m_threatsFound = 0;
		m_appsScanned = 0;
		m_filesScanned = 0;
	}
	
	/**
	 * Snapshots the counters before resetting them so listeners get this scan's totals; note
	 * listeners receive threats first, then apps, then files.
	 */
	static void scanComplete() {
		Logging.i("Apps scanned: " + m_appsScanned + " Files scanned: " + m_filesScanned + " Threats found: " + m_threatsFound);
		int tmpAppsScanned = m_appsScanned;
		int tmpFilesScanned = m_filesScanned;
		int tmpThreatsFound = m_threatsFound;
		
		resetCounters();
		CloudScanner.resetCloudScanQueue();
		// Flags are cleared before listeners are notified, so scanInProgress() already reads false
		// inside scanComplete callbacks.
		synchronized (m_scanSync) {
			m_scanInProgress = false;
			m_cancelScanRequest = false;
		}
		tellListenersScanComplete(tmpThreatsFound, tmpAppsScanned, tmpFilesScanned);
		broadcastScanStateChanged();

		
		if (m_oneOffListener != null) {
			Scanner.removeScannerListener(m_oneOffListener);
			m_oneOffListener = null;
		}
	}
	   
	/**
	 * Duplicates, by equals, are ignored, so each listener gets at most one call per event.
	 */
	public static void addScannerListener(ScannerListener listener) {
		synchronized (m_listeners) {
			if (! m_listeners.contains(listener)) {
				m_listeners.add(listener);
			}
		}
	}
	
	/**
	 * Removing a listener that is not registered does nothing.
	 */
	public static void removeScannerListener(ScannerListener listener) {
		synchronized (m_listeners) {
			m_listeners.remove(listener);
		}
	}
	
	/**
	 * Only sets the flag; running walks stop at their next check and doScan reports ScanCanceled.
	 * startScan clears the flag, so a cancel with no scan running is dropped at the next start.
	 */
	public static void cancelScan() {
		m_cancelScanRequest = true;
	}
}
