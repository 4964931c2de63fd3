/*
 * Handles content sync messages by publishing start and end events on the message bus, with file
 * count and total size in the event extras. A start message also gets its block size set, and
 * standard messages are sent back as the response.
 */
package net.quaritor.a.handlers;

import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.comm.CommException;
import net.quaritor.comm.ContentSyncMessage;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.Preconditions2;

public class ContentSyncHandler extends MessageHandlerBase<ContentSyncMessage>
{
    public static final String TOTAL_FILES = "TotalFiles";
    public static final String TOTAL_SIZE = "TotalSize";

    /**
     * 100 * 1024 = 102400, the block size written into start messages.
     */
    private static final int CHUNK_SIZE = 100 * 1024;

    private final MessageBus eventBus;


    @Inject
    public ContentSyncHandler(ControllableMessageQueue messageQueue, Logger logger, MessageBus bus)
    {
        super(messageQueue, logger);
        eventBus = bus;
    }

    /**
     * Publishes a block_transfered event whose second argument is the start or end status, with
     * counts under TOTAL_FILES and TOTAL_SIZE.
     */
    private void broadcastSyncStatus(String statusMessage, int totalFiles, long totalSize)
    {

        Bundle extras = new Bundle();
        extras.putInt(TOTAL_FILES, totalFiles);
        extras.putLong(TOTAL_SIZE, totalSize);

        Message2 msg = Message2.create("net.quaritor.mobicontrol.block_transfered", statusMessage, extras);
        eventBus.send(msg);
    }

    @Override
    public void process(ContentSyncMessage message) throws CommException
    {
        getLogger().debugFormat("[ContentSyncHandler][handle] Got sync message wit status: ", message.getStatus());
        int status = message.getStatus();
        switch (status)
        {
            // Status 1 starts a sync; status 2 ends it and reports zero files and zero size; any
            // other value fails the argument check.
            case 1:
            {
                broadcastSyncStatus("start", message.getFileCount(), message.getTotalSize());
                // Set on the message itself, so a standard reply carries the 102400 block size.
                message.setBlockSize(CHUNK_SIZE);
                break;
            }
            case 2:
            {
                broadcastSyncStatus("end", 0, 0);
                break;
            }
            default:
            {
                Preconditions2.checkArgument(false, String.format("unknown status flag status[%d]", status));
            }
        }

        if (message.isStandard())
        {
            sendAsResponse(message);
        }
    }

    @Override
    public String toString()
    {
        return "ContentSyncHandler{}";
    }
}
