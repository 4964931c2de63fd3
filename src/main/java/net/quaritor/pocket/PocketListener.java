package net.quaritor.pocket;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;

/**
 * Pocket Comm message reader.
 */
public interface PocketListener {

	/**
	 * Called when a new packet is read and connection continues.
	 *
	 * @param buffer packet payload
	 * @throws java.io.IOException fatal errors should be thrown to the caller
	 */
	void onPacket(BinaryBuffer buffer) throws IOException;

	/**
	 * Called when {@link java.io.InputStream} returns {@code null}.
	 * <p>
	 * This is not based on end-of-stream so could be called even when there are more bytes available on the
	 * {@code InputStream}.
	 * <p>
	 */
	void onClosed();
}
