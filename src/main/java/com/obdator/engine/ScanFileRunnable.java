/*
 * Scans one file on a background thread and tells the active-protection listeners about a new
 * detection. All instances share one static lock, so only one scan runs at a time. Definitions are
 * loaded first if the set is empty.
 */
package com.obdator.engine;

import android.content.Context;

class ScanFileRunnable implements Runnable
{
    private String m_file = "";
    private Context m_context;

    /**
     * Static so every instance locks the same object.
     */
    private static Object m_sync = new Object();

    ScanFileRunnable(Context context, String file)
    {
        m_file = file;
        m_context = context;
    }

    @Override
    public void run()
    {
        try
        {
            // Make sure we are not already scanning in another thread
            synchronized (m_sync)
            {
                // Load definitions if needed
                if (Definitions.defSetEmpty(m_context))
                    Definitions.updateDefinitions(m_context);

                // Files already in the detection list are skipped, so a file is never reported
                // twice.
                if (MalwareFoundFileList.getByFilePath(m_context.getApplicationContext(), m_file) != null)
                {
                    Logging.v("Skipping scan, file already detected");
                    return;
                }
                Logging.i("scanning file: " + m_file);
                if (Scanner.scanFileDontUseCache(m_context, m_file) == true)
                {
                    // After a positive scan, the item is looked up from MalwareFoundFileList; a
                    // null result sends no notification.
                    MalwareFoundItemFile[] fileItems = { MalwareFoundFileList.getByFilePath(m_context, m_file) };
                    // tell the active protectors service that a new file has been detected
                    if (fileItems[0] != null)
                        ActiveProtection.tellListenersAboutFileSystemShieldDetection(fileItems);
                }
            }
        }
        catch (Exception e)
        {
            // Catches any exception from the definition update, the lookup or the scan, so the
            // runnable ends after logging instead of throwing.
            Logging.e("ScanFileRunnable: Background def update of empty defs failed - unable to scan with empty defs",
                    e);
        }
    }
}
