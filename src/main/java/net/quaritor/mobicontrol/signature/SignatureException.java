/*
 * Signals a failed certificate lookup, passing its message and underlying cause to
 * MobiControlException.
 */
package net.quaritor.mobicontrol.signature;

import net.quaritor.mobicontrol.MobiControlException;

public class SignatureException extends MobiControlException {

    public SignatureException(final String msg, final Throwable cause) {
        super(msg, cause);
    }
}
