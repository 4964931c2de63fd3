package net.quaritor.pocket;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Pocket session over the server connection: frames forwarded from the connection are queued and
 * read by {@link #receive()}; frames sent go to the {@link PocketListener}. The session sequence is
 * the payload XOR rotor in both directions.
 */
public class QueuedPocketSession extends AbstractPocketSession {

	private final PocketListener listener;
	private final DataQueue incoming;
	/**
	 * Volatile because reset may run on another thread than enqueue and receive, which both read
	 * the flag without a lock.
	 */
	private volatile boolean closed;

	public QueuedPocketSession(final Logger logger, final PocketListener listener) {
		super(logger);
		this.listener = listener;
		this.incoming = new DataQueue(logger);
	}

	/**
	 * Queues a pocket frame received from the server.
	 */
	public void enqueue(final BinaryBuffer frame) throws IOException {
		if (closed) {
			getLogger().warning("[QueuedPocketSession][enqueue] session closed, frame dropped");
			// Frames arriving after reset are dropped rather than queued, so nothing is left
			// behind for a closed session.
			return;
		}
		final PocketCommMsg msg = new PocketCommMsg(getLogger());
		// The receive sequence must be set before deserialize, because the payload is XORed with
		// the session sequence.
		msg.setRxSequence(getSequence());
		// Rewound so decoding starts at the first byte even if the buffer was read before.
		frame.rewind();
		if (!msg.deserialize(frame)) {
			throw new IOException("Bad pocket frame");
		}
		incoming.enqueue(msg);
	}

	@Override
	public PocketCommMsg receive() throws IOException {
		// Once closed, nothing is dequeued. setRequest(null) clears the current request.
		final PocketCommMsg msg = closed ? null : incoming.dequeue();
		setRequest(msg);
		return msg;
	}

	@Override
	public void send(final PocketCommMsg request) throws IOException {
		final BinaryBuffer out = new BinaryBuffer();
		// The transmit sequence is set before writeBody, since the body is XORed with it while it
		// is written.
		request.setTxSequence(getSequence());
		request.writeBody(out);
		listener.sendBuffer(out);
	}

	@Override
	public void write(final byte[] data, final int offset, final int length) throws IOException {
		final BinaryBuffer out = new BinaryBuffer();
		// Raw bytes go out as they are, without message framing or sequence XOR.
		out.writeBytes(data, offset, length);
		listener.sendBuffer(out);
	}

	@Override
	public int getCommandCode() {
		return getCommand();
	}

	/**
	 * Ends the session: a blocked {@link #receive()} returns null and the listener is told once.
	 */
	@Override
	public void reset() {
		// The flag makes repeated reset calls do nothing, so the listener hears of the disconnect
		// once.
		if (!closed) {
			closed = true;
			incoming.clear();
			listener.onPocketDisconnect();
		}
	}

	public boolean isClosed() {
		return closed;
	}
}
