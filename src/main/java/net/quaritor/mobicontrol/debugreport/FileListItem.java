/*
 * Writes a recursive listing of the folder that holds the reports folder (path, size in bytes and
 * modification time for each file) into a text file in the reports folder, and names that file for
 * archiving and deletion. Subdirectories are walked depth-first rather than listed as entries.
 */
package net.quaritor.mobicontrol.debugreport;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import net.quaritor.mobicontrol.debugreport.items.ReportItem;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.StreamUtils;

public class FileListItem implements ReportItem
{
    private static final String fileListName = "file_list.txt";

    /**
     * Expected to end with a separator, since collect builds the output path by concatenation.
     */
    private final String reportsFolder;

    private final Logger logger;

    public FileListItem(Logger logger, String reportsFolder)
    {
        this.logger = logger;
        this.reportsFolder = reportsFolder;
    }

    @Override
    public void collect()
    {
        FileWriter out = null;
        try
        {
            out = new FileWriter(reportsFolder + fileListName);
            out.append("File list:%n");
            out.append("Name | Size | Modyfied%n");
            // The walk starts at the reports folder's parent, so it also descends into the reports
            // folder itself and lists the file being written.
            final File root = new File(reportsFolder).getParentFile();
            if (root.exists())
            {
                writeFileEntries(out, root);    
            }
            out.flush();
        }
        catch (IOException ioEx)
        {
            logger.error(String.format("[Debugreport] Exception [%s]", fileListName), ioEx);
        }
        finally 
        {
            StreamUtils.closeQuietly(out);
        }
    }

    /**
     * listFiles returns null for an unreadable directory or an I/O error; that branch is then
     * skipped silently rather than failing the whole list.
     */
    private void writeFileEntries(FileWriter out, File root) throws IOException
    {
        final File[] files = root.listFiles();
        if (files == null)
        {
            return;
        }
        for (File file : files) 
        {
            // Guards against entries that vanished between listing and reading, which would
            // otherwise be written with zero size and time.
            if(!file.exists())
            {
                continue;
            } 
            if (file.isDirectory())
            {
                writeFileEntries(out, file);
            }
            else
            {
                out.write(String.format("%s | %s | %s%n", 
                                        file.getAbsolutePath(), 
                                        file.length(), 
                                        new Date(file.lastModified()).toString()));
            }
        }
    }

    @Override
    public void cleanUp()
    {
        new File(reportsFolder, fileListName).delete();
    }
    
    @Override
    public String[] getFileNames()
    {
        return new String[] { fileListName };
    }
}
