package com.obdator.engine;

import android.content.pm.ApplicationInfo;

import java.util.HashMap;

/**
 * Lets the library user look at or change a detection before it is recorded.
 */
public interface ScannerInternalDelegate 
{

    /**
     * Allows the library user to filter out identified threats before adding them to the malware found list or displaying to UI.
     * 
     * @param packageName - the package name.
     * @param ai - the information about the application.
     * @param applicationFileName - the application file name.
     * @param filePath - the file path.
     * @param hash - additional values for the detection.
     * 
     * @return the processed warn data.
     */
    public String processWarnData(String packageName, ApplicationInfo ai, String applicationFileName,
            String filePath, HashMap<String, String> hash);

}
