package net.quaritor.pocket;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;

/**
 * Message executor.
 */
public abstract class PocketHandler {

	/**
	 * Begin handling commands.
	 */
	public abstract void start();

	/**
	 * Handle command that had been read from a wire.
	 * <p/>
	 * Implementation MUST use {@link PocketSession} instance to respond to command.<br/>
	 * Failure to respond to command will make Pocket Comm client block until connection is closed by it.
	 *
	 * @param code    command code
	 * @param payload command payload
	 * @return response code to send instead of an answer or zero
	 * @throws IOException on command error
	 */
	public abstract int handleCommand(int code, BinaryBuffer payload) throws IOException;

	/**
	 * Handle pocket comm response.
	 *
	 * @param payload response payload
	 * @throws IOException on command error
	 */
	public abstract void handleResponse(BinaryBuffer payload) throws IOException;

	/**
	 * Check if handler can start handling commands.
	 *
	 * @return {@code true} if handler is ready to process commands, {@code false} otherwise
	 */
	public abstract boolean isActive();

	/**
	 * Begin stopping procedure.
	 */

	public abstract void stop();

	/**
	 * Check whether handler has finished and stopped.
	 */

	public abstract boolean isFinished();
}
