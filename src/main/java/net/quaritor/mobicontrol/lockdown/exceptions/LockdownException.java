package net.quaritor.mobicontrol.lockdown.exceptions;

/**
 * Common checked base for lockdown failures; every instance carries a cause.
 */
public class LockdownException extends Exception {

    /**
     * The only constructor takes a cause, so there is no message-only form.
     */
    public LockdownException(Throwable cause) {
        super(cause);
    }
}
