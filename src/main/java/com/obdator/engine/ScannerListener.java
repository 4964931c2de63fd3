/*
 * Callback interface a scan client implements to hear when a scan starts, each file and package
 * result, progress stages with a status string, and the final counts. defUpdateFailed is the only
 * callback that returns a value.
 */
package com.obdator.engine;

public interface ScannerListener
{
    /**
     * Scan progress event types passed to scanProgressUpdate() callback
     */
    public enum ScanProgressEventType
    {
        UpdatingDefs,
        ScanningInstalledApps,
        ScanningFiles,
        ScanCanceled
    }

    public void fileScanned(String filePath, boolean vulnerable, String packageName);
 
    public void packageScanned(String packageName, boolean vulnerable, String definitionID);

    public void scanStarting();

    public void scanComplete(int countScanned, int countDetections, int countErrors);

    public boolean defUpdateFailed(Exception e);

    public void scanProgressUpdate(ScanProgressEventType eventType, int updateFileID, String status);
}
