/*
 * Raised when license activation cannot proceed, either with a message, such as for a missing key,
 * or wrapping another throwable.
 */
package net.quaritor.mobicontrol.shield.activation;

import net.quaritor.mobicontrol.MobiControlException;

public class LicenseActivationException extends MobiControlException {
    public LicenseActivationException(String message) {
        super(message);
    }

    public LicenseActivationException(Throwable cause) {
        super(cause);
    }
}
