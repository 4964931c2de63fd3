/*
 * Checked exception for application whitelist manager failures, carrying a message and the
 * underlying cause.
 */
package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.MobiControlException;

public class ApplicationWhitelistManagerException extends MobiControlException {

    public ApplicationWhitelistManagerException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
