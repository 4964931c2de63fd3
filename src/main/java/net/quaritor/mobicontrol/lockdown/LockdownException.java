/*
 * Checked lockdown failure that only wraps an underlying cause.
 */
package net.quaritor.mobicontrol.lockdown;

/**
 * General lockdown exception.
 *
 */
public class LockdownException extends Exception {

    public LockdownException(final Throwable cause) {
        super(cause);
    }

}
