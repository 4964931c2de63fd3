/*
 * Exception for failures of the secure-web client calls made by SecureWebAdapter, with or without
 * the underlying cause.
 */
package net.quaritor.mobicontrol.shield.webfilter;

import net.quaritor.mobicontrol.MobiControlException;

public class SecureWebAdapterException extends MobiControlException {

    public SecureWebAdapterException(final String message) {
        super(message);
    }

    public SecureWebAdapterException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
