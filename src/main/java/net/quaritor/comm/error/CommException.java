package net.quaritor.comm.error;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Indicates that the communication between server and client failed.
 */
public class CommException extends MobiControlException {

	/**
	 * Constructs new comm exception
	 */
	public CommException() {
	}

	/**
	 * Keeps the underlying failure as the cause so its stack trace reaches the logs.
	 */
	public CommException(final Throwable cause) {
		super(cause);
	}

	public CommException(final String message) {
		super(message);
	}

	public CommException(final String message, final Throwable throwable) {
		super(message, throwable);
	}

}
