/*
 * Runs one quarantine job on its own thread, using the work list, context and delegate that
 * startQuarantine stored in Quarantine. The found-file and found-app lists are put into update
 * mode for the whole pass and taken out of it in finally. Apps are quarantined through uninstall
 * and files are moved into quarantine. Each success drops the item from its found list, and the
 * failures are counted and given to quarantineComplete. The finally block also clears the
 * in-progress flag and delegate and releases the wake lock, all under m_sync.
 */
package com.obdator.engine;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

final class QuarantineWorker implements Runnable
{
	@Override
	public void run()
	{
		int numFailure = 0;
		
		MalwareFoundFileList.beginUpdate(Quarantine.m_context);
		MalwareFoundAppList.beginUpdate(Quarantine.m_context);

		try
		{
			synchronized (Quarantine.m_sync)
			{
				if (Quarantine.m_delegate != null)
				{
					Quarantine.m_delegate.quarantineStart();
				}
			}

			Log.d("WebrootSecurity", "Quarantine process initiated");			

			for (int i = 0; i < Quarantine.m_toQuarantine.size(); ++i)
			{
				MalwareFoundItem item = Quarantine.m_toQuarantine.get(i);

				if (item instanceof MalwareFoundItemApp)
				{
					MalwareFoundItemApp app = ((MalwareFoundItemApp)item);
					// Progress is the share of items before this one. For 4 items, index 1 reports
					// round(1/4*100) = 25 and the last reports 75, so 100 is never sent.
					Quarantine.updateProgress(MalwareFoundType.InstalledApp, app.getDisplayName(), (int) Math.round((((double)i * 1.0)/Quarantine.m_toQuarantine.size() * 100)));
					
					try
					{
						if (Quarantine.quarantineApp(app)) MalwareFoundAppList.removePackage(Quarantine.m_context,app.getPackageName());
					}
					catch (Exception e)
					{
						// An IOException is not counted as a failure. The delegate's
						// quarantineFailure decides whether the uninstall is retried, and the loop
						// moves on either way. Any other exception adds one to numFailure.
						if (IOException.class.isInstance(e))
						{
							if (Quarantine.m_delegate != null)
							{
								if (Quarantine.m_delegate.quarantineFailure(item, e))
								{
									// try the uninstall again
									try
									{
										if (Quarantine.m_delegate.uninstallApp(((MalwareFoundItemApp)item), Quarantine.m_currentQuarantineItem))
										{
											MalwareFoundAppList.removePackage(Quarantine.m_context,app.getPackageName());
										}
									}
									catch (Exception inner)
									{
	          							/* nothing we can do about this */
									}							
								}
							}
							continue;
						}
						
						numFailure++;
					}
				}
				else if (item instanceof MalwareFoundItemFile)
				{
					MalwareFoundItemFile file = ((MalwareFoundItemFile)item);
					
					try
					{
						QuarantineItem qi = Quarantine.quarantine(file);
						
						if (qi != null)
						{
							MalwareFoundFileList.removeFile(Quarantine.m_context, file.getFilePath());
							qi.postQuarantine();
						}
					}
					catch (FileNotFoundException nfe)
					{ 
						/* if the file doesn't exist just remove it from the found list */
						MalwareFoundFileList.removeFile(Quarantine.m_context, file.getFilePath());
					}
					catch (Exception e)
					{
						// Here a true from quarantineFailure means falling back to deleting the
						// original file. It counts as a failure only if the file still exists and
						// cannot be deleted. A false answer or a null delegate counts nothing.
						if (IOException.class.isInstance(e))
						{
							if (Quarantine.m_delegate != null)
							{
								if (Quarantine.m_delegate.quarantineFailure(item, e))
								{
									/* couldn't quarantine, so just delete the file */
									File f = new File(file.getFilePath());
									if (!f.exists() || f.delete()) MalwareFoundFileList.removeFile(Quarantine.m_context, file.getFilePath());
									else numFailure++;
								}
							}
						}
						else
						{
							numFailure++;
						}
					}

					// Files report progress after their attempt while apps report before theirs,
					// but both use the same index-based percentage.
					Quarantine.updateProgress(MalwareFoundType.File, file.getFilePath(), (int) Math.round((((double)i * 1.0)/Quarantine.m_toQuarantine.size() * 100)));
				}
			}
			
			Log.d("WebrootSecurity", "Quarantine process finished");
		}
		finally
		{
			MalwareFoundFileList.endUpdate(Quarantine.m_context);
			MalwareFoundAppList.endUpdate(Quarantine.m_context);
			
			synchronized (Quarantine.m_sync)
			{
				Quarantine.m_quarantineInProgress = false;

				if (Quarantine.m_delegate != null)
				{
					Quarantine.m_delegate.quarantineComplete(numFailure);
				}

				// clean up so that the delegate can never be called again
				Quarantine.m_delegate = null;

				// Released only when held, since releasing a wake lock that is not held throws.
				if (Quarantine.m_wakeLock != null && Quarantine.m_wakeLock.isHeld())
				{
					Quarantine.m_wakeLock.release();
				}
			}
		}
	}

}
