package net.quaritor.mobicontrol.debugreport.items;

public interface ReportItem
{
	/***
	 * Create the debug report file, writing all the information given by respective ReportItem
	 */
    void collect();
    /**
     * Cleanup will delete any resource used in building the report files
     */
    void cleanUp();

    /**
     * Names are relative to the reports folder. ZipArchive skips any that do not exist.
     */
    String[] getFileNames();
}
