/*
 * Writes a plain-text scan log to a fixed path on external storage through one static PrintWriter
 * shared by all callers. startLog has to run first: until it succeeds, addEntry and addMessage do
 * nothing. Each line begins with a yyyy-MM-dd HH:mm:ss timestamp.
 */
package com.obdator.engine;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

//This class is used to create a scan log file for debugging.

class ScanLog
{
    /**
     * Resolved once, when the class loads.
     */
    static private String m_fileName = Environment.getExternalStorageDirectory().getPath() + "/webroot/scanlog.txt";
    static private PrintWriter m_outFile = null;

    /**
     * With a match, the line holds the detection name and the definition type number, followed by
     * the package, the path, or both. A null package name selects the path-only form, and a null
     * path selects the package-only form.
     */
    static public void addEntry(String packagename, String path, DefinitionMatch dm)
    {
        if (m_outFile != null)
        {
            if (dm != null)
            {
            	int defType = Definitions.extractDefinitionTypeFromDefinitionID(dm.getDefinitionID());
            	String detection = "DETECTION: " + dm.getDefinitionMetadata().getName();
            	if (packagename == null) {
            		m_outFile.println(String.format("%s - %s - %s - %d", getTime(), detection, path, defType));
            	} else if (path == null) {
            		m_outFile.println(String.format("%s - %s - %s - %d", getTime(), detection, packagename, defType));
            	} else {
            		m_outFile.println(String.format("%s - %s - %s - %s - %d", getTime(), detection,
            				packagename, path, defType));
            	}

            }
            else
            {
            	if (packagename == null) {
            		m_outFile.println(String.format("%s - %s", getTime(), path));
            	} else if (path == null) {
            		m_outFile.println(String.format("%s - %s", getTime(), packagename));
            	} else {
            		m_outFile.println(String.format("%s - %s - %s", getTime(), packagename, path));
            	}
            }
        }
    }

    static public void addMessage(String msg) {
    	if (m_outFile != null) {
	    	m_outFile.println(String.format("%s  %s", getTime(), msg));
	    	// Only addMessage flushes; addEntry lines stay buffered until a later flush or
	    	// stopLog.
	    	m_outFile.flush();
    	}
    }

    static private String getTime()
    {
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe.
        final SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return s.format(new Date());
    }

    static public void startLog(Context context)
    {
        try
        {
            // Any previous log is deleted, so each run starts with an empty file.
            File scanLogFile = new File(m_fileName);
            if (scanLogFile.exists())
                scanLogFile.delete();
            scanLogFile.createNewFile();
            m_outFile = new PrintWriter(m_fileName);
        }
        catch (final FileNotFoundException e)
        {
            // On failure m_outFile keeps its earlier value, so logging stays off when no log was
            // started before.
            Logging.v("Error opening scanlog file");
        }
        catch (final IOException e)
        {
            Logging.v("Error opening scanlog file");
        }
    }

    static public void stopLog()
    {
        if (m_outFile != null)
            m_outFile.close();
    }
}
