/*
 * Lockdown exception that wraps a cause together with a name given by the caller, which getName
 * returns unchanged.
 */
package net.quaritor.mobicontrol.lockdown.exceptions;

public class NamedLockdownException extends LockdownException {

    private final String name;

    public NamedLockdownException(String name, Throwable cause) {
        super(cause);

        this.name = name;
    }

    public String getName() {
        return name;
    }
}
