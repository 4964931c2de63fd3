/*
 * Turns message-bus events about connection state, content updates and file block transfers into
 * calls on an optional ContentLibraryCallback, and records downloaded files in storage. Block
 * transfers arrive as start, apply and end actions. Start stores the total size for later use.
 * Apply reports per-file progress and, on a nonzero state, writes the size and download status for
 * that file. End closes the sync. A disconnect clears the download queue and also sends syncEnd,
 * and every callback call is skipped while no callback is set.
 */
package net.quaritor.mobicontrol.contentmgmt;

import android.os.Bundle;

import java.util.Date;

import javax.inject.Inject;

import net.quaritor.comm.connection.state.MachineState;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.ui.contentmanagement.ContentLibraryCallback;
import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.Nullable;

@Subscribe(targets = {
        @MessageTarget(topic = "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"),
        @MessageTarget(topic = "net.quaritor.mobicontrol.CONTENT_UPDATE_INFO"),
        @MessageTarget(topic = "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"),
        @MessageTarget(topic = "net.quaritor.mobicontrol.block_transfered"),
})
public class ContentLibraryStatusListener implements MessageListener {

    private final ContentManagementStorage repository;
    private final Logger logger;
    private final DownloadQueue fileCache;
    // Nullable: set or cleared through setCallback and checked before every notification.
    private ContentLibraryCallback callback;
    // Byte total from the latest start action; it stays 0 until one arrives and is reused by apply
    // messages that report neither block nor payload.
    private long totalSize;

    @Inject
    public ContentLibraryStatusListener(ContentManagementStorage repository, Logger logger, DownloadQueue fileCache) {
        this.repository = repository;
        this.logger = logger;
        this.fileCache = fileCache;
    }

    public void setCallback(final @Nullable ContentLibraryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        logger.debugFormat("[ContentLibraryStatusListener][receive] Got message %s", message);
        if (message.isTopic("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY")) {
            notifyConnect();
        } else if (isDisconnectEvent(message)) {
            // A disconnect is also reported to the callback as the end of the sync.
            notifyDisconnect();
            notifySyncEnd();
        } else if (message.isTopic("net.quaritor.mobicontrol.CONTENT_UPDATE_INFO")) {
            logger.debugFormat("[ContentLibraryStatusListener][receive] ListView update %s",message);
            notifyListViewUpdate();
        } else if (message.isTopic("net.quaritor.mobicontrol.block_transfered")) {
            Bundle extra = message.getExtraData();
            String action = message.getAction();

            if ("start".equals(action)) {
                // Start and apply fail this check when extra data is missing; end reads no extras.
                Preconditions2.checkNotNull(extra, "Extra data cannot be null for Start action of FILE_BLOCK_TRANSFERED");
                final int totalFiles = extra.getInt("TotalFiles");
                this.totalSize = extra.getLong("TotalSize");
                notifySyncStart(totalFiles);
            } else if ("end".equals(action)) {
                notifySyncEnd();
            } else if ("apply".equals(action)) {

                Preconditions2.checkNotNull(extra, "Extra data in the Apply action can not be null.");

                final int fileId = extra.getInt("fileId");
                final int fileVersion = extra.getInt("fileVersion");

                // A message whose id and version are both zero carries no file and is skipped
                // entirely, including the progress callback.
                if (fileId != 0 || fileVersion != 0) {
                    long currentBlock = extra.getLong("current_block");
                    long totalBlock = extra.getLong("total_blocks");
                    long fileSize = extra.getLong("payload");

                    notifyBlockReceived(fileId, fileVersion, currentBlock, totalBlock, fileSize);

                    // Only a nonzero state leads to a storage update; a zero state only reports
                    // progress.
                    boolean error = extra.getInt("state") != 0;

                    if (error) {
                        // A zero block index with zero payload falls back to the size from the
                        // start action, so a totalSize of 50000 is recorded as 50000.
                        boolean notAllBlocksReceived = currentBlock == 0 & fileSize == 0;
                        if (notAllBlocksReceived) {
                            fileSize = totalSize;
                        }
                        onBlockProgress(fileId, fileVersion, currentBlock, fileSize);
                    }
                }
            }
        }
    }

    private boolean isDisconnectEvent(Message2 message) {
        // Any CONNECTION_STATE_CHANGED message whose action is not CONNECTED counts as a
        // disconnect.
        return message.isTopic("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED") && !message.hasAction(MachineState.CONNECTED.name());
    }

    private void onBlockProgress(int fileId, int fileVersion, long currentBlock, long blockSize) {
        // Counts 8192 bytes per block, so block 3 with a payload of 1000 gives 3*8192+1000 = 25576
        // bytes.
        long downloadedSize = 8192L * currentBlock + blockSize;
        onDownloadComplete(fileId, fileVersion, downloadedSize);
    }

    private void onDownloadComplete(int fileId, int fileVersion, long fileSize) {

        // Looks up the record by file id and version; when none exists, nothing is written and the
        // queue is left as is.
        ContentInfo entry = repository.getByFileIdAndVersion(fileId, fileVersion);

        if (entry == null) {
            logger.warningFormat("[ContentLibraryStatusListener][downloadComplete] No file in DB id=%s, version=%s",
                    fileId, fileVersion);
            return; //return since there is no database entry corresponding to the downloaded file
        }

        // A non-positive size is only logged and is still stored below.
        if (fileSize <= 0) {
            logger.warningFormat("[ContentLibraryStatusListener][downloadComplete] Received fileSize=%d for file id=%s, version=%s",
                    fileSize, fileId, fileVersion);
        }

        entry.setFileSize(fileSize);
        // Setting selected marks this version downloaded, which is the flag ContentFileManager
        // reads when listing old versions; the queue entry is removed only after the record is
        // saved.
        entry.setSelected(true);
        entry.setUpdatedDate(new Date());
        repository.updateDownloadStatus(entry);
        fileCache.remove(entry);
    }

    // Receives current block, total blocks and payload, in that order, and passes them on
    // unchanged.
    private void notifyBlockReceived(int fileId, int fileVersion, long data, long sum, long result) {
        if (callback != null) {
            callback.blockReceived(fileId, fileVersion, data, sum, result);
        }
    }

    private void notifySyncStart(int totalFiles) {
        if (callback != null) {
            callback.syncStart(totalFiles, totalSize);
        }
    }

    private void notifyListViewUpdate() {
        if (callback != null) {
            callback.updateListView();
        }
    }

    private void notifySyncEnd() {
        if (callback != null) {
            callback.syncEnd();
        }
    }

    private void notifyDisconnect() {
        // The queue is cleared even when no callback is attached.
        fileCache.clear();
        if (callback != null) {
            callback.onDisconnect();
        }
    }

    private void notifyConnect() {
        if (callback != null) {
            callback.onConnect();
        }
    }
}
