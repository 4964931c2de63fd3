/*
 * Wraps a ZipOutputStream over a file so that report items can be written as zip entries. Each
 * item's file names are resolved against a root folder, and each existing file is stored as one
 * flat entry named by its file name. Once close has run, further adds are logged and ignored.
 */
package net.quaritor.mobicontrol.debugreport;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.quaritor.mobicontrol.debugreport.items.ReportItem;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.StreamUtils;

class ZipArchive implements Closeable
{
    private final ZipOutputStream zipStream;
    private final Logger logger;
    
    /**
     * Set by close and checked by addItem so that writing after close is logged instead of
     * throwing from the closed stream.
     */
    private boolean closed = false;
    
    private ZipArchive(OutputStream stream, Logger logger)
    {
        zipStream = new ZipOutputStream(stream);
        this.logger = logger;
    }
    
    /**
     * Creates or truncates the file at zipPath; a missing parent folder surfaces here as
     * FileNotFoundException.
     */
    public static ZipArchive open(String zipPath, Logger logger) throws FileNotFoundException
    {
        OutputStream fos = new FileOutputStream(zipPath);
        return new ZipArchive(fos, logger);
    }
    
    public void addItem(String root, ReportItem item) throws IOException
    {
        if (closed)
        {
            logger.errorFormat("[Debugreport] Zip Output Stream has been closed.");
            return;
        }
        
        for (String sFile : item.getFileNames())
        {
            // Plain concatenation, so root must end with a separator; for example "reports/" plus
            // "features.txt".
            String sourcePath = root + sFile;
            logger.debugFormat("[Debugreport] Compressing file [%s]", sourcePath);
            File fileToZip = new File(sourcePath);
            if (!fileToZip.exists())
            {
                logger.errorFormat("[DebugReport] Compressing failed. File [%s] doesn't exist", sourcePath);
                continue;
            }
            // Entries drop the folder path. Two files with the same name make putNextEntry throw,
            // which ends the rest of that item in addItems.
            ZipEntry zipEntry = new ZipEntry(fileToZip.getName());
            zipStream.putNextEntry(zipEntry);
            FileInputStream fis = new FileInputStream(fileToZip);
            StreamUtils.copy(fis, zipStream);
            zipStream.closeEntry();
            fis.close();
        }
    }
    
    /**
     * Each item's IOException is caught separately, so one failing item still lets the following
     * items be archived.
     */
    public void addItems(String root, ReportItem[] items)
    {
        for (ReportItem item : items)
        {
            try
            {
                addItem(root, item);
            }
            catch (IOException ioEx)
            {
                logger.error(String.format("[Debugreport] item %s cannot be collected", item.toString()), ioEx);
            }
        }
    }

	@Override
	public void close() throws IOException {
		closed = true;
		StreamUtils.closeQuietly(zipStream);
	}
}
