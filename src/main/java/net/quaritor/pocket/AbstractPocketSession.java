/*
 * Holds the state of request and response exchanges for a session: the mode, the outgoing and
 * incoming flag words, an 8-bit tag and sequence number, and the pending request message.
 * Subclasses supply send. The respond methods reuse the pending request as the reply frame: they
 * rewrite its result or payload, send it, and then clear it. Because the request is cleared, a
 * second reply fails until setRequest stores a new request. The respond methods are synchronized,
 * while the plain setters are not.
 */
package net.quaritor.pocket;

import java.io.IOException;

import javax.annotation.Nullable;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.logging.Logger;

public abstract class AbstractPocketSession implements PocketSession {

	private final Logger logger;

	private int mode;
	private int flags;
	/**
	 * Holds the flags received from the peer; isAck, isBusy and isFinal test bits in this field,
	 * not in flags.
	 */
	private int flagsIn;
	private int tag;
	private int sequence;

	private PocketCommMsg request;

	public AbstractPocketSession(final Logger logger) {
		this.logger = logger;
		this.mode = MODE_ONE;
	}

	protected Logger getLogger() {
		return logger;
	}

	public PocketCommMsg getRequest() {
		return request;
	}

	public void setRequest(final PocketCommMsg request) {
		this.request = request;
	}

	private boolean hasFlag(final int flag) {
		return (flagsIn & flag) != 0;
	}

	@Override
	public boolean isAck() {
		return hasFlag(FLAG_ACK);
	}

	@Override
	public boolean isBusy() {
		return hasFlag(FLAG_BUSY);
	}

	@Override
	public boolean isFinal() {
		return hasFlag(FLAG_FINAL);
	}

	@Override
	public int getFlags() {
		return flags;
	}

	@Override
	public void setFlags(final int flags_in, final int flags, final int size_limit) {
		flagsIn = flags_in;
		this.flags = flags;
		// When FLAG_64 is set in the outgoing flags, the session is first marked not ready and
		// then mode is forced back to MODE_ONE. size_limit is not read here.
		if ((flags & FLAG_64) != 0) {
			setReady(false);
			setMode(MODE_ONE);
		}
	}

	@Override
	public void setMode(final int mode) {
		this.mode = mode;
	}

	@Override
	public int getMode() {
		return mode;
	}

	@Override
	public void setReady(final boolean ready) {
		// setReady cannot leave MODE_NONE; only setMode can. In any other mode, ready maps to
		// MODE_ONE and not ready maps to 6.
		if (mode == MODE_NONE) {
			return;
		}
		mode = ready ? MODE_ONE : 6;
	}

	@Override
	public int getTag() {
		return tag;
	}

	@Override
	public void setTag(final int tag) {
		// Keeps only the low byte, so 0x1FF is stored as 0xFF and 256 as 0.
		this.tag = tag & 0xFF;
	}

	@Override
	public int getSequence() {
		return sequence;
	}

	@Override
	public void setSequence(final int sequence) {
		// Masked to the low byte like the tag, so the sequence wraps from 255 to 0.
		this.sequence = sequence & 0xFF;
	}

	@Override
	public void sendCommand(final int code) throws IOException {
		send(new PocketCommMsg(getLogger(), code, false));
	}

	@Override
	public void sendPacket(final int code, final BinaryBuffer payload) throws IOException {
		PocketCommMsg msg = new PocketCommMsg(getLogger(), code, false);
		if (payload != null) {
			BinaryBuffer send = msg.getPayload();
			send.writeBytes(payload.getData(), 0, payload.size());
		}
		send(msg);
	}

	@Override
	public int getCommand() {
		// When no request is pending, COMMAND_255 is reported as the command.
		return request == null ? PocketCommands.COMMAND_255 : request.getCommand();
	}

	@Override
	public BinaryBuffer getRequestBuffer() {
		return request == null ? null : request.getPayload();
	}

	@Override
	public synchronized void respondCode(final int result) throws IOException {
		if (request == null) {
			throw new IOException("Sending PC response with no request");
		}
		// setParam2 also marks the message as a response, and the payload is then cleared so that
		// only the result code is sent.
		request.setParam2(result);
		request.getPayload().reset();
		send(request);
		request = null;
	}

	@Override
	public synchronized void respondWithCode(final int result, final BinaryBuffer payload) throws IOException {
		if (request == null) {
			throw new IOException("Sending PC response with no request");
		}
		request.sendCommand(PocketCommands.COMMAND_0);
		request.setParam2(result);
		// Passing the request's own payload keeps it unchanged; resetting it first would erase the
		// data before it could be copied.
		if (payload != request.getPayload()) {
			request.getPayload().reset();
			if (payload != null) {
				request.getPayload().writeBytes(payload.getData(), 0, payload.size());
			}
		}
		send(request);
		request = null;
	}

	@Override
	public synchronized void respond(@Nullable final BinaryBuffer payload) throws IOException {
		if (request == null) {
			throw new IOException("Sending PC response with no request");
		}
		request.setResponseFlag();
		if (payload != request.getPayload()) {
			request.getPayload().reset();
			if (payload != null) {
				request.getPayload().writeBytes(payload.getData(), 0, payload.size());
			}
		}
		send(request);
		// Clearing the request means a second respond call without a new setRequest throws
		// IOException.
		request = null;
	}

}
