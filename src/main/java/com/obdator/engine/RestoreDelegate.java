package com.obdator.engine;

/**
 * When calling the Restore methods in the QuarantineEngine the RestoreDelegate interface needs to be implemented.
 * During the restore process the methods implemented by the library user will be called.
 */
public interface RestoreDelegate
{
    /**
     * Called when a quarantined package needs to be installed to be restored.
     * 
     * @param packageInstallPath - path to the package to be installed
     * @param qItem - QuarantineItem object for the package being installed
     */
    public abstract void installApp(String packageInstallPath, QuarantineItem qItem);

    /**
     * Called when a restore operation is successfully completed.
     * 
     * @param count - the count of items restored.
     */
    public abstract void restoreComplete(int count);

    /**
     * Called when the restore operation could not be completed.
     * 
     * @param qi - the QuarantineItem that failed to restore
     * @param e - an exception object with information about the failure.
     * 
     * @return True to continue restoring items and false to abort
     */
    public abstract boolean restoreFailure(QuarantineItem qi, Exception e);

    /**
     * Called at the start of the restore operation.
     */
    public abstract void restoreStart();

    /**
     * Periodically called to notify any listeners to the progress of the restore.
     * 
     * @param malwareType - the type of the malware
     * @param filePath - the original path of the file being restored
     * @param index - the position of the file in the processing queue.
     */
    public abstract void restoreProgressUpdate(MalwareFoundType malwareType, String filePath, int index);
}
