package net.quaritor.mobicontrol.email.exchange;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Raised by ExchangeConfigHelper calls on Exchange lookup failures.
 */
public class ExchangeException extends MobiControlException {

    /**
     * @param message The detail message for this exception.
     */
    public ExchangeException(final String message) {
        super(message);
    }

    /**
     * @param cause The root cause that initiated throwing this exception.
     */
    public ExchangeException(final Throwable cause) {
        super(cause);
    }

    /**
     * @param message The detail message for this exception.
     * @param cause   The root cause for this throwing this exception
     */
    public ExchangeException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
