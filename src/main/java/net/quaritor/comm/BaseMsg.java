package net.quaritor.comm;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Base of every framed message: a {@link MsgHeader} followed by the body that subclasses write
 * and read. A new message is a request (the sender wants a reply).
 */
public abstract class BaseMsg {

	private final Logger logger;
	private MsgHeader header;

	protected BaseMsg(Logger logger, int type) {
		this(new MsgHeader(type), logger);
	}

	protected BaseMsg(MsgHeader header, Logger logger) {
		this.header = header;
		this.logger = logger;
	}

	public MsgHeader getHeader() {
		return header;
	}

	public Logger getLogger() {
		return logger;
	}

	public int getType() {
		return header.getType();
	}

	private boolean hasFlag(int flag) {
		return (header.getFlags() & flag) != 0;
	}

	/**
	 * True when the sender asked for a reply.
	 */
	public boolean isStandard() {
		return hasFlag(MsgHeader.FLAG_REQUEST);
	}

	public boolean isResponse() {
		return hasFlag(MsgHeader.FLAG_RESPONSE);
	}

	public boolean isNotification() {
		return hasFlag(MsgHeader.FLAG_NOTIFICATION);
	}

	public void setResponseFlag() {
		header.setFlags((header.getFlags() & ~MsgHeader.FLAG_REQUEST) | MsgHeader.FLAG_RESPONSE);
	}

	public void setNotificationFlag() {
		header.setFlags(header.getFlags() | MsgHeader.FLAG_NOTIFICATION);
	}

	public void clearFlags() {
		header.setFlags(0);
	}

	public int getSequenceId() {
		return header.getSequenceId();
	}

	public void setSequenceId(int sequenceId) {
		header.setSequenceId(sequenceId);
	}

	public int getLastMsgId() {
		return header.getLastMsgId();
	}

	public void setLastMsgId(int lastMsgId) {
		header.setLastMsgId(lastMsgId);
	}

	public int getSessionId() {
		return header.getSessionId();
	}

	public int getVersion() {
		return header.getVersion();
	}

	public void setVersion(int version) {
		header.setVersion(version);
	}

	/**
	 * Appends header and body at the buffer's position and sets the frame length.
	 */
	public boolean serialize(BinaryBuffer buffer) throws IOException {
		int start = buffer.position();
		header.writeTo(buffer);
		if (!writeBody(buffer)) {
			return false;
		}
		buffer.updateInt(buffer.position() - start, start);
		return true;
	}

	/**
	 * Reads header and body; the header read replaces this message's type and flags with those
	 * sent.
	 */
	public boolean deserialize(BinaryBuffer buffer) throws IOException {
		MsgHeader read = new MsgHeader(getType());
		if (!read.readFrom(buffer)) {
			return false;
		}
		header = read;
		return readBody(buffer);
	}

	protected abstract boolean writeBody(BinaryBuffer buffer) throws IOException;

	protected abstract boolean readBody(BinaryBuffer buffer) throws IOException;

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{" + header + "}";
	}
}
