package com.obdator.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

/**
 * Receives a memory card broadcast and, when the file system shield is on, scans the card on a new
 * thread and restarts the monitor for external storage.
 */
public class MemoryCardScannerReceiver extends BroadcastReceiver
{
	String      m_path;
	Context     m_context;
	private Runnable      scanCard = new MemoryCardScanTask(this);
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (ActiveProtection.getFileSystemShieldEnabled(context))
		{
			// Kept in a field because the scan thread reads it; a second broadcast before that
			// thread runs replaces the path it will scan.
			m_path = intent.getDataString();
			Log.d("WebrootSecurity", "Memory card inserted.  Path: "+ m_path);
			m_context = context;
			(new Thread(scanCard)).start();
			
			// If the mounted path is on the external storage directory, restart the
			// filesystem shield so that the external storage is monitored.
			String path = Environment.getExternalStorageDirectory().getAbsolutePath();
			if (	m_path.contains(path) == true &&
					ActiveProtection.getFileSystemShieldEnabled(context) == true)
			{
				// The monitor is stopped before it is started again, so only one monitor runs over
				// the newly mounted storage.
				ActiveProtection.stopFileSystemMonitor();
				ActiveProtection.startFileSystemMonitor(context);
			}
		}
	}
}
