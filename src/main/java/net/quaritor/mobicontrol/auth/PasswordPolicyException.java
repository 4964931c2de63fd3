package net.quaritor.mobicontrol.auth;

/**
 * Checked exception for wrapping password setting exceptions.
 */
public class PasswordPolicyException extends Exception {

    /**
     * Constructs a new exception with the specified cause and a
     * detail message of {@code (cause==null ? null : cause.toString())}
     * (which typically contains the detail message of {@code cause}).
     *
     * @param throwable the cause (which is saved for later retrieval by the
     *                  {@link #getCause()} method).  (A <tt>null</tt> value is
     *                  permitted, and indicates that the cause is nonexistent or
     *                  unknown.)
     */
    public PasswordPolicyException(Throwable throwable) {
        // Keeps the underlying failure as the cause.
        super(throwable);
    }
}
