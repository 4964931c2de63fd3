/*
 * Checked exception for application errors, offering the four standard constructor forms: none,
 * message, cause, and message with cause.
 */
package net.quaritor.mobicontrol;

public class MobiControlException extends Exception {
    private static final long serialVersionUID = -2186663769224509667L;

    public MobiControlException() {
    }

    public MobiControlException(String message) {
        super(message);
    }

    public MobiControlException(Throwable cause) {
        super(cause);
    }

    public MobiControlException(String message, Throwable cause) {
        super(message, cause);
    }

}
