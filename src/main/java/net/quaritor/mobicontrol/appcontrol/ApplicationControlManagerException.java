/*
 * Checked failure of an application launch control operation, carrying a message and, optionally,
 * the cause.
 */
package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.MobiControlException;

public class ApplicationControlManagerException extends MobiControlException {
    public ApplicationControlManagerException(final String detailMessage) {
        super(detailMessage);
    }

    public ApplicationControlManagerException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }
}
