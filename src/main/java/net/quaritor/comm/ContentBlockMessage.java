/*
 * Message type 82 carrying one block of a content file. Its body is six int header fields (status,
 * file id, file version, total block count, current block index, block size) followed by the block
 * bytes. readBody fills the fields and takes the rest of the incoming buffer as the data, while
 * writeBody emits the same fields and then the data as a sized buffer.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * A block of data belonging to a content file.
 */
public class ContentBlockMessage extends BaseMsg {

    private int status;
    private int fileId;
    private int fileVersion;
    private int totalBlocks;
    private int currentBlock;
    private int blockSize;
    /**
     * Starts as an empty buffer so toString and writeBody work before any read; readBody replaces
     * this instance.
     */
    private BinaryBuffer data = new BinaryBuffer();

    /**
     * Construct a new content block message.
     */
    @Inject
    public ContentBlockMessage(final Logger logger) {
        super(logger, 82);
    }

    /**
     * Only the data bytes are cleared; the header fields keep the values from the last read.
     */
    public void reset() {
        data.clear();
    }

    @Override
    protected boolean writeBody(final BinaryBuffer buffer) throws IOException {
        buffer.writeInt(status);
        buffer.writeInt(fileId);
        buffer.writeInt(fileVersion);
        buffer.writeInt(totalBlocks);
        buffer.writeInt(currentBlock);
        buffer.writeInt(blockSize);
        buffer.writeSizedBuffer(data);
        return true;
    }

    @Override
    protected boolean readBody(final BinaryBuffer buffer) throws IOException {
        status = buffer.readInt();
        fileId = buffer.readInt();
        fileVersion = buffer.readInt();
        totalBlocks = buffer.readInt();
        currentBlock = buffer.readInt();
        blockSize = buffer.readInt();
        data = buffer.copy();
        return true;
    }

    @Override
    public String toString() {
        return "CommContentBlockMsg{status=" + status + ", fileId=" + fileId + ", fileVersion=" + fileVersion + ", totalBlocks=" + totalBlocks + ", currentBlock=" + currentBlock + ", blockSize=" + blockSize + ", dataSize="+data.size()+"}"; //NON-NLS
    }

    public BinaryBuffer getData() {
        return data;
    }

    public int getFileVersion() {
        return fileVersion;
    }

    public int getFileId() {
        return fileId;
    }

    public int getTotalBlocks() {
        return totalBlocks;
    }

    public int getCurrentBlock() {
        return currentBlock;
    }

    public int getBlockSize() {
        return blockSize;
    }
}
