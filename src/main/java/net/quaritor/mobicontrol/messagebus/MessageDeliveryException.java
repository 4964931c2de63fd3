/*
 * Wraps the cause of a failure raised while a listener handles a message.
 */
package net.quaritor.mobicontrol.messagebus;

import net.quaritor.mobicontrol.MobiControlException;

public class MessageDeliveryException extends MobiControlException {
    public MessageDeliveryException(final Throwable cause) {
        super(cause);
    }

}
