package com.obdator.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * Runs on each package broadcast: it clears a pending quarantine restore when the package matches
 * it, then scans the package if the install shield is on.
 */
public class PackageScannerReceiver extends BroadcastReceiver
{
	String      m_packageName;
	Context     m_context;
	private Runnable      scanPackage = new PackageScanTask(this);
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Logging.i("Package installed: " + intent.getDataString());
		
		// Obtain the package name that was installed
		final String new_package_name = intent.getDataString().substring(intent.getDataString().indexOf(':') + 1);

		m_context = context;
		m_packageName = new_package_name;
		
		String RestorePackage = AppPreferencesEngine.getStringPreference(context, "PREF_RESTORE_PACKAGE_NAME", "");

		//A previously quarantined item has been restored, remove it from quarantine...
		if(new_package_name.equalsIgnoreCase(RestorePackage))
		{
			Logging.d("RestoringPackage: " + RestorePackage);
			String filepath = AppPreferencesEngine.getStringPreference(context, "PREF_RESTORE_QRT_FILEPATH", "");

			//Delete the quarantine file
			QuarantineItem qrt = Quarantine.get(filepath);
			Quarantine.delete(qrt);

			//Get the temporary location to the package that was restored and that temp file as well
			String temppath = AppPreferencesEngine.getStringPreference(m_context, "PREF_RESTORE_QRT_TEMPNAME", "");

			File temp_f = new File(temppath);
			temp_f.delete();
			
			Logging.i("Quarantine item removed: " + filepath);
		}
		
		// The pending restore values are cleared for every package, whether or not it matched.
		AppPreferencesEngine.setStringPreference(context, "PREF_RESTORE_PACKAGE_NAME", "");
		AppPreferencesEngine.setStringPreference(m_context, "PREF_RESTORE_QRT_FILEPATH", "");
		
		// If install shield is enabled, then scan the package as it comes in and notify
		// the listeners if found malicious.
		if(ActiveProtection.getInstallShieldEnabled(context))
		{
			(new Thread(scanPackage)).start();
		}
	}
}
