package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Exception thrown by ApplicationService class.
 * Used to wrap any RuntimeException that might be thrown from ApplicationManager class or it's implementations.
 */
public class ApplicationServiceException extends MobiControlException {

    /**
     * Wraps the unchecked cause so it becomes a checked exception.
     */
    public ApplicationServiceException(final Throwable throwable) {
        super(throwable);
    }

    public ApplicationServiceException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
