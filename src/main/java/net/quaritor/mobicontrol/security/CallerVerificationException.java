package net.quaritor.mobicontrol.security;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * The calling process could not be checked: it has no package.
 */
public class CallerVerificationException extends MobiControlException {

    /**
     * Thrown when the uid has no package or one of its packages cannot be found.
     */
    public CallerVerificationException(String message) {
        super(message);
    }
}
