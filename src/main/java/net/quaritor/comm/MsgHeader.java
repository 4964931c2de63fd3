package net.quaritor.comm;

import net.quaritor.crypto.BinaryBuffer;

/**
 * Header of a framed message. Layout on the wire (all ints big-endian):
 * <pre>
 * [0]  int32 frame length (header and body)
 * [4]  u8    message type
 * [5]  u8    flags (REQUEST, RESPONSE, NOTIFICATION)
 * [6]  u16   version
 * [8]  int32 sequence id
 * [12] int32 session id
 * [16] int32 last message id
 * </pre>
 */
public class MsgHeader {

	public static final int SIZE = 20;

	public static final int FLAG_REQUEST = 0x01;
	public static final int FLAG_RESPONSE = 0x02;
	public static final int FLAG_NOTIFICATION = 0x04;

	private int type;
	private int flags = FLAG_REQUEST;
	private int version;
	private int sequenceId;
	private int sessionId;
	private int lastMsgId;

	public MsgHeader(int type) {
		this.type = type;
	}

	public MsgHeader copy() {
		MsgHeader header = new MsgHeader(type);
		header.flags = flags;
		header.version = version;
		header.sequenceId = sequenceId;
		header.sessionId = sessionId;
		header.lastMsgId = lastMsgId;
		return header;
	}

	/**
	 * Writes the header with the length field set to the header size; BaseMsg.serialize updates it
	 * once the body is written.
	 */
	public void writeTo(BinaryBuffer buffer) {
		buffer.writeInt(SIZE);
		buffer.writeUnsignedByte(type);
		buffer.writeUnsignedByte(flags);
		buffer.writeShort(version);
		buffer.writeInt(sequenceId);
		buffer.writeInt(sessionId);
		buffer.writeInt(lastMsgId);
	}

	/**
	 * Reads a header; false if the buffer is shorter than a header or the length field does not
	 * match the bytes present.
	 */
	public boolean readFrom(BinaryBuffer buffer) {
		if (buffer.remaining() < SIZE) {
			return false;
		}
		int length = buffer.readInt();
		if (length < SIZE || length > buffer.remaining() + BinaryBuffer.INT_SIZE) {
			return false;
		}
		type = buffer.nextByte() & 0xFF;
		flags = buffer.nextByte() & 0xFF;
		version = buffer.readUnsignedShort();
		sequenceId = buffer.readInt();
		sessionId = buffer.readInt();
		lastMsgId = buffer.readInt();
		return true;
	}

	public int getType() {
		return type;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getSequenceId() {
		return sequenceId;
	}

	public void setSequenceId(int sequenceId) {
		this.sequenceId = sequenceId;
	}

	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public int getLastMsgId() {
		return lastMsgId;
	}

	public void setLastMsgId(int lastMsgId) {
		this.lastMsgId = lastMsgId;
	}

	@Override
	public String toString() {
		return "type=" + type + " flags=" + flags + " version=" + version + " seq=" + sequenceId
				+ " session=" + sessionId + " last=" + lastMsgId;
	}
}
