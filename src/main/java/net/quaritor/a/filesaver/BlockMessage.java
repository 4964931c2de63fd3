/*
 * Read-only view over a received file-block message that maps its fields to the names the writer
 * uses: block index comes from the offset, status from the command, final from isStandard, and
 * payload length from the data size.
 */
package net.quaritor.a.filesaver;

import net.quaritor.comm.CommFileBlockMsg;

class BlockMessage {
	private final net.quaritor.comm.CommFileBlockMsg message;

	BlockMessage(final CommFileBlockMsg message) {
		this.message = message;
	}

	public CommFileBlockMsg getMessage() {
		return message;
	}

	public int getBlockIndex() {
		return message.getOffset();
	}

	public byte[] getData() {
		return message.getDataBuffer().getBuffer();
	}

	public int getStatus() {
		return message.getCommand();
	}

	public int getFlags() {
		return message.getFlags();
	}

	public String getFileName() {
		return message.getFullPath();
	}

	public int getPayloadLength() {
		return message.getDataSize();
	}

	public boolean isFinal() {
		return message.isStandard();
	}
}
