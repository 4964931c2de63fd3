/*
 * Contract for one session: mode and flag constants, request tracking, and methods to send
 * commands, packets and replies.
 */
package net.quaritor.pocket;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;

/**
 * Pocket Comm session.
 */
public interface PocketSession {

	/**
	 * Mode values. AbstractPocketSession starts in MODE_ONE, and its setReady(false) sets mode 6,
	 * which has no constant here.
	 */
	public static final int MODE_NONE = 0;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;

	public static final int COMMAND_MODE = 1;
	public static final int SEQUENCE_MODE = 1;

	public static final int MODE_FLAG_32 = 0x0020;
	public static final int MODE_FLAG_64 = 0x0040;
	public static final int MODE_FLAG_256 = 0x0100;
	public static final int MODE_FLAG_512 = 0x0200;
	public static final int MODE_FLAG_1024 = 0x0400;
	public static final int MODE_FLAG_2048 = 0x0800;

	/**
	 * In AbstractPocketSession, the ACK, BUSY and FINAL bits are tested against the incoming
	 * flags, while FLAG_64 in the outgoing flags resets readiness.
	 */
	public static final int FLAG_ACK = 0x0002;
	public static final int FLAG_16 = 0x0010;
	public static final int FLAG_32 = 0x0020;
	public static final int FLAG_64 = 0x0040;
	public static final int FLAG_BUSY = 0x0080;
	public static final int FLAG_FINAL = 0x0100;

	void setMode(int mode);

	void setFlags(int flags_in, int flags, int size_limit);

	void sendPacket(int code, BinaryBuffer payload) throws IOException;

	/**
	 * Replies to the pending request. AbstractPocketSession throws IOException when no request is
	 * pending and clears the request after sending.
	 */
	void respond(BinaryBuffer payload) throws IOException;

	void send(PocketCommMsg request) throws IOException;

	void setReady(boolean ready);

	void write(byte[] data, int offset, int length) throws IOException;

	boolean isAck();

	void setTag(int tag);

	void respondWithCode(int result, BinaryBuffer payload) throws IOException;

	boolean isBusy();

	void setSequence(int sequence_id);

	boolean isFinal();

	int getFlags();

	void sendCommand(int command) throws IOException;

	int getCommandCode();

	void respondCode(int result) throws IOException;

	int getMode();

	int getTag();

	int getSequence();

	void reset();

	int getCommand();

	BinaryBuffer getRequestBuffer();

	PocketCommMsg receive() throws IOException;

}
