/*
 * Message type 81 that marks the start or end of a content sync, carrying a file count, a total
 * size and a block size along with the status. writeBody ends with a zero count of trailing int
 * pairs. readBody reads that count and discards the pairs.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.logging.Logger;

public class ContentSyncMessage extends BaseMsg {
	public static final int STATUS_START = 1;
	public static final int STATUS_END = 2;
	
	private int fileCount;
	private long totalSize;
	private int blockSize;
	private int status;
	
	@Inject
	public ContentSyncMessage(Logger logger) {
		super(logger, 81);
	}

	@Override
	protected boolean writeBody(BinaryBuffer buffer) throws IOException {
		buffer.writeInt(status); //status. 1 = start, 2 = end
		buffer.writeInt(fileCount); //File Count
        buffer.writeLong(totalSize); //Total Size
		buffer.writeInt(blockSize); //Block Size
		// A zero count of trailing pairs, matching what readBody expects after the block size.
		buffer.writeInt(0);

		return true;
	}

	@Override
	protected boolean readBody(BinaryBuffer buffer) throws IOException {
		status = buffer.readInt(); //status. 1 = start, 2 = end
		fileCount = buffer.readInt(); //File Count
        totalSize = buffer.readLong(); //Total Size
		blockSize = buffer.readInt(); //Block Size
		
		// skip the trailing pairs of ints
		int lastBlockCount = buffer.readInt();
        // Each pair is two readInt calls, so a count of 2 consumes four ints; skipping them leaves
        // the buffer positioned past the body.
        for (int i=0; i<lastBlockCount; i++) {
        	buffer.readInt();
        	buffer.readInt();
        }
		
		return true;
	}

	@Override
	public String toString() {
		// Any status other than STATUS_START prints as end, including 0.
		return "CommContentSyncMsg{" + //NON-NLS
            " status=" + ((status == STATUS_START) ? "start" : "end") + //NON-NLS
			", fileCount=" + fileCount + //NON-NLS
            ", totalSize=" + totalSize + //NON-NLS
			", blockSize=" + blockSize + //NON-NLS
			'}';
	}
		
	public int getStatus() {
		return status;
	}
	
	public int getFileCount() {
		return fileCount;
	}
	
	public long getTotalSize() {
		return totalSize;
	}	
	
	public void setBlockSize(int blockSize) {
		this.blockSize = blockSize;
	}
}
