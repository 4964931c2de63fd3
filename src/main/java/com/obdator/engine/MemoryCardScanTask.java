/*
 * Scans a newly mounted memory card on a background thread and reports the results to the
 * ActiveProtection listeners. The path and context come from fields of the receiver that owns the
 * task, so they must be set before the thread starts. A "scanning" notice opens the run. The
 * matching "complete" notice is sent in finally, so listeners get it even when updating
 * definitions or scanning throws.
 */
package com.obdator.engine;

import java.util.ArrayList;

/**
 * Background thread used to scan a memory card
 */
class MemoryCardScanTask implements Runnable
{
	final MemoryCardScannerReceiver receiver;
	
	MemoryCardScanTask (MemoryCardScannerReceiver receiver)
	{
		this.receiver = receiver;
	}
	
	@Override
	public void run()
	{
		ActiveProtection.tellListenersAboutFileSystemShieldScanningMemoryCard(receiver.m_path);
		
		try
		{
		    if (Definitions.defSetEmpty(receiver.m_context))
		    {
		    	Definitions.updateDefinitions(receiver.m_context);
		    }
		    
			ArrayList<String> found = new ArrayList<String>();
			boolean rc = Scanner.scanPath(receiver.m_context, receiver.m_path.replace("file://", ""), found);
			
			if(rc)
			{
				// Create a MalwareFoundItemFile[] to report back to the listener
				MalwareFoundItemFile mfiles[] = new MalwareFoundItemFile[found.size()];
				
				for (int i = 0; i < found.size(); i++)
				{
					// Each matched path is mapped back to its stored found-file record, and the
					// array keeps the order of found.
					mfiles[i] = MalwareFoundFileList.getByFilePath(receiver.m_context, found.get(i));
				}
				ActiveProtection.tellListenersAboutFileSystemShieldDetection(mfiles);
			}
		} 
		catch (Exception e)
		{
			Logging.e("MemoryCardScannerReceiver: Background def update of empty defs failed - unable to scan with empty defs", e);
		}
		finally
		{
			ActiveProtection.tellListenersAboutFileSystemShieldScanningMemoryCardComplete(receiver.m_path);
		}
	}
}
