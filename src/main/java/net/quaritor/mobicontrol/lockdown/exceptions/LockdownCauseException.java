/*
 * Lockdown exception that only wraps an underlying cause, adding no message or fields.
 */
package net.quaritor.mobicontrol.lockdown.exceptions;

public class LockdownCauseException extends LockdownException {
    public LockdownCauseException(Throwable cause) {
        super(cause);
    }
}
