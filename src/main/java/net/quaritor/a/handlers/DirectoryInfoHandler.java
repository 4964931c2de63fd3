/*
 * Answers directory info requests: it makes sure the requested directory exists, reports its free
 * space in the message, and fills in a listing chosen by request type. Type 0 lists what is on
 * disk, type 2 rebuilds the listing from file paths the message already carries, and other types
 * are only logged. Standard messages are then sent back as the response.
 */
package net.quaritor.a.handlers;

import com.google.inject.Inject;

import java.io.File;
import java.util.List;

import net.quaritor.FolderInfo;
import net.quaritor.comm.CommException;
import net.quaritor.comm.DirectoryInfoMessage;
import net.quaritor.comm.FileInfo;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.deviceinfo2.StorageInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.FileUtils2;

public class DirectoryInfoHandler extends MessageHandlerBase<DirectoryInfoMessage>
{
    private final StorageInfo freeSpaceProvider;

    @Inject
    public DirectoryInfoHandler(ControllableMessageQueue messageQueue, StorageInfo freeSpaceProvider, Logger logger)
    {
        super(messageQueue, logger);
        this.freeSpaceProvider = freeSpaceProvider;
    }

    @Override
    public void process(DirectoryInfoMessage dirInfoMessage) throws CommException
    {
        Logger logger = getLogger();

        String destination = FileUtils2.withTrailingSeparator(dirInfoMessage.getPath2());

        // Stays 1 when the directory can't be found or created, so no free-space lookup runs on a
        // missing path.
        Long freeSpace = 1L;
        if (ensureDirectory(destination))
        {
            freeSpace = freeSpaceProvider.getFreeSpace(destination);
        }

        // Free space is carried back in the message's timestamp field.
        dirInfoMessage.setTimestamp(freeSpace);
        logger.warningFormat("[DirectoryInfoHandler][handle] the free space in %s is:%s", destination, freeSpace);

        switch (dirInfoMessage.getRequestType())
        {
            case 0:
                dirInfoMessage.setListing(listDirectory(destination));
                break;
            case 2:
                dirInfoMessage.setListing(buildListing(destination, listEntries(dirInfoMessage)));
                break;
            default:
                logger.errorFormat("Branch in message" + toString() + " is NOT implemented", new Object[0]);
        }

        if (dirInfoMessage.isStandard())
        {
            sendAsResponse(dirInfoMessage);
        }
    }

    private boolean ensureDirectory(String destination)
    {
        File file = new File(destination);
        // mkdirs returns false when the directory already exists, so the final isDirectory check
        // catches one created between the first check and the mkdirs call.
        return (file.exists() && file.isDirectory()) || file.mkdirs() || file.isDirectory();
    }

    @Legacy
    List<FileInfo> listEntries(DirectoryInfoMessage dirInfoMessage)
    {
        return dirInfoMessage.getEntries();
    }

    /**
     * Each entry is rebuilt from its path alone, so only the path of the incoming entry is used.
     */
    @Legacy
    FolderInfo buildListing(String destination, List<FileInfo> entries)
    {
        FolderInfo folderInfo = new FolderInfo(destination);
        for (FileInfo fileInfo : entries)
        {
            folderInfo.addFile(FileInfo.fromPath(fileInfo.getPath()));
        }

        return folderInfo;
    }

    private FolderInfo listDirectory(String destination)
    {
        FolderInfo dirInfo = new FolderInfo(destination);
        File directory = new File(destination);
        if (directory.exists() && directory.isDirectory())
        {
            // listFiles returns null on an I/O error, which yields an empty listing instead of a
            // failure.
            File[] files = directory.listFiles();
            if (files != null)
            {
                for (File f : files)
                {
                    FileInfo fi = FileInfo.fromPath(f.getAbsolutePath());
                    dirInfo.addFile(fi);
                }
            }
        }
        return dirInfo;
    }
}
