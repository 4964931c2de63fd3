package net.quaritor.mobicontrol.contentmgmt;

import android.os.Bundle;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import net.quaritor.a.handlers.MessageHandlerBase;
import net.quaritor.comm.CommException;
import net.quaritor.comm.ContentBlockMessage;
import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * Writes a content block (message 82) into the file of its content item, at block index times
 * block size. Each block is reported on the bus as a "block_transfered" apply; the last one (index
 * totalBlocks - 1) with state 1 and the file length, which marks the item downloaded.
 */
public class ContentBlockHandler extends MessageHandlerBase<ContentBlockMessage> {
    private static final String BLOCK_TRANSFERED = "net.quaritor.mobicontrol.block_transfered";

    private final ContentManagementStorage store;
    private final MessageBus messageBus;

    @Inject
    public ContentBlockHandler(final ContentManagementStorage store, final ControllableMessageQueue messenger,
                               final MessageBus messageBus, final Logger logger) {
        super(messenger, logger);
        this.store = store;
        this.messageBus = messageBus;
    }

    @Override
    public void process(final ContentBlockMessage message) throws CommException {
        // Replies to our own blocks carry no data to write.
        if (message.isResponse()) {
            return;
        }
        final ContentInfo item = store.getByFileIdAndVersion(message.getFileId(), message.getFileVersion());
        if (item == null) {
            // An unknown item is only logged. A standard message is still acknowledged below.
            getLogger().errorFormat("[ContentBlockHandler][process] Could not find fileId [%d] version [%d]",
                    message.getFileId(), message.getFileVersion());
        } else {
            try {
                final long length = writeBlock(item.getFilePath(), message);
                // Example: with 4 total blocks, block 3 is the last.
                final boolean last = message.getCurrentBlock() + 1 >= message.getTotalBlocks();
                // Sent before the message is reset below, because the notification reads the block
                // data size.
                messageBus.sendMessage(createNotification(message, last, length));
            } catch (IOException e) {
                // Thrown before the acknowledgement, so a failed write is never acknowledged.
                throw new CommException(e);
            }
        }

        if (message.isStandard()) {
            // The message is reused as its own reply, without its payload.
            message.reset();
            sendAsResponse(message);
        }
    }

    /**
     * Returns the file length after the write.
     */
    private long writeBlock(final String path, final ContentBlockMessage message) throws IOException {
        final File file = new File(path);
        final File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        final BinaryBuffer data = message.getData();
        final RandomAccessFile output = new RandomAccessFile(file, "rw");
        try {
            // The first block truncates the file, so a shorter new version keeps no tail of an
            // older one.
            if (message.getCurrentBlock() == 0) {
                output.setLength(0);
            }
            // Long arithmetic, so large files do not overflow int. Example: block 3000 of
            // 1,000,000 bytes seeks to 3,000,000,000.
            output.seek((long) message.getCurrentBlock() * message.getBlockSize());
            output.write(data.getBuffer(), 0, data.size());
            // After an out-of-order write this is the end of the farthest block written so far,
            // not the bytes received.
            return output.length();
        } finally {
            output.close();
        }
    }

    private static Message2 createNotification(final ContentBlockMessage message, final boolean last, final long length) {
        final Bundle data = new Bundle();
        data.putInt("fileId", message.getFileId());
        data.putInt("fileVersion", message.getFileVersion());
        data.putLong("total_blocks", message.getTotalBlocks());
        if (last) {
            // The listener takes current_block 0 with the payload as the whole file size.
            data.putLong("current_block", 0);
            data.putLong("payload", length);
            data.putInt("state", 1);
        } else {
            data.putLong("current_block", message.getCurrentBlock());
            data.putLong("payload", message.getData().size());
            data.putInt("state", 0);
        }
        return Message2.create(BLOCK_TRANSFERED, "apply", data);
    }
}
