/*
 * Holds the shared static state for quarantining found malware and restoring quarantined items.
 * This includes a lazily loaded list of quarantine items read from ".wqf" files in the quarantine
 * folder. It also includes the context, delegates, work lists and wake lock used by the worker
 * threads. startQuarantine and startRestore store that state under m_sync and then launch
 * QuarantineWorker or RestoreWorker, which call back into quarantine, quarantineApp, restoreApp
 * and restoreFile. The item-list methods synchronize on the class, while delegate, progress and
 * in-progress state are handled under m_sync. Items are built with whatever context the last start
 * call stored.
 */
package com.obdator.engine;

import android.content.Context;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class Quarantine
{
	private static final String TAG = "WebrootSecurity";
	
	/**
	 * Null means not loaded yet. checkLoaded builds it on first use, and setQuarantinePath sets it
	 * back to null so the next access reloads from the new folder.
	 */
	private static ArrayList<QuarantineItem>  m_items = null;
	private static String              m_quarantinePath = Environment.getExternalStorageDirectory().getPath() + "/webroot/quarantine/";
	static QuarantineDelegate m_delegate;
	static QuarantineItem     m_currentQuarantineItem;
	static Context            m_context;
	static List<MalwareFoundItem>  m_toQuarantine;
	static RestoreDelegate    m_restoreDelegate;
	static List<QuarantineItem>    m_toRestore;
	static PowerManager.WakeLock      m_wakeLock;
	/**
	 * Set by startQuarantine and cleared by QuarantineWorker when it finishes, both under m_sync.
	 * While it is true, a second startQuarantine is refused.
	 */
	static boolean            m_quarantineInProgress;
	/**
	 * Lock used around delegate, work-list, wake-lock and in-progress state; it is a separate
	 * monitor from the class lock that the synchronized list methods use.
	 */
	static Object             m_sync  = new Object();
	private static Runnable           doQuarantine = new QuarantineWorker();
	private static Runnable           doRestore = new RestoreWorker();
	
	private Quarantine(Context context)
	{
		AppPreferencesEngine.setStringPreference(context, "PREF_RESTORE_PACKAGE_NAME", "");
		AppPreferencesEngine.setStringPreference(m_context, "PREF_RESTORE_QRT_FILEPATH", "");
	}

	/**
	 * The list is created before populating because populateQuarantine clears and fills the
	 * existing list. Once the list is loaded, this does nothing.
	 */
	private static void checkLoaded()
	{
		if (m_items == null)
		{
			m_items = new ArrayList<QuarantineItem>();
			populateQuarantine();
		}
	}

	public synchronized static boolean clear() 
	{
		checkLoaded();
		
		// Walks backwards because delete removes entries from m_items. An item whose own delete
		// fails stays in the list, which makes the result false.
		for (int i = m_items.size() - 1; i >= 0; --i)
		{
			delete(m_items.get(i));
		}
		
		return m_items.size() == 0;
	}

	public synchronized static boolean delete(QuarantineItem item)
	{
		checkLoaded();
		
		// A failed item delete leaves the entry listed and returns false.
		if (item.delete())
		{
			m_items.remove(item);
			return true;
		}
		
		return false;
	}

	public synchronized static  QuarantineItem get(int index)
	{
		checkLoaded();
		
		return m_items.get(index);
	}
	
	public synchronized static QuarantineItem get(String filePath)
	{
		checkLoaded();
		
		for (int j = 0; j < m_items.size(); j++)
		{
			// Matching is case-insensitive on the quarantine file path. The first match wins, and
			// null is returned when nothing matches.
			if (m_items.get(j).getQuarantineFilePath().compareToIgnoreCase(filePath) == 0)
			{
				return m_items.get(j);
			}
		}
		
		return null;
	}

	public static QuarantineDelegate getQuarantineDelegate() {
		synchronized (m_sync) {
			return m_delegate;
		}
	}

	public synchronized static String getQuarantinePath()
	{
		checkLoaded();
		
		return m_quarantinePath;
	}

	public static RestoreDelegate getRestoreDelegate() {
		synchronized (m_sync) {
			return m_restoreDelegate;
		}
	}
	
	/**
	 * Only regular files ending in .wqf whose metadata loads are listed; all others are skipped. A
	 * null listing, as listFiles gives for a missing folder, leaves the list empty.
	 */
	private static boolean populateQuarantine()
	{
		Log.d(TAG, "Loading quarantine");
		m_items.clear();
		File path = new File(m_quarantinePath);
		
		File [] files;
		try
		{
			files = path.listFiles();
		}
		catch (SecurityException se)
		{
			/* the quarantine folder cannot be read, leave the list empty */
			return false;
		}
		
		if (files != null)
		{
			for (int i = 0; i < files.length; i++)
			{
				if (files[i].isFile() && files[i].getName().endsWith(".wqf"))
				{
					QuarantineItem item = new QuarantineItem(m_context, m_quarantinePath, files[i].getAbsolutePath());
					if (item.getMetadataLoaded())
					{
						m_items.add(item);
					}
				}
			}
		}
		
		Log.d(TAG, String.format("Quarantine loaded, %d entries found", m_items.size()));
		
		return false;
	}
	
	protected synchronized static QuarantineItem quarantine(MalwareFoundItem found) throws JSONException, IOException
	{
		checkLoaded();
		
		// The new item joins the list at once. quarantineApp takes it out again through delete if
		// the app is still installed afterwards.
		QuarantineItem item = new QuarantineItem(m_context, m_quarantinePath, found, true);
		m_items.add(item);
		return item;
	}

	static boolean quarantineApp(MalwareFoundItemApp found) throws JSONException, IOException
	{
		// The uninstall itself goes through the delegate, so without one nothing is quarantined.
		if (m_delegate == null)
		{
			Log.w(TAG, "called quarantineApp with delegate set to NULL");
			return false;
		}
		
		QuarantineItem item = quarantine(found);
		
		if (item == null)
		{
			// no point in continuing, don't have a quarantine item
			return false;
		}
		
		// now call the delegate, which should be sending the application for uninstall
		m_delegate.uninstallApp(found, item);
		
		try
		{
			// A fixed one-second pause, then a single check for whether the package is still
			// installed. The outcome decides whether the quarantine copy is kept or deleted.
			Thread.sleep(1000);
		} catch (Exception e) {
			/* sleep may have been interrupted, just carry on */
		}
		
		// the quarantine is only kept if the package is gone
		boolean uninstalled = !Scanner.packageInstalled(m_context, found.getPackageName());
		
		if (uninstalled)
		{
			item.postQuarantine();
		}
		else
		{
			delete(item);
		}
		
		return uninstalled;
	}
	
	public static boolean quarantineInProgress()
	{
		synchronized (Quarantine.m_sync)
		{
			return Quarantine.m_quarantineInProgress;
		}
	}
	
	public synchronized static void refresh()
	{
		checkLoaded();
		populateQuarantine();
	}
	
	static boolean restoreApp(QuarantineItem item) throws IOException
	{
		/*
		 * 1. copy to temporary location
		 * 2. add application to ignore list
		 * 3. install package, wait for it to be complete
		 * 4. delete menace from quarantine
		 */

		String temp = Environment.getExternalStorageDirectory() + "/download/" + item.getOriginalFilePath().substring(item.getOriginalFilePath().lastIndexOf("/") + 1);
		
		// Install completes asynchronously. For that reason, the package name, quarantine file
		// path and temp path are saved to preferences, so that PackageScannerReceiver can delete
		// the quarantine file and temp copy when the install broadcast arrives.
		item.restoreFile(temp);
		boolean addedToIgnoreList = false;
		boolean installRequested = false;
		
		// 2
		if (MalwareIgnoreList.indexOfApp(m_context, item.getPackageName()) == -1)
		{
			// The flag records that this call added the entry, so it can be removed again if no
			// install is attempted.
			MalwareIgnoreList.add(m_context, item);
			addedToIgnoreList = true;
		}

		if (m_restoreDelegate == null)
		{
			Log.w(TAG, "called restoreApp with delegate set to NULL");
		}
		else
		{
			// 3
			if (!Scanner.packageInstalled(m_context, item.getPackageName()))
			{
				//3b. Save the current path and package for BroadcastReceiver.
				AppPreferencesEngine.setStringPreference(m_context, "PREF_RESTORE_PACKAGE_NAME", item.getPackageName());
				AppPreferencesEngine.setStringPreference(m_context, "PREF_RESTORE_QRT_FILEPATH", item.getQuarantineFilePath());
				AppPreferencesEngine.setStringPreference(m_context, "PREF_RESTORE_QRT_TEMPNAME", temp);

				m_restoreDelegate.installApp(temp, item);
				installRequested = true;
			}
			
			try
			{
				Thread.sleep(500);
			} catch (Exception e) {
				/* sleep may have been interrupted, just carry on */
			}
		}

		// Outcomes after the 500 ms pause: if installed, the temp copy, saved preferences and
		// quarantine entry are removed. If an install was requested but is not yet done,
		// everything is kept for the receiver and false is returned. If no install was requested
		// and the package is absent, the temp copy is deleted, preferences are reset and a newly
		// added ignore entry is removed.
		boolean installed = Scanner.packageInstalled(m_context, item.getPackageName());
		
		File temp_f = new File(temp);
		if (installed || !installRequested)
		{
			temp_f.delete();
		}
		
		if (installed)
		{
			AppPreferencesEngine.setStringPreference(m_context, "PREF_RESTORE_PACKAGE_NAME", "");
			AppPreferencesEngine.setStringPreference(m_context, "PREF_RESTORE_QRT_FILEPATH", "");
			AppPreferencesEngine.setStringPreference(m_context, "PREF_RESTORE_QRT_TEMPNAME", "");
			
			delete(item);
		}
		else if (!installRequested)
		{
			Log.d(TAG, "Package was not installed");
			AppPreferencesEngine.setStringPreference(m_context, "PREF_RESTORE_PACKAGE_NAME", "");
			AppPreferencesEngine.setStringPreference(m_context, "PREF_RESTORE_QRT_FILEPATH", "");
			
			if (addedToIgnoreList)
			{
				MalwareIgnoreList.removeApp(m_context, item.getPackageName());
			}
		}
		
		return installed;
	}
	
	static boolean restoreFile(QuarantineItem item) throws IOException
	{
		/*
		 * 1. restore to original location
		 * 2. add to ignore lists
		 * 3. delete from quarantine
		 */
		item.restoreFile(item.getOriginalFilePath());
		// The steps run in order: restore, ignore, drop from quarantine. An IOException from the
		// restore stops before either later step, and the method otherwise always returns true.
		MalwareIgnoreList.add(m_context, item);
		delete(item);
		return true;
	}

	public static void setQuarantineDelegate(QuarantineDelegate newDelegate)
	{
		synchronized (m_sync)
		{
			// a delegate can always be cleared, but only replaced while quarantining
			if (newDelegate == null || m_quarantineInProgress)
			{
				m_delegate = newDelegate;
			}
		}
	}
		
	public synchronized static void setQuarantinePath(String path)
	{
		m_items = null;
		// Example: "/sdcard/q" becomes "/sdcard/q/", and a path already ending in "/" is kept as
		// is.
		if (path.endsWith("/"))
		{
			m_quarantinePath = path;
		}
		else
		{
			m_quarantinePath = path + "/";
		}
	}

	public static void setRestoreDelegate(RestoreDelegate newDelegate)
	{
		synchronized (m_sync)
		{
			// Only clearing is accepted here; a non-null restore delegate is installed only
			// through startRestore.
			if (newDelegate == null)
			{
				m_restoreDelegate = newDelegate;
			}
		}
	}
	
	public static synchronized int size()
	{
		checkLoaded();
		
		return m_items.size();
	}
	
	/**
	 * Returns false without touching any state if a quarantine is already running. Otherwise it
	 * stores the delegate, context and work list and takes a partial wake lock that
	 * QuarantineWorker releases. It then starts the worker outside m_sync.
	 */
	public static boolean startQuarantine(Context c, QuarantineDelegate delegate, List<MalwareFoundItem> toQuarantine)
	{
		// make sure that nothing else is quarantining
		synchronized (m_sync)
		{
			if (m_quarantineInProgress)
			{
				return false;
			}
			m_quarantineInProgress = true;
			m_delegate = delegate;
			m_context = c;
			m_toQuarantine = toQuarantine;
			
			PowerManager pm = (PowerManager)m_context.getSystemService(Context.POWER_SERVICE);
			m_wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WebrootSecurity");
			m_wakeLock.acquire();
		}

		(new Thread(doQuarantine)).start();
		
		return true;
	}
	
	/**
	 * Unlike startQuarantine, this does not check for a running job, and it replaces the shared
	 * context; it takes another hold on the shared wake lock.
	 */
	public static boolean startRestore(Context c, RestoreDelegate delegate, List<QuarantineItem> toRestore)
	{
		// load quarantine if needed
		checkLoaded();
		
		synchronized (m_sync)
		{
			m_restoreDelegate = delegate;
			m_context = c;
			m_toRestore = toRestore;
			
			PowerManager pm = (PowerManager)m_context.getSystemService(Context.POWER_SERVICE);
			// An existing wake lock object is reused, and one is created only if none exists yet.
			if (m_wakeLock == null)
			{
				m_wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WebrootSecurity");
			}
			m_wakeLock.acquire();
		}

		(new Thread(doRestore)).start();

		return true;
	}

	/**
	 * Progress is forwarded under m_sync, so it cannot interleave with the worker clearing the
	 * delegate at the end.
	 */
	static void updateProgress(MalwareFoundType type, String targetPath, int progress)
	{
		synchronized (m_sync)
		{
			if (m_delegate != null)
			{
				m_delegate.quarantineProgressUpdate(type, targetPath, progress);
			}
		}
	}

	static void updateRestoreProgress(MalwareFoundType type, String targetPath, int progress)
	{
		synchronized (m_sync)
		{
			if (m_restoreDelegate != null)
			{
				m_restoreDelegate.restoreProgressUpdate(type, targetPath, progress);
			}
		}
	}
}
