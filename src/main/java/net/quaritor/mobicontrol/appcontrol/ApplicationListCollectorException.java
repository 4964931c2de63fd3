/*
 * Checked exception that wraps the cause when collecting installed applications fails.
 */
package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.MobiControlException;

public class ApplicationListCollectorException extends MobiControlException {

    public ApplicationListCollectorException(final Throwable throwable) {
        super(throwable);
    }
}
