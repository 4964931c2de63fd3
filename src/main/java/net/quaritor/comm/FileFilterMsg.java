package net.quaritor.comm;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Reads only the header of an incoming frame, to learn its message type.
 */
public class FileFilterMsg extends BaseMsg {

	private final MsgHeader peeked = new MsgHeader(0);

	public FileFilterMsg(Logger logger) {
		super(logger, 0);
	}

	@Override
	public int getType() {
		return peeked.getType();
	}

	/**
	 * False when the buffer holds no valid header.
	 */
	@Override
	public boolean readBody(BinaryBuffer buffer) throws IOException {
		return peeked.readFrom(buffer);
	}

	@Override
	protected boolean writeBody(BinaryBuffer buffer) {
		return false;
	}
}
