package com.obdator.engine;

import android.content.Context;
import android.os.Environment;
import android.os.FileObserver;

import java.io.File;
import java.util.ArrayList;

/**
 * Switches of the shields (kept in the engine preferences), the file system monitor, and the
 * listeners told about what the shields find. The master switch gates every shield.
 */
public class ActiveProtection {

	/**
	 * Both lists are static, and each is guarded by synchronizing on itself.
	 */
	private static final ArrayList<ActiveProtectionListener> m_listeners = new ArrayList<ActiveProtectionListener>();
	private static final ArrayList<WrFileObserver> m_fileObservers = new ArrayList<WrFileObserver>();

	private ActiveProtection() {
	}

	/**
	 * The same listener is never added twice.
	 */
	public static void addListener(Context context, ActiveProtectionListener listener) {
		synchronized (m_listeners) {
			if (!m_listeners.contains(listener)) {
				m_listeners.add(listener);
			}
		}
	}

	public static boolean getMasterSwitchEnabled(Context context) {
		return AppPreferencesEngine.getBooleanPreference(context, AppPreferencesEngine.PREF_ACTIVE_PROTECTION_MASTER_SWITCH);
	}

	public static void setMasterSwitchEnabled(Context context, boolean enabled) {
		AppPreferencesEngine.setBooleanPreference(context, AppPreferencesEngine.PREF_ACTIVE_PROTECTION_MASTER_SWITCH, enabled);
	}

	/**
	 * Reports on only when both the master switch and the shield's own switch are on. The setter
	 * stores only the shield's own switch.
	 */
	public static boolean getExecutionShieldEnabled(Context context) {
		return getMasterSwitchEnabled(context) && AppPreferencesEngine.getBooleanPreference(context, AppPreferencesEngine.PREF_ANTIVIRUS_SHIELDS_EXECUTION);
	}

	public static void setExecutionShieldEnabled(Context context, boolean enabled) {
		AppPreferencesEngine.setBooleanPreference(context, AppPreferencesEngine.PREF_ANTIVIRUS_SHIELDS_EXECUTION, enabled);
	}

	public static boolean getInstallShieldEnabled(Context context) {
		return getMasterSwitchEnabled(context) && AppPreferencesEngine.getBooleanPreference(context, AppPreferencesEngine.PREF_ANTIVIRUS_SHIELDS_INSTALL);
	}

	public static void setInstallShieldEnabled(Context context, boolean enabled) {
		AppPreferencesEngine.setBooleanPreference(context, AppPreferencesEngine.PREF_ANTIVIRUS_SHIELDS_INSTALL, enabled);
	}

	public static boolean getFileSystemShieldEnabled(Context context) {
		return getMasterSwitchEnabled(context) && AppPreferencesEngine.getBooleanPreference(context, AppPreferencesEngine.PREF_ANTIVIRUS_SHIELDS_FILE_SYSTEM);
	}

	/**
	 * Also starts or stops the file system monitor to match.
	 */
	public static void setFileSystemShieldEnabled(Context context, boolean enabled) {
		AppPreferencesEngine.setBooleanPreference(context, AppPreferencesEngine.PREF_ANTIVIRUS_SHIELDS_FILE_SYSTEM, enabled);
		// Turning the shield off always stops the monitor. Turning it on starts the monitor only
		// when the master switch is also on.
		if (!enabled) {
			stopFileSystemMonitor();
		} else if (getFileSystemShieldEnabled(context)) {
			startFileSystemMonitor(context);
		}
	}

