/*
 * Scans a newly installed package on a background thread, using the package name and context held
 * by its receiver. It first resolves a display label, then announces the scan and brings in
 * definitions if the set is empty. It scans the package and reports a detection together with its
 * definition ID. In finally it always announces completion and starts the protection service.
 */
package com.obdator.engine;

import android.content.pm.PackageManager;

/**
 * Background thread used to scan a package
 */
class PackageScanTask implements Runnable
{
	final PackageScannerReceiver receiver;

	PackageScanTask(PackageScannerReceiver receiver)
	{
		this.receiver = receiver;
	}
	
	@Override
	public void run()
	{
		
		String name = receiver.m_packageName;
		
		try
		{
			PackageManager pm = receiver.m_context.getPackageManager();
			// If the package is not found, or its label is not a String, name keeps the raw
			// package name, so every later notice still has a value.
			name = (String)pm.getApplicationLabel(pm.getPackageInfo(receiver.m_packageName, 0).applicationInfo);
		} 
		catch (PackageManager.NameNotFoundException e)
		{
			/* name will currently be set to the package name, just carry on with scan */
		} 
		catch (ClassCastException e)
		{
			/* ibid */
		}

		ActiveProtection.tellListenersAboutInstallShieldScanningPackage(receiver.m_packageName, name);
		
		try
		{
			if (Definitions.defSetEmpty(receiver.m_context))
			{
				Definitions.updateDefinitions(receiver.m_context);
			}
			
			boolean rc = Scanner.scanPackage(receiver.m_context, receiver.m_packageName);
			
			if (rc)
			{
				MalwareFoundItemApp app = MalwareFoundAppList.getByPackageName(receiver.m_context, receiver.m_packageName);
				
				// A positive scan only produces a detection notice when the found-app list holds a
				// record for the package; that record supplies the definition ID.
				if (app != null) 
				{
					ActiveProtection.tellListenersAboutInstallShieldDetection(receiver.m_packageName, name, app.getDefinitionID());
				}
			}
		}
		catch (Exception e)
		{
			Logging.e("PackageScannerReceiver: Background def update of empty defs failed - unable to scan with empty defs", e);
		}
		finally
		{
			ActiveProtection.tellListenersAboutInstallShieldScanComplete(receiver.m_packageName, name);
			// Runs for every outcome, including the exceptions caught above.
			ActiveProtectionService.startService(receiver.m_context);
		}
	}
}
