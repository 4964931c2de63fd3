package net.quaritor.comm.connection.state;

/**
 * Indicates that a given state is not known to the State Machine or cannot execute a requested transition
 */
public class InvalidStateException extends IllegalStateException {

    /**
     * Extends IllegalStateException, so callers need not declare it.
     */
    public InvalidStateException(String message) {
        super(message);
    }
}
