/*
 * Gathers the agent's stored data for the report. It copies the files found directly in the files,
 * cache, database, settings, external and shared-preferences directories into the reports folder,
 * then the named settings database. Each successful copy is recorded by name, and that list drives
 * both what is archived and what cleanUp deletes. Copies are flattened into one folder, so
 * same-named files from different sources overwrite each other there.
 */
package net.quaritor.mobicontrol.debugreport.items;

import android.content.Context;
import android.os.FileUtils;

import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;

public class DataInfoItem implements ReportItem
{
    private final String reportsFolder;
    private final Logger logger;
    private final Context context;
    private final String databaseName;
    private final DeviceEnvironment environment;

    /**
     * Holds only names that copied successfully, so files that failed to copy are neither archived
     * nor deleted.
     */
    private final List<String> copiedFiles;

    @Inject
	public DataInfoItem(Logger logger,
    		String rootFolder, 
    		Context context, 
    		String databaseName,
    		DeviceEnvironment environment) {
		this.copiedFiles = new ArrayList<String>();
		this.logger = logger;
		this.reportsFolder = rootFolder;
		this.context = context;
		this.databaseName = databaseName;
		this.environment = environment;
	}

	@Override
    public void collect()
    {
        final File destFolder = new File(reportsFolder);
        copyDirectory(new File(environment.getFilesDirectory()), destFolder);
        copyDirectory(new File(environment.getCacheDirectory()), destFolder);
        copyDirectory(new File(environment.getDatabaseDirectory()), destFolder);
        copyDirectory(new File(environment.getSettingsDirectory()), destFolder);
        copyDirectory(new File(environment.getExternalDirectory()), destFolder);
        // The shared-preferences folder is found as the parent of the "prefs" file's path, which
        // does not need that file to exist.
        copyDirectory(new File(context.getSharedPrefsFile("prefs").getParent()), destFolder);

        // The database is copied again by its own path from the Context, on top of any copy made
        // from the database directory.
        File dbFile = context.getDatabasePath(databaseName);
        File copyDbFile = new File(destFolder, databaseName);
        if (FileUtils.copyFile(dbFile, copyDbFile))
        {
            copiedFiles.add(databaseName);
        }

    }

    /**
     * Copies only the direct entries of srcDir; a missing source folder is skipped, and an
     * unreadable one counts as empty.
     */
    private void copyDirectory(File srcDir, File destDir)
    {
        if (srcDir.exists())
        {
            File[] files = srcDir.listFiles();
            if (files == null)
            {
                files = new File[0];
            }
            for (File file : files)
            {
                File destFile = new File(destDir, file.getName());
                // A false result is logged per file, and the loop continues with the remaining
                // files.
                if (FileUtils.copyFile(file, destFile))
                {
                    copiedFiles.add(destFile.getName());
                }
                else
                {
                    logger.errorFormat("[Debugreport][DataInfoItem]Unable to copy file %s", destFile.getPath());
                }
            }
        }
    }

    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    public void cleanUp()
    {
        for (String fileName : copiedFiles)
        {
            new File(reportsFolder, fileName).delete();
        }
    }

    @Override
    public String[] getFileNames()
    {
        // Returns a new array, so callers cannot change the recorded list through it.
        String[] fileNames = new String[copiedFiles.size()];
        copiedFiles.toArray(fileNames);
        return fileNames;
    }
}
