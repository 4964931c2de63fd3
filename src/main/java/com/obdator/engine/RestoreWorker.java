/*
 * Runs one restore job on its own thread over the list that startRestore stored in Quarantine.
 * Apps go through restoreApp and other items through restoreFile. A false result or any exception
 * adds one to the error count, which restoreComplete receives. The finally block, under m_sync,
 * reports completion, clears the restore delegate and releases the wake lock.
 */
package com.obdator.engine;

import android.util.Log;

final class RestoreWorker implements Runnable {

	@Override
	public void run()
	{
		int numErrors = 0;
		
		try
		{
			synchronized (Quarantine.m_sync)
			{
				if (Quarantine.m_restoreDelegate != null)
				{
					Quarantine.m_restoreDelegate.restoreStart();
				}
			}
			
			Log.d("WebrootSecurity", "Restore process initiated");			
			
			for (int i = 0; i < Quarantine.m_toRestore.size(); ++i)
			{
				QuarantineItem item = Quarantine.m_toRestore.get(i);

				if (item.getMalwareFoundType() == MalwareFoundType.InstalledApp)
				{
					// The percentage uses the index before the item: with 2 items it reports 0,
					// then 50.
					Quarantine.updateRestoreProgress(MalwareFoundType.InstalledApp, item.getPackageDisplayName(), (int) Math.round((((double)i * 1.0)/Quarantine.m_toRestore.size() * 100)));

					try
					{
						// restoreApp returns false while an install is still pending, so such an
						// app counts as an error here.
						if (!Quarantine.restoreApp(item)) ++numErrors;
					}
					catch (Exception e)
					{
						numErrors++;
					}
				}
				else
				{
					Quarantine.updateRestoreProgress(MalwareFoundType.File, item.getOriginalFilePath(), (int) Math.round((((double)i * 1.0)/Quarantine.m_toRestore.size() * 100)));

					try
					{
						Quarantine.restoreFile(item);
					}
					catch (Exception e)
					{
						++numErrors;
					}
				}
			}

			Log.d("WebrootSecurity", "Restore process finished");
		}
		finally
		{
			synchronized (Quarantine.m_sync)
			{
				if (Quarantine.m_restoreDelegate != null)
				{
					Quarantine.m_restoreDelegate.restoreComplete(numErrors);
				}

				// clean up so that the delegate can never be called again
				Quarantine.m_restoreDelegate = null;
				
				if (Quarantine.m_wakeLock != null && Quarantine.m_wakeLock.isHeld())
				{
					Quarantine.m_wakeLock.release();
				}
			}
		}
	}

}
