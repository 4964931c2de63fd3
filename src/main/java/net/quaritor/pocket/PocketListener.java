package net.quaritor.pocket;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;

/**
 * Pocket Comm connection to the server, as seen by the session.
 */
public interface PocketListener {

	/**
	 * Sends a serialized pocket frame to the server.
	 *
	 * @param buffer whole frame, length first
	 * @throws java.io.IOException fatal errors should be thrown to the caller
	 */
	void sendBuffer(BinaryBuffer buffer) throws IOException;

	/**
	 * Called when the pocket session has ended.
	 */
	void onPocketDisconnect();
}
