/*
 * Unchecked counterpart of MobiControlException with the same four constructor forms, so callers
 * do not have to declare it.
 */
package net.quaritor.mobicontrol;

public class MobiControlRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MobiControlRuntimeException() {
    }

    public MobiControlRuntimeException(String message) {
        super(message);
    }

    public MobiControlRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public MobiControlRuntimeException(Throwable cause) {
        super(cause);
    }

}
