package com.obdator.engine;

/**
 * Callbacks for a quarantine job. Progress runs under Quarantine.m_sync, but the uninstall and
 * failure calls do not.
 */
public interface QuarantineDelegate
{
	// Asked to uninstall an application that is being quarantined
	boolean uninstallApp(MalwareFoundItemApp item, QuarantineItem qItem);
	
	// Called when an item could not be quarantined because of an I/O error
	boolean quarantineFailure(MalwareFoundItem item, Exception e);

	// Used to update the quarantine process as to what we have just done
	void quarantineProgressUpdate(MalwareFoundType type, String targetPath, int progress);
	
	// Used to update the quarantine process that it has just started
	void quarantineStart();

	// Called when the quarantine process is complete, with the number of failures
	void quarantineComplete(int failures);
}