	/**
	 * Watches external storage (its top folder and the folders directly in it): each file written
	 * or moved there is scanned on its own thread.
	 */
	public static void startFileSystemMonitor(final Context context) {
		synchronized (m_fileObservers) {
			// A non-empty list means the monitor is already running, so repeated starts do
			// nothing.
			if (!m_fileObservers.isEmpty()) {
				return;
			}
			File root = Environment.getExternalStorageDirectory();
			ArrayList<File> folders = new ArrayList<File>();
			folders.add(root);
			// Only one level is watched: folders created later or nested deeper get no observer.
			// listFiles gives null when the folder can't be read, which leaves only the top
			// folder.
			File[] children = root.listFiles();
			if (children != null) {
				for (File child : children) {
					if (child.isDirectory()) {
						folders.add(child);
					}
				}
			}
			for (File folder : folders) {
				WrFileObserver observer = new WrFileObserver(folder.getAbsolutePath()) {
					@Override
					public void onEvent(int event, String path) {
						// Only finished writes and moves into the folder count. A null path means
						// the event concerns the watched folder itself.
						if (path == null || (event & (FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO)) == 0) {
							return;
						}
						File file = new File(getFilePath(), path);
						// Skips directories and files that are gone by the time the event is
						// handled.
						if (file.isFile()) {
							// Starts one new thread per event, so the observer's thread is not
							// held up by the scan.
							new Thread(new ScanFileRunnable(context, file.getAbsolutePath())).start();
						}
					}
				};
				observer.startWatching();
				// Kept so stopFileSystemMonitor can stop each observer; a non-empty list also
				// marks the monitor as running.
				m_fileObservers.add(observer);
			}
			Logging.d("File system monitor started on " + folders.size() + " folders");
		}
	}

	public static void stopFileSystemMonitor() {
		synchronized (m_fileObservers) {
			for (WrFileObserver observer : m_fileObservers) {
				observer.stopWatching();
			}
			// Emptying the list lets the next start watch again.
			m_fileObservers.clear();
		}
	}

	private static ArrayList<ActiveProtectionListener> listeners() {
		synchronized (m_listeners) {
			// Returns a copy, so listeners are called without holding the lock and may add
			// listeners while being notified.
			return new ArrayList<ActiveProtectionListener>(m_listeners);
		}
	}

	static void tellListenersAboutExecutionShieldDetection(Context context, String packageName, String applicationName, String definitionID) {
		for (ActiveProtectionListener listener : listeners()) {
			try {
				listener.executionShieldDetection(packageName, applicationName, definitionID);
			} catch (Exception e) {
				Logging.e("Bad active protection listener encountered", e);
			}
		}
	}

	static void tellListenersAboutInstallShieldDetection(String packageName, String applicationName, String definitionID) {
		for (ActiveProtectionListener listener : listeners()) {
			try {
				listener.installShieldDetection(packageName, applicationName, definitionID);
			} catch (Exception e) {
				Logging.e("Bad active protection listener encountered", e);
			}
		}
	}

	static void tellListenersAboutInstallShieldScanningPackage(String packageName, String applicationName) {
		for (ActiveProtectionListener listener : listeners()) {
			try {
				listener.installShieldScanningPackage(packageName, applicationName);
			} catch (Exception e) {
				Logging.e("Bad active protection listener encountered", e);
			}
		}
	}

	static void tellListenersAboutInstallShieldScanComplete(String packageName, String applicationName) {
		for (ActiveProtectionListener listener : listeners()) {
			try {
				listener.installShieldScanComplete(packageName, applicationName);
			} catch (Exception e) {
				Logging.e("Bad active protection listener encountered", e);
			}
		}
	}

	static void tellListenersAboutFileSystemShieldDetection(MalwareFoundItemFile[] files) {
		for (ActiveProtectionListener listener : listeners()) {
			try {
				listener.fileSystemShieldDetection(files);
			} catch (Exception e) {
				Logging.e("Bad active protection listener encountered", e);
			}
		}
	}

	static void tellListenersAboutFileSystemShieldScanningMemoryCard(String path) {
		for (ActiveProtectionListener listener : listeners()) {
			try {
				listener.fileSystemShieldScanningMemoryCard(path);
			} catch (Exception e) {
				Logging.e("Bad active protection listener encountered", e);
			}
		}
	}

	static void tellListenersAboutFileSystemShieldScanningMemoryCardComplete(String path) {
		for (ActiveProtectionListener listener : listeners()) {
			try {
				listener.fileSystemShieldScanningMemoryCardComplete(path);
			} catch (Exception e) {
				Logging.e("Bad active protection listener encountered", e);
			}
		}
	}
}
