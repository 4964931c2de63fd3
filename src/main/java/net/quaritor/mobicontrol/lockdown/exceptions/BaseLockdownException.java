package net.quaritor.mobicontrol.lockdown.exceptions;

/**
 * Common checked base for lockdown failures; every instance carries a cause.
 */
public class BaseLockdownException extends Exception {

    public BaseLockdownException(Throwable cause) {
        super(cause);
    }
}
