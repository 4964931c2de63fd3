package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Exception thrown to indicate error condition in {@link ApplicationBlackListManager} instance.
 */
public class ApplicationBlacklistManagerException extends MobiControlException {


    /**
     * Always carries a message together with the underlying cause.
     */
    public ApplicationBlacklistManagerException(final String detailMessage, final Throwable cause) {
        super(detailMessage, cause);
    }
}
