/*
 * Writes the system report file: a timestamp, the device snapshot as sorted key=value lines and
 * the virtual folder map. It also copies the system's ANR trace file when one is present. The two
 * outputs are guarded separately, so a failure in one does not stop the other. The same two file
 * names serve for archiving and deletion.
 */
package net.quaritor.mobicontrol.debugreport.items;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.snapshot2.DeviceSettings;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.util.KeyValueStore;
import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.mobicontrol.util.StreamUtils;
import net.quaritor.mobicontrol.util.TimeUtils;

/**
 * This class makes a system information report dump to a file that contains OS and Device related information
 */
public class SystemInfoItem implements ReportItem
{
    public static final String SYSTEM_INFO_FILE = "system_info.txt";
    public static final String SYS_TRACES_FILE = "sys_traces.txt";

    /**
     * Both names are always reported and deleted, even when the trace file was never copied;
     * archiving then just logs that it is missing.
     */
    private static final String[] fileNames = { SYSTEM_INFO_FILE, SYS_TRACES_FILE };
    
    private final String reportsFolder;
    private final Logger logger;
    private final DeviceEnvironment environment;
    private final DeviceSettings sysInfoSource;
    
    public SystemInfoItem(Logger logger, DeviceEnvironment platformHelper, String reportsFolder, DeviceSettings sysInfoSource)
    {
    	Preconditions2.checkNotNull(logger, "logger parameter can't be null.");
    	Preconditions2.checkNotNull(platformHelper, "environment parameter can't be null.");
    	Preconditions2.checkNotNull(reportsFolder, "reportsFolder parameter can't be null or empty.");
    	
    	this.logger = logger;
        this.reportsFolder = reportsFolder;
        this.environment = platformHelper;
        this.sysInfoSource = sysInfoSource;
    }

	@Override
    public void collect()
    {
        FileWriter out = null;
        try
        {
            out = new FileWriter(reportsFolder + SYSTEM_INFO_FILE);
            
            out.append(String.format("System snapshot: %s %n%n", TimeUtils.formatNow()));
            out.append("%n[Snapshot]%n");
            KeyValueStore snapshot = sysInfoSource.getSnapshot();
            
            ArrayList<String> values = new ArrayList<String>();
            // Values are turned into text with string concatenation, so a null value appears as
            // key=null.
            for (Map.Entry<String, Object> entry : snapshot.getValues().entrySet())
            {
                values.add(entry.getKey() + "=" + entry.getValue());
            }
            // Sorting the combined strings orders the lines by key; for example "b=2" and "a=1"
            // are written as a=1 then b=2.
            Collections.sort(values); 
            for (String value : values)
            {
                out.append(value).append("%n");
            }

            out.append("%n[Virtual folders]%n");
            final Map<?, ?> vFolders = environment.getVirtualFolders();
            // The folder map is written in the order its iterator gives, without sorting.
            for(Map.Entry<?, ?> entry : vFolders.entrySet())
            {
                out.append(String.format("%s:%s%n", entry.getKey(), entry.getValue()));
            }
            out.flush();
        }
        catch(IOException ioex)
        {
            logger.error(String.format("[Debugreport]Exception in debug[%S]", SYSTEM_INFO_FILE), ioex);
        }
        finally
        {
            StreamUtils.closeQuietly(out);
        }
        
        // Run separately from the first block, so the traces are still copied if the system info
        // file failed.
        try
        {
            copyAnrTraces();
        }
        catch (IOException ioex)
        {
            logger.error("[Debugreport]Exception getting sys_traces.txt", ioex);
        }
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("DMI_HARDCODED_ABSOLUTE_FILENAME")
    private void copyAnrTraces() throws IOException
    {
        final File reportFile = new File(reportsFolder, SYS_TRACES_FILE);
        // An absent trace file is skipped quietly rather than treated as an error.
        final File traceFile = new File("/data/anr/traces.txt");
        if(traceFile.exists())
        {
             StreamUtils.copyFile(traceFile, reportFile);
        }
    }

	@Override
    public void cleanUp()
    {
        for (String fileName : fileNames)
        {
            new File(reportsFolder, fileName).delete();
        }
    }

	@Override
    public String[] getFileNames()
    {
        // Returns a copy so callers cannot change the shared static name array.
        return Arrays.copyOf(fileNames, fileNames.length);
    }
}
