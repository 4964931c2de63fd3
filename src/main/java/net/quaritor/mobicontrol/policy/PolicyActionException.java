/*
 * Checked exception that wraps the cause when a policy checker cannot add its pending user action.
 */
package net.quaritor.mobicontrol.policy;

public class PolicyActionException extends Exception {
    public PolicyActionException(final Throwable cause) {
        super(cause);
    }
}
