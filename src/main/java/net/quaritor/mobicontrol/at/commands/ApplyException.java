/*
 * Checked wrapper that ApplyHandler implementations throw so that ApplyCommand reports failure.
 */
package net.quaritor.mobicontrol.at.commands;

public class ApplyException extends Exception {
    public ApplyException(Throwable cause) {
        super(cause);
    }
}
