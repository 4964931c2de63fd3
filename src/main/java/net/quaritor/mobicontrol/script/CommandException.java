package net.quaritor.mobicontrol.script;

/**
 * Thrown by a command that could not run; the executor turns it into a failure.
 */
public class CommandException extends Exception {

    public CommandException(final String message) {
        super(message);
    }

    public CommandException(final Throwable cause) {
        super(cause);
    }
}
